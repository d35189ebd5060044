/*
 * Callback that delivers one String through its token method.
 */
package obnerel.core.listener;

public interface StringListener {
    void token(String token);
}
