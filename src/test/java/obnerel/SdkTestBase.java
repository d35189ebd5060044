/*
 * Shared setup for the SDK tests. A stub server is started once per test class and its URL is
 * published in the kyzh.server system property. Before each test the SDK's static state is reset
 * to logged out and uninitialised. Helpers wait on the main looper, start the example game already
 * past the privacy dialog, build the activity the SDK last started, and find views by resource
 * name.
 */
package obnerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.init.KyzhSdk;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.example.GameActivity;
import obnerel.stub.KyzhStubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the SDK as the example game loads it, against the stub server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so every test in a class talks to the same server; tests that change its flags put
     * them back.
     */
    protected static KyzhStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new KyzhStubServer(0);
        server.start();
        // Set before any test builds the game.
        System.setProperty("kyzh.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetSdk() {
        // These static fields keep their values from one test to the next, so each test starts
        // with no login, no init, no verification state, no tracked activities and no ball.
        KyzhSpDatas.TOKEN = "";
        KyzhSpDatas.UID = "";
        KyzhSpDatas.PRE_TOKEN = "";
        KyzhSpDatas.HASINIT = false;
        KyzhSpDatas.IDCARD_VERIFY = false;
        KyzhSpDatas.showVerify = false;
        KyzhSdk.activitys.clear();
        FloatUtils.mFloatManager = null;
        FloatWinManager.getInstance().hideFloatWin();
    }

    /** Idles the main looper, as a device would, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Runs each task now due on the main looper and then checks, so the condition is
            // checked at least once.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // A real pause lets any work on other threads progress before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < deadline);
        // After 10 s the test fails.
        throw new AssertionError("timed out");
    }

    /** The game screen, started and initialised with the privacy dialog agreed. */
    protected static GameActivity startGame() {
        new SPUtils(RuntimeEnvironment.getApplication()).putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Init completes asynchronously, so the game is returned only once HASINIT is set.
        idleUntil(() -> KyzhSpDatas.HASINIT);
        return game;
    }

    /** Builds the activity that was started last, from its Intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Runs the activity through its lifecycle with the started intent, so its extras are
        // visible.
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static View find(Object owner, String id) {
        // Ids are looked up by name at run time.
        int res = CPResourceUtil.getId(id);
        // The owner must be an Activity or a Dialog.
        return owner instanceof Activity ? ((Activity) owner).findViewById(res) : ((android.app.Dialog) owner).findViewById(res);
    }

    protected static String text(Object owner, String id) {
        return ((TextView) find(owner, id)).getText().toString();
    }
}
