/*
 * Single-method callback that hands back one boxed Boolean result.
 */
package obnerel.core.listener;

public interface BooleanListener {
    void result(Boolean result);
}
