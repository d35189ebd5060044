/*
 * Drives a verification-code button through a sixty-second countdown. While time remains, each
 * tick disables the button and shows the remaining whole seconds. Once under a second is left, or
 * the timer finishes, the button is re-enabled with its original label and colour. Both colours
 * are resolved by name through CPResourceUtil.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {
    private TextView button;
    private Activity context;

    public MyCountDownTimer(Activity context, TextView btn, long millisInFuture, long countDownInterval) {
        super(1000 * 60, countDownInterval);//总时长固定为60s
        this.button = btn;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {//millisUntilFinished 剩余总时间
        // Integer division truncates, so 42300 ms shows 42, while 850 ms gives 0 and restores the
        // button before onFinish runs. Views are touched only while the activity is not destroyed.
        if (millisUntilFinished / 1000 == 0) {
            if (!context.isDestroyed()) {
                button.setText("获取验证码");
                button.setTextColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                button.setEnabled(true);
            }
        } else {
            if (!context.isDestroyed()) {
                button.setEnabled(false);
                button.setTextColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor_33")));
                button.setText("验证码已发送(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setTextColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
        button.setEnabled(true);
    }
}
