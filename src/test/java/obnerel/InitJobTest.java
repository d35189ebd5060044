/*
 * Checks SDK start-up as the example game triggers it. It covers the first-run privacy dialog, its
 * two links and the remembered agreement, and the channel, author and params file read from the
 * APK. It also covers the update dialog, a refused init, and what the SDK entry points do before
 * initialisation. Tests share the stub server and the SDK's static fields, so the @After step
 * nulls metaInfParams in both CHParams classes and turns HASAPPINIT back on, since one test turns
 * it off.
 */
package obnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.listener.InitListener;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.utils.CHParams;
import obnerel.core.utils.SPUtils;
import obnerel.example.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InitJobTest extends SdkTestBase {

    @After
    public void forgetParamsFile() throws Exception {
        // The static field is set to null by reflection in each class, so nothing read from one
        // test's APK remains for the next.
        for (Class<?> params : new Class<?>[] {CHParams.class, obnerel.union.CHParams.class}) {
            Field file = params.getDeclaredField("metaInfParams");
            file.setAccessible(true);
            file.set(null, null);
        }
        KyzhSpDatas.HASAPPINIT = true;
    }

    private static void firstRun() {
        // Unlike startGame, KYZH_FIRSTSHOW is left unset, so the first-run dialog appears; the
        // wait ends once a showing dialog has a tv3 button.
        Robolectric.buildActivity(GameActivity.class).setup();
        idleUntil(() -> dialog() != null && dialog().isShowing() && find(dialog(), "tv3") != null);
    }

    @Test
    public void firstStartAgreedInitSucceeds() {
        firstRun();
        // The first dialog shown is the initialising notice, and init is not done until the user
        // agrees.
        assertEquals("正在初始化,请稍后......", text(ShadowDialog.getShownDialogs().get(0), "tv1"));
        assertFalse(KyzhSpDatas.HASINIT);
        // Clicking tv3 agrees and lets init run to the end.
        find(dialog(), "tv3").performClick();
        idleUntil(() -> KyzhSpDatas.HASINIT);
        assertEquals("1001", KyzhSpDatas.APP_ID);
        assertEquals("example-login-key", KyzhSpDatas.LOGIN_KEY);
        assertEquals("example-pay-key", KyzhSpDatas.PAY_PEY);
    }

    @Test
    public void privacyLinksOpenThePagesAndAgreementIsRemembered() {
        firstRun();
        TextView content = (TextView) find(dialog(), "tvContent");
        Spanned text = (Spanned) content.getText();
        // The test expects the user agreement link first and the privacy policy link second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] pages = {{"《用户注册协议》", "用户协议", KyzhHttpUrl.yonghu}, {"《隐私政策》", "隐私政策", KyzhHttpUrl.yinsi}};
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            // Each link starts a BrowserActivity whose title and url extra are checked.
            BrowserActivity page = next(BrowserActivity.class);
            assertEquals(pages[i][1], text(page, "titleText"));
            assertEquals(pages[i][2], page.getIntent().getStringExtra("url"));
        }
        find(dialog(), "tv3").performClick();
        idleUntil(() -> KyzhSpDatas.HASINIT);
        // Clearing HASINIT and building a new game replays start-up; the stored agreement must
        // skip the dialog, so the latest dialog has no tv3.
        KyzhSpDatas.HASINIT = false;
        Robolectric.buildActivity(GameActivity.class).setup();
        idleUntil(() -> KyzhSpDatas.HASINIT);
        assertNull(find(dialog(), "tv3"));
    }

    @Test
    public void paramsFileComesBeforeMetaDataAndChannelAndAuthorAreReadFromTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A temporary zip is written as the app's APK, with empty META-INF entries whose names end
        // in _77 and _tom and a params file holding JSON.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/coid_77"));
            zip.putNextEntry(new ZipEntry("META-INF/author_tom"));
            zip.putNextEntry(new ZipEntry("META-INF/abc_ch_params.txt"));
            zip.write("{\"htb_appid\":\"3003\",\"htb_paykey\":\"\"}".getBytes());
        }
        // Pointing sourceDir at the zip makes the SDK read it as its APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        KyzhSdk.init(app);
        // The text after the underscore in each entry name becomes CHANNEL_ID and AUTHOR.
        assertEquals("77", KyzhSpDatas.CHANNEL_ID);
        assertEquals("tom", KyzhSpDatas.AUTHOR);
        startGame();
        // htb_appid from the file replaces the 1001 seen without it, while the empty htb_paykey
        // leaves PAY_PEY at its usual value.
        assertEquals("3003", KyzhSpDatas.APP_ID);
        assertEquals("example-login-key", KyzhSpDatas.LOGIN_KEY);
        assertEquals("example-pay-key", KyzhSpDatas.PAY_PEY);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheLink() {
        // The stub reports version 2; the finally block puts back 1 so later tests on the shared
        // server see no update.
        server.newestVersion = 2;
        try {
            // Agreement is stored first, so the dialog with tv3 is the update dialog, not the
            // privacy one.
            new SPUtils(RuntimeEnvironment.getApplication()).putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
            firstRun();
        } finally {
            server.newestVersion = 1;
        }
        assertEquals("检测到有新版本", text(dialog(), "tv1"));
        find(dialog(), "tv3").performClick();
        // The button opens the download link with ACTION_VIEW.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "download/app.apk", download.getDataString());
        // Init stays unfinished while an update is offered.
        assertFalse(KyzhSpDatas.HASINIT);
    }

    @Test
    public void initRefusedByTheServerReportsError() {
        GameActivity game = startGame();
        // Cleared so that the init below runs again; with empty ids the stub refuses it.
        KyzhSpDatas.HASINIT = false;
        // An array, so the anonymous listener can set the flag.
        boolean[] failed = {false};
        KyzhLib.init(game, "", "", "", true, true, new InitListener() {
            @Override
            public void success() {
                fail();
            }

            @Override
            public void error() {
                failed[0] = true;
            }
        });
        idleUntil(() -> failed[0]);
        assertFalse(KyzhSpDatas.HASINIT);
    }

    @Test
    public void callsOnlyToastUntilBothInitsHaveRun() {
        // get() without setup creates the activity without running its lifecycle, so no init
        // starts.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).get();
        Runnable[] calls = {() -> KyzhLib.startLogin(null), () -> KyzhLib.startPay(game, "o", "1", "6", "r", "", null),
                () -> KyzhLib.pushRoleInfo("n", "r", "1", "1", "1", "s", null)};
        // The first pass runs with HASINIT false. The second also has HASAPPINIT false. In each
        // pass, login, pay and role upload must only toast that pass's message.
        for (String message : new String[] {"正在初始化请等待", " 游戏接入异常 ，初始化失败"}) {
            for (Runnable call : calls) {
                ShadowToast.reset();
                call.run();
                assertEquals(message, ShadowToast.getTextOfLatestToast());
            }
            KyzhSpDatas.HASAPPINIT = false;
        }
        // None of the calls opened a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
