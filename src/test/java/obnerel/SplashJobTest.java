/*
 * Times and checks the two splash screens: the launcher activity that shows a picture and then
 * starts the game, and the overlay the game adds to its decor view while it starts. Each test
 * records the uptime at its start and moves the paused main looper to exact offsets from it, just
 * before and just after each expected end. Picture sizes show whether the portrait or landscape
 * picture was used. Metadata sets the in-game duration, and activities given an empty AssetManager
 * show what happens without pictures.
 */
package obnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import obnerel.example.GameActivity;
import obnerel.union.HTBSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashJobTest extends SdkTestBase {

    public static class SplashWithoutPictures extends HTBSplashActivity {
        /**
         * An empty AssetManager has no pictures to load.
         */
        @Override public AssetManager getAssets() { return new AssetManager(); }
    }

    public static class GameWithoutPictures extends GameActivity {
        @Override public AssetManager getAssets() { return new AssetManager(); }
    }

    long start;

    @Before
    public void startClock() {
        start = SystemClock.uptimeMillis();
    }

    void at(long millis) {
        // Idles for the time left until start + millis, so offsets count from the test's start
        // however much uptime earlier steps used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + millis - SystemClock.uptimeMillis()));
    }

    static Bitmap picture(Activity activity, String id) {
        View view = find(activity, id);
        Drawable drawable = ((ImageView) view).getDrawable();
        // The picture may be set as the image or as the view's background.
        return ((BitmapDrawable) (drawable != null ? drawable : view.getBackground())).getBitmap();
    }

    static Bundle metaData() {
        // Mutable metadata of the example package, so a test can change htb_splash_duration before
        // the game starts.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("obnerel.example").applicationInfo.metaData;
    }

    static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherSplashShowsItsPictureThenStartsTheGame() {
        HTBSplashActivity splash = Robolectric.buildActivity(HTBSplashActivity.class).setup().get();
        // The portrait picture is 480 px high.
        assertEquals(480, picture(splash, "imageView").getHeight());
        // Still open at 2.49 s, and finished by 2.51 s after starting the game.
        at(2490);
        assertFalse(splash.isFinishing());
        at(2510);
        assertTrue(splash.isFinishing());
        assertEquals(GameActivity.class.getName(), started());
    }

    @Test
    public void inGameSplashCoversTheGameForTheDurationFromMetaData() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The overlay sits directly on the decor view, above the game content.
        assertSame(game.getWindow().getDecorView(), find(game, "bg_imageview").getParent());
        // Still shown at 1.49 s, gone by 1.6 s.
        at(1490);
        assertEquals(480, picture(game, "bg_imageview").getHeight());
        at(1600);
        assertNull(find(game, "bg_imageview"));
    }

    @Test
    public void withoutDurationMetaDataInGameSplashLastsOneSecond() {
        // Without the key the overlay lasts one second: shown at 0.99 s, gone by 1.1 s.
        metaData().remove("htb_splash_duration");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        at(990);
        assertEquals(480, picture(game, "bg_imageview").getHeight());
        at(1100);
        assertNull(find(game, "bg_imageview"));
    }

    @Test
    public void aDurationThatIsNoNumberShowsNoInGameSplash() {
        // A value that does not parse as a number means no overlay at all.
        metaData().putString("htb_splash_duration", "1.5s");
        assertNull(find(Robolectric.buildActivity(GameActivity.class).setup().get(), "bg_imageview"));
    }

    @Test
    public void landscapeUsesTheLandscapePictures() {
        // In landscape, both splashes use pictures 480 px wide.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(480, picture(Robolectric.buildActivity(HTBSplashActivity.class).setup().get(), "imageView").getWidth());
        assertEquals(480, picture(Robolectric.buildActivity(GameActivity.class).setup().get(), "bg_imageview").getWidth());
    }

    @Test
    public void withoutPicturesTheSplashesAreSkipped() {
        // With no pictures, the launcher splash finishes at once and still starts the game.
        assertTrue(Robolectric.buildActivity(SplashWithoutPictures.class).setup().get().isFinishing());
        assertEquals(GameActivity.class.getName(), started());
        assertNull(find(Robolectric.buildActivity(GameWithoutPictures.class).setup().get(), "bg_imageview"));
    }
}
