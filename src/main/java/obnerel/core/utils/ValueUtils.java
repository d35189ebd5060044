/*
 * Reads the htb_appid value by name from CHParams.
 */
package obnerel.core.utils;

import android.content.Context;

public class ValueUtils {
    /**
     * 应用 id,即 htb_appid
     */
    public static String getAppid(Context context) {
        return CHParams.getParams("htb_appid");
    }
}
