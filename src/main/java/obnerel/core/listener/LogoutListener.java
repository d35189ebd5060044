/*
 * Callback with a single success signal and no error method.
 */
package obnerel.core.listener;

public interface LogoutListener {
    void success();
}
