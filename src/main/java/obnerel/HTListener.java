/*
 * Callback that returns a string map together with a success flag.
 */
package obnerel;

import java.util.Map;

public interface HTListener {

    void onFinish(Map<String, String> data, boolean success);
}
