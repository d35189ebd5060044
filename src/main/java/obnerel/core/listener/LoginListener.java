/*
 * Callback that reports as a Boolean whether a login went through.
 */
package obnerel.core.listener;

public interface LoginListener {
    void login(Boolean login);
}
