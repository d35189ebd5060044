/*
 * Lazily created singleton holding at most one FloatView attached to an activity's decor view;
 * creating again reshows the existing view, and hiding detaches and drops it. The constructor
 * starts a Timer that every 20 ms posts bringToFront to KyzhLib.sHandler while the view is shown,
 * keeping the ball drawn above its sibling views.
 */
package obnerel.core.htfloatwin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import obnerel.core.init.KyzhLib;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWinManager {
    private static FloatWinManager instance = null;
    private FloatWinManager(){
        timerTask();
    }
    public static FloatWinManager getInstance(){
        if(instance == null){
            instance = new FloatWinManager();
        }
        return instance;
    }
    private FloatView mFloatWin;

    public void createFloatWin(Activity activity){
        // An existing view is only made visible again, even for another activity; its click
        // listener keeps the first activity.
        if(mFloatWin != null){
            mFloatWin.setVisibility(View.VISIBLE);
        }else{
            mFloatWin = new FloatView(activity);
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            parent.addView(mFloatWin);
            mFloatWin.setFloatClickListener(new FloatView.FloatClickListener() {
                @Override
                public void click() {
                    // A tap opens KyzhBallActivity from the activity captured when the view was
                    // created.
                    Intent intent = new Intent(activity,KyzhBallActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }
    public void hideFloatWin(){
        if(mFloatWin != null){
            ViewGroup parent = (ViewGroup) mFloatWin.getParent();
            parent.removeView(mFloatWin);
            mFloatWin = null;
        }

    }
    Timer timer = new Timer();
    private void timerTask() {
        updateFloatPosition();
    }
    private void updateFloatPosition() {
        TimerTask local = new TimerTask() {
            @Override
            public void run() {
                if (mFloatWin != null && mFloatWin.isShown())
                    KyzhLib.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because hideFloatWin may null the field between the
                            // timer thread's check and this posted run.
                            if (mFloatWin != null) {
                                mFloatWin.bringToFront();
                            }
                        }
                    });
            }
        };
        // No initial delay and a fixed 20 ms period for the life of the singleton.
        timer.schedule(local, 0, 20);
    }
}
