/*
 * Displays a full-screen splash image from assets, picked by orientation, then opens the activity
 * whose class name CHParams stores under "bigun.sactivity". The switch happens after 2500 ms, or
 * at once if the image asset cannot be opened.
 */
package obnerel.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import obnerel.HTSession;
import obnerel.core.utils.DeviceHelper;

import java.io.IOException;
import java.io.InputStream;

public class HTBSplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(BGUIHelper.layoutID("htb_splash", this));

        // Sets the session application early so HTBLog toasts and other HTSession users have a
        // context.
        if (HTSession.application == null) {
            HTSession.application = getApplication();
        }

        ImageView imageView = (ImageView) findViewById(BGUIHelper.ID("imageView", this));
        InputStream stream = null;
        try {
            // Landscape image by default, replaced by the portrait one when DeviceHelper reports
            // portrait.
            String splash = "htb/splash_l.png";
            if (DeviceHelper.isPortrait(this)){
                splash = "htb/splash_p.png";
            }
            stream = getAssets().open(splash);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The stream stays null only if opening the asset threw. A failed decode or close after
        // opening still takes the delayed path.
        if (stream == null) {
            HTBLog.e("不存在闪屏，直接跳过！");
            toGameActivity();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toGameActivity();
                }
            }, 2500);
        }
    }


    /**
     * Any failure to resolve or start the class is only printed, leaving the splash on screen. On
     * success, finish removes the splash from the back stack.
     */
    private void toGameActivity() {
        String mainActivity = CHParams.getParams("bigun.sactivity");
        try {
            Class aClass = Class.forName(mainActivity);
            Intent intent = new Intent(this, aClass);
            startActivity(intent);
            finish();
            HTBLog.e("触发闪屏");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
