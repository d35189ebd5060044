/*
 * Declares a single connect operation that takes nothing and returns nothing.
 */
package obnerel.union.http.core.connect;

public interface IHttpUrlConnect {

	void connect();
}
