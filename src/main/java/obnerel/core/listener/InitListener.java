/*
 * Outcome callback with no data on either success or error.
 */
package obnerel.core.listener;

public interface InitListener {
    void success();

    void error();
}
