/*
 * Connection result: a Response, or an exception with an HTTP code.
 */
package obnerel.union.http.core;

public interface IHttpListener {

	void onSuccess(Response response);

	void onFailure(Exception e, int responseCode);
}
