/*
 * Draws a floating ball as an ImageView added inside an activity's decor view, sized at 13% of the
 * shorter screen side. Dragging moves it with setX/setY, kept inside the decor bounds, and release
 * animates it to the nearer side and restarts a 5 s countdown. When the countdown ends, the ball
 * slides half off that side while spinning and fades to 0.3 alpha. mState tracks the side and
 * whether it is shown or hidden, and a press of 200 ms or less from down to up calls
 * FloatClickListener.
 */
package obnerel.core.htfloatwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import obnerel.core.utils.DeviceHelper;
import obnerel.core.utils.UIHelper;

public class FloatView extends ImageView {

    /**
     * Read once from the decor view in the constructor and used for every clamp and edge position;
     * never refreshed.
     */
    private int screenHeight;
    private int screenWidth;
    private FloatState mState;
    private FloatClickListener mListener;
    public void setFloatClickListener(FloatClickListener listener){
        mListener = listener;
    }
    public FloatState getState(){
        return mState;
    }
    enum FloatState{
        FLOAT_STATE_SHOW_LEFT,
        FLOAT_STATE_SHOW_RIGHT,
        FLOAT_STATE_HIDE_LEFT,
        FLOAT_STATE_HIDE_RIGHT
    }
    public FloatView(Activity activity){
        super(activity);
        this.setImageResource(UIHelper.drawableID("htb_xuanfuqiu"));
        this.setAlpha(0.8f);
        int deviceWidth = DeviceHelper.deviceWidth(activity);
        int deviceHeight = DeviceHelper.deviceHeight(activity);
        int minWH = Math.min(deviceWidth, deviceHeight);
        // 1080 px on the shorter side gives 1080 * 130 / 1000 = 140 px (140.4 truncated).
        int size = minWH * 130 / 1000;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        this.setLayoutParams(lp);
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        screenWidth = parent.getWidth();
        screenHeight = parent.getHeight();
        // Starts 80% down the decor view, e.g. 2000 px high gives y = 1600.
        this.setY((float) (screenHeight * 0.8));
        mState = FloatState.FLOAT_STATE_SHOW_LEFT;
        // Started at once, so an untouched ball hides after 5 s.
        timer.start();
    }
    float downX,downY;
    long downTime;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is ignored; returning true when enabled keeps the MOVE and UP events of
        // the gesture coming here.
        super.onTouchEvent(event);
        if(this.isEnabled()){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // A hidden ball is placed back fully on screen at touch down.
                    if(mState == FloatState.FLOAT_STATE_HIDE_LEFT){
                        this.setX(0);
                    }else if(mState == FloatState.FLOAT_STATE_HIDE_RIGHT){
                        this.setX(screenWidth - getWidth());
                    }
                    downTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    // Each move applies the delta since the previous event and then resets
                    // downX/downY, so motion accumulates step by step.
                    float x = getX() + (event.getRawX() - downX);
                    float y = getY() + (event.getRawY() - downY);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if(x < 0) x = 0;
                    if(y < 0) y = 0;
                    // Clamped to 0..screenWidth - width: 1080 px wide with a 140 px ball gives x
                    // at most 940.
                    if(x >= screenWidth - getWidth()) x = screenWidth - getWidth();
                    if(y >= screenHeight - getHeight()) y = screenHeight - getHeight();
                    this.setX(x);
                    this.setY(y);
                    onMoving();
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    // Side by center: x 600 with width 140 gives 670, not under 540, so right.
                    boolean left = (getX() + getWidth() * 0.5) < screenWidth * 0.5;
                    if(left){
                        animatorToLeft();
                        mState = FloatState.FLOAT_STATE_SHOW_LEFT;
                    }else{
                        animatorToRight();
                        mState = FloatState.FLOAT_STATE_SHOW_RIGHT;
                    }
                    // Cancel then start restarts the full 5 s from release.
                    timer.cancel();
                    timer.start();
                    onFinishMoving();
                    break;
                }
            }
            return true;
        }
        return false;
    }
    private void onMoving(){
        timer.cancel();
    }
    private void onFinishMoving(){
        // A tap is judged by time alone, so a drag finished within 200 ms also calls click; alpha
        // 0.8 undoes the hidden fade.
        if(System.currentTimeMillis() - downTime <= 200)if(mListener != null) mListener.click();
        this.setAlpha(0.8f);
    }
    private void animatorToLeft(){
        // 100 ms slide of translationX to the left edge.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), 0);
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }
    private void animatorToRight(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - getWidth());
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }
    private void hideToLeft(){
        // Half the width stays visible on the left with a full turn over 300 ms; alpha drops to
        // 0.3 when it ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (-getWidth() * 0.5));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "rotation", 360, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(objectAnimator).with(objectAnimator2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloatView.this.setAlpha(0.3f);
            }
        });
    }
    private void hideToRight(){
        // 1080 - 140 * 0.5 = 1010, so half the ball stays visible on the right.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (screenWidth - getWidth() * 0.5));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "rotation", 360, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(objectAnimator).with(objectAnimator2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloatView.this.setAlpha(0.3f);
            }
        });
    }
    /**
     * Ticks are unused; only onFinish matters, after 5000 ms.
     */
    CountDownTimer timer = new CountDownTimer(5000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Any state other than SHOW_LEFT hides to the right.
            if(mState == FloatState.FLOAT_STATE_SHOW_LEFT){
                mState = FloatState.FLOAT_STATE_HIDE_LEFT;
                hideToLeft();
            }else{
                mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
                hideToRight();
            }
        }
    };

    public interface FloatClickListener{
        void click();
    }
}
