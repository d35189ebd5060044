/*
 * Both constructors inflate the layout into this view, wire the back control, and keep the title
 * TextView for later setText calls.
 */
package obnerel.core.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnerel.core.utils.CPResourceUtil;

/**
 * Title bar for the SDK screens: a "返回" control that finishes the hosting activity and a
 * centred title set through {@link #setText(String)}.
 */
public class TitleView extends LinearLayout {

    private TextView tvTitle;

    public TitleView(Context context) {
        super(context);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children are added directly into this
        // LinearLayout.
        LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("htb_title_view"), this, true);

        tvTitle = (TextView) findViewById(CPResourceUtil.getId("titleText"));
        TextView tvBack = (TextView) findViewById(CPResourceUtil.getId("titleBack"));
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the view was built with a context that is not an Activity, such as a wrapped
                // one, the back tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setText(String text) {
        // tvTitle is set in initView, which both constructors call before any setText.
        tvTitle.setText(text);
    }
}
