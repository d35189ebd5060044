/*
 * Plain holder for a reply: body text or file path, plus HTTP code.
 */
package obnerel.union.http.core;

public class Response {

	public String result;
	public int responseCode;
}
