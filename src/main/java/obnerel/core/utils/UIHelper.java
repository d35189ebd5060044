/*
 * Resolves resource IDs by type and name in the package of the context held by KyzhLib. Each
 * public method is a thin wrapper that fixes the resource type.
 */
package obnerel.core.utils;

import android.content.Context;

import obnerel.core.init.KyzhLib;

public class UIHelper {
    // 获取资源ID
    private static int resID(String resType, String resName) {
        Context context = KyzhLib.context;
        // Returns 0 in two cases. One is when KyzhLib.context is not yet set, after printing a
        // stack trace asking for SDK initialisation. The other is when getIdentifier finds no
        // resource of that name.
        int resID = 0;
        if (context == null) {
            new Exception("请初始化SDK").printStackTrace();
        } else {
            resID = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        }
        return resID;
    }

    public static int layoutID(String resName) {
        return resID("layout", resName);
    }

    public static int drawableID(String resName) {
        return resID("drawable", resName);
    }

    public static int animID(String resName) {
        return resID("anim", resName);
    }

    public static int styleID(String resName) {
        return resID("style", resName);
    }

    public static int ID(String resName) {
        return resID("id", resName);
    }
}
