/*
 * Logs at error level only while KyzhSpDatas.CANLOG is true.
 */
package obnerel.core.utils;

import android.util.Log;

import obnerel.core.base.KyzhSpDatas;

public class LogUtil {
    public static void e(String tag, String msg) {
        if (KyzhSpDatas.CANLOG) {
            Log.e(tag, msg);
        }
    }
}
