/*
 * Payment outcome callback: success with no data, or an error text.
 */
package obnerel.core.listener;

public interface PayListener {
    void success();

    void error(String error);
}
