/*
 * Callback that gives a uid on success or an error text.
 */
package obnerel.core.listener;

public interface UserInfoListener {
    void success(String uid);

    void error(String error);
}
