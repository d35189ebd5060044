/*
 * Drives the example game under Robolectric with native graphics as a device would launch it. A
 * local stub server is started first and its address is put into the kyzh.server property. The
 * splash activity is launched and waited on until it finishes. The activity it started is then
 * launched, and the run waits until a dialog with a tvContent view is showing over it. At each
 * stage screen prints the window's visible text and pictures and saves PNGs under target/screens.
 * The server is stopped in finally, so a timeout or failure still releases it.
 */
package obnerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import obnerel.core.utils.CPResourceUtil;
import obnerel.stub.KyzhStubServer;
import obnerel.union.HTBSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Runs the example game as Android launches it, printing and picturing each screen (README, "Start"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // url() is read only after start(), so the property gets the address the started server
        // reports.
        KyzhStubServer server = new KyzhStubServer(0);
        server.start();
        // Must be set before any activity is built, because GameActivity reads this property in
        // its onCreate to replace the SDK base URL.
        System.setProperty("kyzh.server", server.url());
        try {
            // Robolectric's uptime moves with idleFor, so the printed duration counts the looper
            // time the splash needed.
            long start = SystemClock.uptimeMillis();
            // setup() takes the activity through create, start and resume, so its window is laid
            // out before it is printed and drawn.
            Activity splash = Robolectric.buildActivity(HTBSplashActivity.class).setup().get();
            screen(splash, "1-splash", null);
            idle(splash::isFinishing);
            System.out.println("splash finished after " + (SystemClock.uptimeMillis() - start) + " ms");
            // The splash must have started an activity by now; this pops that intent from the
            // shadow application, and its component names the class to build next.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The same intent is handed to the new activity, so it sees whatever extras the splash
            // put in.
            Activity game = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            screen(game, "2-game-start", null);
            // Waits until the game window no longer holds bg_imageview and the latest dialog is
            // showing with a tvContent view, which is the state saved as 4-game-privacy.
            idle(() -> game.findViewById(CPResourceUtil.getId("bg_imageview")) == null && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId("tvContent")) != null);
            // Saves the window alone as 3-game, then the same picture with the shown dialogs over
            // it as 4-game-privacy.
            screen(game, "3-game", "4-game-privacy");
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper as a device would, its clock going on with real time. */
    static void idle(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds. The condition is tested before each
        // round, so an already met condition costs no time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets work on other threads, such as enqueued network calls, finish
            // while the looper clock moves on.
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met in the last round is not reported
        // as a timeout.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Prints and pictures the activity's window, then with the dialog windows over it. */
    static void screen(Activity activity, String name, String withDialogs) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        Bitmap bitmap = draw(decor);
        save(bitmap, name);
        Canvas canvas = new Canvas(bitmap);
        // With withDialogs null the loop runs over an empty list and only the first picture is
        // saved. Dialogs that are no longer showing are skipped.
        for (Dialog dialog : withDialogs == null ? List.<Dialog>of() : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("  dialog over it:");
            View top = dialog.getWindow().getDecorView();
            print(top, "    ");
            // Each dialog is centred on the activity picture. For example, a 1080x1920 window and
            // a 900x600 dialog put the dialog's top-left corner at (90, 660).
            canvas.drawBitmap(draw(top), (bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f, null);
        }
        save(bitmap, withDialogs);
    }

    static Bitmap draw(View view) {
        // Sized from the measured dimensions, which a set-up activity's decor view already has.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        if (name == null) return;
        // Relative to the working directory of the run.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty text views, and image views with a drawable or a background, print a
        // line. Other views print nothing but are still walked.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
            System.out.println(indent + "picture " + view.getWidth() + "x" + view.getHeight());
        }
        // Children keep the same indent, so nested views print as one flat list under their
        // window.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
