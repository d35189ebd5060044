/*
 * Thin wrappers for Android logging under one tag, plus toasts shown on the main thread with the
 * session application as context.
 */
package obnerel.union;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import obnerel.HTSession;

public class HTBLog {

    private static final String TAG = "HTBLog";
    private static boolean debug = true;

    public static void d(String logText) {
        if (null != logText || debug)
            Log.d(TAG, logText);
    }

    public static void e(String logText) {
        if (null != logText || debug)
            Log.e(TAG, logText);
    }

    public static void toast(String s) {
        toast(s, Toast.LENGTH_LONG);
    }

    /**
     * Posting to the main looper lets network callbacks on background threads show toasts. Calls
     * with no application or an empty message do nothing.
     */
    public static void toast(final String s, final int duration) {
        if (HTSession.application == null) return;
        if (s == null || s.length() == 0) return;
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HTSession.application, s, duration).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
