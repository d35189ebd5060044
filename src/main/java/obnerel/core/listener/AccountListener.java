/*
 * Reports an account result as a token and uid, or an error text.
 */
package obnerel.core.listener;

public interface AccountListener {
    void success(String token, String uid);

    void error(String error);
}
