/*
 * Floating ball image view, kept as one static instance per activity. getInstance reuses the held
 * view only while its context is that same activity. Otherwise it builds a new one bound to the
 * given activity and drops the old one.
 */
package obnerel.core.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;

import obnerel.core.utils.UIHelper;

/**
 * Describe: 窗口悬浮球的视图,由 FloatManager 加到 WindowManager 中
 */
@SuppressLint("AppCompatCustomView")
public class FloatView extends ImageView {

    private static FloatView instance;

    private FloatView(Activity activity) {
        super(activity);
        setImageResource(UIHelper.drawableID("htb_xuanfuqiu"));
    }

    public static FloatView getInstance(Activity activity) {
        if (instance == null || instance.getContext() != activity) {
            instance = new FloatView(activity);
        }
        return instance;
    }
}
