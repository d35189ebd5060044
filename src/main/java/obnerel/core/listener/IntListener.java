/*
 * Callback that passes a single int through its whichCheck method.
 */
package obnerel.core.listener;

public interface IntListener {
    void whichCheck(int which);
}
