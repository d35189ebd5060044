/*
 * Callback with no data; notice() only signals that something happened.
 */
package obnerel.core.listener;

public interface EmptyListener {
    void notice();
}
