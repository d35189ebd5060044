/*
 * Wraps the private "kyzh_sdk" SharedPreferences file with typed getters and setters for the SDK's
 * saved keys.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Describe: 本地保存的 SDK 数据
 */
public class SPUtils {
    public static final String KYZH_FIRSTSHOW = "KYZH_FIRSTSHOW";
    public static final String KYZH_PRE_TOKEN = "KYZH_PRE_TOKEN";
    public static final String KYZH_UID = "KYZH_UID";

    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("kyzh_sdk", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, and a later read on the same preferences
        // already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives the default instead of null, so callers test the result with
        // TextUtils.isEmpty.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
