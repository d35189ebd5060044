/*
 * Shows a view as its own window through WindowManager, lets the user drag it after a short press,
 * snaps it to the nearest side on release, and later slides it partly off that side. A main-looper
 * Handler drives the steps by message code. Code 2 enables dragging 100 ms after touch down. Code
 * 1 fires 1000 ms after adding or release, records the side and queues 0 in 3000 ms. Code 0 clears
 * isActivated and queues 3 in 3000 ms, and 3 shifts the view by two thirds of its width.
 * addWindowView must come before any touch or message, because handleMessage reads mWindowView's
 * width.
 */
package obnerel.core.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import obnerel.core.listener.EmptyListener;
import obnerel.core.utils.LogUtil;

public class FloatManager implements View.OnTouchListener, Handler.Callback {
    private static final String TAG = FloatManager.class.getSimpleName();
    /**
     * Delay in ms before message 1 after adding or release; stored as a float and cast to long at
     * each use.
     */
    private static final float MAX_ADSORB_EDGE_TIMEOUT = 1000f;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams;
    private FloatView mWindowView;
    /**
     * Cleared by messages 0 and 1, set by a release that moved 5 px or more; isActivated() reads
     * it and resets it to true.
     */
    private volatile boolean isActivated = true;
    private volatile boolean isAddedWindow = false;
    private volatile boolean isCanMove = false;

    /**
     * True while message 3 has shifted the view off its edge, and after removal; ACTION_DOWN uses
     * it to undo the shift.
     */
    private boolean yincang;

    private float downX, downY, upX, upY;
    /**
     * True means the left side; updated while dragging and by message 1, it picks the hide
     * direction in message 3.
     */
    private boolean isLeftOrRight = true;
    private final Handler mHandler;
    /**
     * Zero-length array used only as the monitor guarding add and remove.
     */
    private byte[] mLock = new byte[0];

    /**
     * Layout position at touch down, compared at release to tell a drag from a tap.
     */
    private Point mOldPoint = new Point();

    private Context mContext;
    public EmptyListener floatListener;

    public FloatManager(Context mContext, WindowManager windowManager) {
        this.mContext = mContext;
        this.mWindowManager = windowManager;
        this.mLayoutParams = new WindowManager.LayoutParams();
        // Main looper, so every handleMessage step runs on the UI thread whichever thread built
        // the manager.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        initWindowManagerValues();
    }

    public void initWindowManagerValues() {
        //获得屏幕的宽和高
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The ball starts a quarter of the way down the screen, e.g. 1920 / 4 = 480.
        int screenHeight = outMetrics.heightPixels;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath; FLAG_LAYOUT_IN_SCREEN
        // places the window relative to the whole screen.
        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;

        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so x = 0 is the
        // left edge.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        mLayoutParams.y = screenHeight / 4;

        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


    }

    //悬浮球单点击事件设置
    public void setOnClickListener(View.OnClickListener onClickListener, EmptyListener emptyListener) {
        // Does nothing before addWindowView or with a null emptyListener; floatListener is stored
        // but not called in this class.
        if (mWindowView != null && emptyListener != null) {
            floatListener = emptyListener;
            mWindowView.setOnClickListener(onClickListener);
        }
    }

    //悬浮球初始化添加到屏幕中
    public void addWindowView(FloatView view) {
        addWindowView(view, (long) MAX_ADSORB_EDGE_TIMEOUT);

    }

    //悬浮球初始化添加到屏幕中
    public void addWindowView(FloatView view, long t) {
        synchronized (mLock) {
            mWindowView = view;
            // The touch listener is attached before addView so the first touch already goes
            // through onTouch.
            mWindowView.setOnTouchListener(this);
            mWindowManager.addView(mWindowView, mLayoutParams);
            isAddedWindow = true;
        }


        // Queued outside the lock; after t ms, message 1 starts the hide sequence.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), t);
    }

