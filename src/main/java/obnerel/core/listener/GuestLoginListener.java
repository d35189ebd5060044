/*
 * Guest login outcome: success with no data, or an error text.
 */
package obnerel.core.listener;

public interface GuestLoginListener {
    void success();

    void error(String error);
}
