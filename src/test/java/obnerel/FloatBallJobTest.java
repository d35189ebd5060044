/*
 * Tests the two floating balls: the one the SDK adds to the window manager when the game opens it,
 * and the one that appears on the game's decor view after a login. Touches are sent as
 * MotionEvents with chosen raw coordinates. Time is moved forward on the paused main looper, so
 * the hold before a drag, edge snapping, idle hiding and the tap that opens the user center can
 * each be checked at exact moments. Each test first starts an initialised game and reads the
 * screen width from its decor view.
 */
package obnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import obnerel.core.floatview.FloatView;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;
import obnerel.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatBallJobTest extends SdkTestBase {
    GameActivity game;
    int screenWidth;

    @Before
    public void startTheGame() {
        game = startGame();
        // Width of the decor view, which the tests use as the right edge the balls snap to.
        screenWidth = game.getWindow().getDecorView().getWidth();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs each task that falls due; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View ball, int action, float rawX, float rawY) {
        // The raw coordinates are rawX and rawY; setLocation changes only the view-local point to
        // (10,10), so only the raw values differ from one event to the next.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(10, 10);
        ball.dispatchTouchEvent(event);
        // Runs whatever the event posted before the caller asserts.
        idleFor(0);
    }

    static void tapOpensUserCenter(View ball, float rawY) {
        // The DOWN is dispatched without idling and the UP follows at once at the same point, so
        // no looper time passes and nothing moves between them.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, rawY, 0));
        touch(ball, MotionEvent.ACTION_UP, 10, rawY);
        // A tap must start the user center activity, read from the application's queue of started
        // activities.
        assertEquals(KyzhBallActivity.class.getName(), started().getComponent().getClassName());
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    FloatView openWindowBall() {
        KyzhLib.openFloatingView(game);
        idleFor(0);
        // get() throws if no FloatView was added to the window manager.
        return (FloatView) windowViews().stream().filter(v -> v instanceof FloatView).findFirst().get();
    }

    static int x(View ball) {
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    View loginForDecorBall() {
        KyzhLib.startLogin(new AccountListener() {
            public void success(String token, String uid) {}

            public void error(String error) {}
        });
        KyzhLoginActivity login = next(KyzhLoginActivity.class);
        ((EditText) find(login, "etUser")).setText(server.addAccount("ball" + System.nanoTime(), "pw1234", true).userName);
        ((EditText) find(login, "etPassword")).setText("pw1234");
        find(login, "btLogin").performClick();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Login finishes asynchronously; the decor ball is ready once it is the topmost child of
        // the decor view.
        idleUntil(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof obnerel.core.htfloatwin.FloatView);
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void windowBallOpensOnceTapOpensUserCenterAndCloses() {
        FloatView ball = openWindowBall();
        int views = windowViews().size();
        // Opening again while a ball is shown must not add a second window view.
        KyzhLib.openFloatingView(game);
        assertEquals(views, windowViews().size());
        tapOpensUserCenter(ball, 150);
        // Closing removes exactly one view, the ball.
        KyzhLib.closeFloatingView(game);
        assertEquals(views - 1, windowViews().size());
    }

    @Test
    public void windowBallDragsAfter100MsSnapsToTheNearerSideAndIsNotATap() {
        FloatView ball = openWindowBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 150);
        // A move made before any looper time passes leaves window x at 0, so the drag has not
        // begun.
        touch(ball, MotionEvent.ACTION_MOVE, 250, 300);
        assertEquals(0, x(ball));
        idleFor(150);
        // After 150 ms the same move centres the ball under the finger: x is rawX minus half the
        // measured width, e.g. 250 - 60 / 2 = 220 for a 60 px ball.
        touch(ball, MotionEvent.ACTION_MOVE, 250, 300);
        assertEquals(250 - ball.getMeasuredWidth() / 2, x(ball));
        touch(ball, MotionEvent.ACTION_UP, 250, 300);
        // Releasing at raw x 250 leaves x at or past screenWidth, the right-edge position.
        assertTrue(x(ball) >= screenWidth);
        // No user center was started, so the drag did not count as a tap.
        assertNull(started());
        touch(ball, MotionEvent.ACTION_DOWN, 250, 300);
        idleFor(150);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
        touch(ball, MotionEvent.ACTION_UP, 100, 300);
        // Released at raw x 100, the ball snaps to the left edge at x 0.
        assertEquals(0, x(ball));
        assertNull(started());
    }

    @Test
    public void windowBallHalfHidesToItsSideWhenIdleAndComesBackOnTouch() {
        FloatView ball = openWindowBall();
        // Two thirds of the width, divided first in integers: a 62 px ball gives 62 / 3 * 2 = 40.
        int hidden = ball.getMeasuredWidth() / 3 * 2;
        idleFor(7000);
        // After 7 s idle at the left edge, the ball is shifted left by that amount.
        assertEquals(-hidden, ball.getTranslationX(), 0);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 150);
        // A touch brings it fully back at once.
        assertEquals(0, ball.getTranslationX(), 0);
        idleFor(150);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 300);
        touch(ball, MotionEvent.ACTION_UP, 250, 300);
        idleFor(7000);
        // On the right edge it hides by the same amount to the right.
        assertEquals(hidden, ball.getTranslationX(), 0);
    }

    @Test
    public void decorBallShownAfterLoginTapOpensUserCenter() {
        View ball = loginForDecorBall();
        tapOpensUserCenter(ball, 400);
    }

    @Test
    public void decorBallDragStaysOnScreenSnapsToASideAndIsNotATap() throws InterruptedException {
        View ball = loginForDecorBall();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 400);
        touch(ball, MotionEvent.ACTION_MOVE, 200, -1000);
        // The ball follows the finger's movement, not its position, so 200 - 20 gives 180 from its
        // start at x 0; a y that would leave the top of the screen is held at 0.
        assertEquals(180, ball.getX(), 0);
        assertEquals(0, ball.getY(), 0);
        // Real time, not looper time, passes before the release.
        Thread.sleep(250);
        touch(ball, MotionEvent.ACTION_UP, 200, -1000);
        idleFor(200);
        // Snapped to the right edge with the whole ball still on screen.
        assertEquals(screenWidth - ball.getWidth(), ball.getX(), 0);
        assertNull(started());
    }

    @Test
    public void decorBallSlidesHalfOutAndDimsWhenIdle() {
        View ball = loginForDecorBall();
        idleFor(4900);
        // Still in place just before 5 s of idling.
        assertEquals(0, ball.getX(), 0);
        idleFor(500);
        // By 5.4 s it has moved half its width past the left edge and dropped to 30% opacity.
        assertEquals(-ball.getWidth() / 2f, ball.getX(), 0);
        assertEquals(0.3f, ball.getAlpha(), 0);
    }
}
