/*
 * Drives login through the example game's own screen. Buttons are clicked by label, results are
 * read from the log text at the end of the button list, and the SDK's login activity and dialogs
 * are filled in by resource name. Each flow (password, guest, saved account, game box app and
 * identity check) ends in assertLoggedIn. That method waits for the login screen to finish, then
 * checks the logged uid and token and the ball added to the decor. Accounts are created in the
 * shared stub server first.
 */
package obnerel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.htfloatwin.FloatView;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.example.GameActivity;
import obnerel.stub.KyzhStubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends SdkTestBase {
    GameActivity game;

    ViewGroup buttons() {
        // The content view's first child holds the button list as its own first child; the log is
        // that list's last child.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    String log() {
        return ((TextView) buttons().getChildAt(buttons().getChildCount() - 1)).getText().toString();
    }

    void press(String button) {
        for (int i = 0; i < buttons().getChildCount(); i++) {
            // Every child is cast to TextView, so the list must hold only text views; each child
            // with the label is clicked.
            if (((TextView) buttons().getChildAt(i)).getText().equals(button)) buttons().getChildAt(i).performClick();
        }
    }

    KyzhLoginActivity openLogin() {
        press("登录");
        // The login screen is built from the intent the press started.
        return next(KyzhLoginActivity.class);
    }

    KyzhLoginActivity passwordLogin(String user, String password) {
        KyzhLoginActivity login = openLogin();
        ((EditText) find(login, "etUser")).setText(user);
        ((EditText) find(login, "etPassword")).setText(password);
        find(login, "btLogin").performClick();
        return login;
    }

    void assertLoggedIn(KyzhLoginActivity login, KyzhStubServer.Account account) {
        // Login completes asynchronously, and the login screen finishing marks the end.
        idleUntil(login::isFinishing);
        // The game logs the uid and token given to its success callback, which must match the stub
        // account.
        assertTrue(log().endsWith("登录成功 uid=" + account.uid + " token=" + account.token + "\n"));
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // A successful login puts the ball on top of the decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof FloatView);
    }

    View shownDialog(String id) {
        // Waits for a showing dialog that contains the view, then returns that view.
        idleUntil(() -> dialog() != null && dialog().isShowing() && find(dialog(), id) != null);
        return find(dialog(), id);
    }

    void verify() {
        ((EditText) shownDialog("etName")).setText("张三");
        ((EditText) find(dialog(), "etNum")).setText("11010519491231002X");
        find(dialog(), "btSubmit").performClick();
    }

    @Test
    public void passwordLoginFromTheGame() {
        KyzhStubServer.Account account = server.addAccount("player", "secret", true);
        game = startGame();
        assertLoggedIn(passwordLogin("player", "secret"), account);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        game = startGame();
        KyzhLoginActivity login = passwordLogin("demo", "wrong");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The stub's error message is shown as a toast and the login screen stays open.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(log().contains("登录成功"));
    }

    void guestLogin(boolean withToken) {
        // Tells the stub whether guest accounts come back with a token; both variants must end
        // logged in.
        server.guestWithToken = withToken;
        game = startGame();
        KyzhLoginActivity login = openLogin();
        find(login, "tvGuest").performClick();
        String name = ((TextView) shownDialog("tvUserName")).getText().toString();
        // The stub created the guest account; the name shown in the dialog finds it, and the shown
        // password must match.
        KyzhStubServer.Account account = server.account(name);
        assertEquals(account.passwd, text(dialog(), "tvPassword"));
        find(dialog(), "btLogin").performClick();
        // A guest passes identity verification before the login finishes.
        verify();
        assertLoggedIn(login, account);
    }

    @Test
    public void guestWithTokenLogsIn() {
        guestLogin(true);
    }

    @Test
    public void guestWithoutTokenLogsInWithItsPassword() {
        guestLogin(false);
    }

    @Test
    public void savedAccountIsOfferedNextTime() {
        KyzhStubServer.Account account = server.addAccount("saved", "pw1234", true);
        game = startGame();
        assertLoggedIn(passwordLogin("saved", "pw1234"), account);
        // Clearing TOKEN and UID logs out in memory while the account stays saved, so the next
        // login offers it.
        KyzhSpDatas.TOKEN = KyzhSpDatas.UID = "";
        KyzhLoginActivity login = openLogin();
        assertEquals("saved", ((TextView) shownDialog("tv2")).getText().toString());
        ImageView avatar = (ImageView) find(dialog(), "iv1");
        // The expected avatar colour is the low 24 bits of uid.hashCode() times 0x9E3779B1, with
        // int overflow wrapping, made opaque. Because & binds before |, a hash of 1 gives
        // 0xFF3779B1.
        int color = 0xFF000000 | (account.uid.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        // The avatar loads asynchronously; the wait ends when pixel (1,1) has that colour.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1) == color);
        // tv3 closes the saved-account dialog but leaves the login screen open.
        find(dialog(), "tv3").performClick();
        assertFalse(dialog().isShowing());
        assertFalse(login.isFinishing());
        login = openLogin();
        // Reopening offers the account again, and btLogin logs in with it.
        shownDialog("btLogin").performClick();
        assertLoggedIn(login, account);
    }

    @Test
    public void gameBoxAppLogsInOrAsksToBeInstalled() {
        KyzhStubServer.Account account = server.addAccount("boxer", "pw1234", true);
        game = startGame();
        KyzhLoginActivity login = openLogin();
        find(login, "tvBox").performClick();
        shownDialog("tvContent");
        // Without the box app installed, the tap only shows this notice.
        assertEquals("请安装游戏盒子App或者将App更新到最新版", text(dialog(), "tvContent"));
        // Registering the box package's AuthActivity makes the app appear installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(server.boxPackage, "com.kyzh.core.activities.AuthActivity"));
        find(login, "tvBox").performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The SDK waits for the box's answer under request code 941.
        assertEquals(941, started.requestCode);
        assertEquals(server.boxPackage, started.intent.getComponent().getPackageName());
        // Result code 100 with the account's uid logs that account in.
        shadowOf(login).receiveResult(started.intent, 100, new Intent().putExtra("uid", account.uid));
        assertLoggedIn(login, account);
    }

    @Test
    public void unverifiedAccountIsVerifiedFirst() {
        KyzhStubServer.Account account = server.addAccount("unverified", "pw1234", false);
        game = startGame();
        KyzhLoginActivity login = passwordLogin("unverified", "pw1234");
        // The verification dialog comes up before any success is reported.
        shownDialog("etName");
        assertFalse(login.isFinishing());
        assertFalse(log().contains("登录成功"));
        verify();
        assertLoggedIn(login, account);
        // The stub recorded the account as verified.
        assertTrue(account.verified);
    }

    @Test
    public void loginStatusAndUserInfoFromTheServer() {
        KyzhStubServer.Account account = server.addAccount("info", "pw1234", true);
        game = startGame();
        press("登录状态");
        // Before login, the status check fails on the empty token.
        assertTrue(log().endsWith("登录失败 token为空,请重新登录\n"));
        assertLoggedIn(passwordLogin("info", "pw1234"), account);
        // With UID cleared, the user ID button must fetch it from the server.
        KyzhSpDatas.UID = "";
        press("用户ID");
        idleUntil(() -> log().endsWith("\nuid=" + account.uid + "\n"));
        press("登录状态");
        assertTrue(log().endsWith("登录成功 uid=" + account.uid + " token=" + account.token + "\n"));
    }
}
