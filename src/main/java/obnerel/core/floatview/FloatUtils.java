/*
 * Static front end holding one FloatManager and its view. openFloatWindow removes any old ball,
 * builds a fresh manager on the activity's WindowManager and adds the view. closeFloatWindow
 * removes it, and isLeftDirection reports the snapped side. setListener must be called before
 * opening, because the click listener is attached only inside openFloat.
 */
package obnerel.core.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import obnerel.core.listener.EmptyListener;

public class FloatUtils {
    public static FloatManager mFloatManager;
    private static FloatView mFloatView;
    private static View.OnClickListener clickListener;

    public static void openFloatWindow(Activity activity) {
        Log.e("htb_xuanfuqiu","打开悬浮球: " );
        // A second call while the ball is on screen does nothing; the ball opens only once.
        if (mFloatManager == null || !mFloatManager.isAddedWindow()) {
            Log.e("htb_xuanfuqiu","打开悬浮球: 11");
            openFloat(activity);
        }
    }

    public static void setListener(View.OnClickListener onclicklistener) {
        Log.e("htb_xuanfuqiu","setListener: " );
        clickListener = onclicklistener;
    }
    @SuppressLint("WrongConstant")
    private static void openFloat(Activity activity) {

        // Removing any ball still added keeps at most one on screen before the new manager is
        // built.
        closeFloatWindow();
        FloatView
                .getInstance(activity)
                .setVisibility(View.VISIBLE);

        // A new manager each time, so the ball restarts at the left edge a quarter of the way
        // down.
        mFloatManager = new FloatManager(activity,getWindowManager(activity));

        mFloatView = FloatView.getInstance(activity);

        mFloatManager.addWindowView(mFloatView);

        // The EmptyListener only logs; the stored clickListener, which may be null, becomes the
        // view's click listener.
        mFloatManager.setOnClickListener(clickListener, new EmptyListener() {
            @Override
            public void notice() {
                Log.e("htb_xuanfuqiu","g: " );
            }
        });


    }

    public static void closeFloatWindow() {
        Log.e("htb_xuanfuqiu","closeFloatWindow" );
        if (mFloatManager != null) {
            // References are dropped only when the window was added; otherwise the old manager
            // stays until openFloatWindow builds a new one.
            if (mFloatManager.isAddedWindow()) {

                mFloatManager.removeWindowView(mFloatView);
                mFloatManager = null;
                mFloatView = null;
            }
        }


    }

    public static boolean isLeftDirection() {
        // With no manager it reports left, matching the starting x of 0.
        if (mFloatManager != null) {
            return mFloatManager.isLeftOrRight();
        }
        return true;
    }

    private static WindowManager getWindowManager(Activity activity) {
        Log.e("htb_xuanfuqiu","getWindowManager: " );
        // Stays null when the activity is null; openFloat passes it straight to FloatManager.
        WindowManager windowManager = null;
        if (activity != null) {
            Log.e("htb_xuanfuqiu","getWindowManager: 1" );
            windowManager = activity.getWindowManager();

        } else {
            Log.e("htb_xuanfuqiu","getWindowManager: 2" );
        }

        return windowManager;
    }
}