    //悬浮球移出屏幕
    public void removeWindowView(View view) {
        synchronized (mLock) {
            yincang = true;
            // Translation is reset so a view added again appears whole, and pending messages are
            // dropped so none runs against the removed view.
            mWindowView.setTranslationX(0);
            mWindowManager.removeView(view);
            isAddedWindow = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isAddedWindow() {
        return isAddedWindow;
    }

    public final boolean isActivated() {
        // Returns the current flag and resets it to true, so a second call reads true unless
        // message 0 or 1 ran in between.
        boolean rlst = isActivated;
        isActivated = true;
        return rlst;
    }

    public void clearAllMessage() {
        // Clears only codes 1 and 0; a pending 2 or 3 still fires.
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
    }

    //触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                LogUtil.e(TAG, "FloatManager0");
                // A half-hidden view is pulled fully back under the finger.
                if (yincang) {
                    mWindowView.setTranslationX(0);
                    yincang = false;
                }
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);

                mHandler.removeMessages(2);
                // Dragging starts only when message 2 fires 100 ms later, so an earlier move
                // leaves the view in place (unless message 3 already set isCanMove).
                mHandler.sendEmptyMessageDelayed(2, 100L);
                mOldPoint.x = mLayoutParams.x;
                mOldPoint.y = mLayoutParams.y;

                downX = e.getRawX();
                downY = e.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                LogUtil.e(TAG, "FloatManager2");
                Log.e(TAG, "onTouch: 1111111");
                if (isCanMove) {
                    /** 设置新坐标 */
                    int widthP = v.getMeasuredWidth() / 2;
                    // Centers the view on the finger: width 120 and rawX 500 give x = 500 - 60 =
                    // 440.
                    mLayoutParams.x = (int) e.getRawX() - widthP;
                    mLayoutParams.y = (int) e.getRawY() - v.getMeasuredHeight() / 2;
                    mWindowManager.updateViewLayout(mWindowView, mLayoutParams);


                    DisplayMetrics outMetrics = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                    // Adds a quarter of the width (widthP / 2) and compares with half the screen:
                    // x 440 + 30 = 470 <= 540 on a 1080 px screen, so left.
                    if (mLayoutParams.x + (widthP) / 2 <= outMetrics.widthPixels / 2) {
                        /** 朝边界左边 */
                        isLeftOrRight = true;
                    } else {
                        /** 朝边界右边 */
                        isLeftOrRight = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                LogUtil.e(TAG, "FloatManager1");
                // Cancels a pending hide so it cannot fire right after release; message 1 then
                // restarts the sequence 1000 ms later.
                mHandler.removeMessages(3);
                upX = e.getRawX();
                upY = e.getRawY();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), (long) MAX_ADSORB_EDGE_TIMEOUT);
                mHandler.removeMessages(2);
                isCanMove = false;


                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                // Side chosen by the view's center against half the screen width; the right snap
                // uses the larger screen dimension, so x is at least the screen width in either
                // orientation.
                if (mLayoutParams.x + (v.getMeasuredWidth() / 2) <= outMetrics.widthPixels / 2) {
                    // 朝边界左边靠拢
                    mLayoutParams.x = 0;
                } else {
                    // 朝边界右边靠拢
                    int maxPixel = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                    mLayoutParams.x = maxPixel;
                }

                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                final int xpos = Math.abs(mOldPoint.x - mLayoutParams.x);
                final int ypos = Math.abs(mOldPoint.y - mLayoutParams.y);

                // A shift of 5 px or more on either axis counts as a drag; returning true consumes
                // ACTION_UP so the view's click listener does not run, while a smaller shift
                // returns false and lets the click through.
                if (xpos >= 5 || ypos >= 5) {
                    isActivated = true;
                }

                return xpos >= 5 || ypos >= 5;
            }
        }
        return false;
    }
    //消息回调
    @Override
    public boolean handleMessage(Message msg) {
        // The ball slides out of view by two thirds of its width, e.g. 150 px: third = 50,
        // hideOffset = 100.
        int width = mWindowView.getMeasuredWidth();
        // Every message code runs this, so mWindowView must already be set.
        int third = width / 3;
        int hideOffset = third * 2;
        switch (msg.what) {

            case 0: {

                LogUtil.e(TAG, "handleMessage0");
                Log.e(TAG, "handleMessage: 0");

                isActivated = false;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 3000);
                break;
            }
            case 1: {

                LogUtil.e(TAG, "handleMessage1");
                isActivated = false;
                Log.e(TAG, "handleMessage:1");
                // After a release x is either 0 or the right snap value, so any positive x means
                // the right side.
                if (mLayoutParams.x > 0) {
                    Log.e(TAG, "handleMessage:4");
                    isLeftOrRight = false;
                } else {
                    Log.e(TAG, "handleMessage:5---"+mLayoutParams.x);
                    isLeftOrRight = true;
                }

                // Dropping pending 1 and 0 keeps one 0 queued; the view hides about 7 s after
                // release (1000 + 3000 + 3000 ms).
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 3000);
                break;
            }
            case 2: {
                LogUtil.e(TAG, "handleMessage2");
                isCanMove = true;
                break;
            }
            case 3: {
                LogUtil.e(TAG, "handleMessage3---半隐藏悬浮窗");
                yincang = true;

                // Negative translation pushes the view past the left edge, positive past the
                // right.
                if (isLeftOrRight) {
                    mWindowView.setTranslationX(-hideOffset);
                } else {
                    mWindowView.setTranslationX(hideOffset);
                }

                // Once hidden, a move right after touch down drags without waiting the 100 ms for
                // message 2.
                isCanMove = true;

                break;
            }
        }
        // Every code reports handled, including unknown ones.
        return true;
    }

    public boolean isLeftOrRight() {
        return isLeftOrRight;
    }


    public void notifyFloat() {
        // Does not remove an already queued message 1, so repeated calls can queue several.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), (long) MAX_ADSORB_EDGE_TIMEOUT);
    }
}
