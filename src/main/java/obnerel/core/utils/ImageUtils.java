/*
 * Downloads an image on a new thread and sets it on an ImageView through KyzhLib.sHandler.
 */
package obnerel.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import obnerel.core.init.KyzhLib;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /**
     * 在子线程取图,取到后在主线程显示
     */
    public static void loadImage(Context context, final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream after decoding, even when decoding throws.
                try (InputStream is = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // The view is touched only inside this posted Runnable. If decodeStream cannot
                    // decode the data, it returns null, and that null is still set on the view.
                    KyzhLib.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, is only logged, and the
                    // view is left unchanged.
                    LogUtil.e("loadImage", e.toString());
                }
            }
        }).start();
    }
}
