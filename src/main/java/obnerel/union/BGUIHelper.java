/*
 * Looks up resource IDs by type and name, either in the package of HTSession.application or, for
 * the overloads that take one, in the package of a given Context. Each public method is a one-line
 * wrapper that fixes the resource type. A return of 0 means the name was not found or, on the
 * application path, that the SDK was not initialised.
 */
package obnerel.union;

import android.content.Context;

import obnerel.HTSession;

/**
 * 提供资源文件
 */
public class BGUIHelper {
    private static Context sContext;

    /**
     * Only the first non-null context is stored; later calls leave it unchanged.
     */
    public static void init(Context context) {
        if (sContext == null) {
            sContext = context;
        }
    }

    private static int resID(String resType, String resName) {
        if (HTSession.application == null) {
            new Exception("请初始化SDK").printStackTrace();
            return 0;
        }
        int id = HTSession.application.getResources().getIdentifier(resName, resType, HTSession.application.getPackageName());
        return id;
    }

    /**
     * Unlike the application-based overload, there is no null check here, so a null context
     * throws.
     */
    private static int resID(String resType, String resName, Context context) {
        int id = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        return id;
    }

    public static int layoutID(String resName) {
        return resID("layout", resName);
    }

    public static int layoutID(String resName, Context context) {
        return resID("layout", resName, context);
    }

    public static int drawableID(String resName) {
        return resID("drawable", resName);
    }

    public static int mipmapID(String resName) {
        return resID("mipmap", resName);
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

    public static int ID(String resName, Context context) {
        return resID("id", resName, context);
    }
}
