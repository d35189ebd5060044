/*
 * Shows a full-window splash image over an activity for a configurable time, unless a channel
 * class can be loaded, in which case it shows nothing. The image is read from assets under a name
 * chosen by screen orientation, trying .jpg first and then .png. The image is added to the
 * window's decor view, and a delayed post on that view removes it. The class is a lazily created
 * singleton that also holds popup-window fields and a main-looper Handler.
 */
package obnerel.union.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import obnerel.HTSession;
import obnerel.union.BGUIHelper;
import obnerel.union.CHParams;
import obnerel.core.utils.DeviceHelper;
import obnerel.union.HTBLog;

public class TipsManager {

    /**
     * Set on the first getInstance call; every later call returns the same object.
     */
    private static TipsManager instance = null;

    private TipsManager(){

    }

    public static TipsManager getInstance(){
        if(instance == null){
            instance = new TipsManager();
        }
        return instance;
    }

    private BPopWindow mRealnamePopwin = null;
    private BPopWindow mMessagePopWindow = null;
    private BPopWindow mXiaomiAgreementPopWindow = null;


    private View mMessageWin = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());



    @SuppressLint("NewApi")
    public void showSplash(Activity activity){
        //如果是渠道包，需要直接跳过自带闪屏
        try{
            // Class.forName either returns the class or throws ClassNotFoundException, so a
            // loadable channel class ends the method before any splash, while its absence falls
            // through the empty catch.
            Class channelClass = Class.forName("obnerel.channel.HTB3rdChannel");
            if(channelClass != null){
                HTBLog.d("存在渠道--不弹闪屏");
                return;
            }
        }catch(ClassNotFoundException e){

        }

        // Fills the shared application reference from this activity only when nothing has set it
        // yet.
        if(HTSession.application==null){
            HTSession.application=activity.getApplication();
        }

        // Defaults to 1000 ms; a non-empty htb_splash_duration replaces it and must parse as a
        // long, or the catch below swallows the NumberFormatException and no splash is shown.
        String duration = "1000";
        String param = CHParams.getParams("htb_splash_duration");
        if(!TextUtils.isEmpty(param)){
            duration = param;
        }
        if(duration == null || duration.length() <=0){
            return;
        }
        try {
            final long delay = Long.valueOf(duration);
            final View view = LayoutInflater.from(activity)
                    .inflate(BGUIHelper.layoutID("htb_self_splash_view"), null);
            ImageView imgView = (ImageView) view.findViewById(BGUIHelper.ID("bg_imageview"));
            // In portrait, for example, this loads "hhhddd/splash_p.jpg" and falls back to
            // "hhhddd/splash_p.png". If neither loads, nothing is shown and no error is logged.
            Bitmap bitmap = ApkHelper.getImageFromAssetsFile(activity,getSplashName(activity)+".jpg");
            if(bitmap == null){
                bitmap = ApkHelper.getImageFromAssetsFile(activity,getSplashName(activity)+".png");
            }
            if(bitmap != null){
                imgView.setBackground(new BitmapDrawable(bitmap));
                // Adding to the decor view covers the whole window, including the activity's own
                // content. The view is removed after delay milliseconds, which is 1000 with the
                // default.
                final ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
                contentView.addView(view);
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentView.removeView(view);
                    }
                }, delay);
            }

        } catch (Exception e) {
            HTBLog.e("显示闪屏时异常！！！");
            e.printStackTrace();
        }
    }



    /**
     * Picks the portrait or landscape asset base name; the caller appends the extension.
     */
    private String getSplashName(Context context){
        if(DeviceHelper.isPortrait(context)){
            return "hhhddd/splash_p";
        }
        return "hhhddd/splash_l";
    }

}
