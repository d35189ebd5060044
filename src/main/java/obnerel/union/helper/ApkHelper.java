/*
 * Decodes a bitmap from a file in the app's assets and closes the stream on every path.
 */
package obnerel.union.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ApkHelper {

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    // Close errors are swallowed, so they cannot replace the bitmap or null being
                    // returned.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
