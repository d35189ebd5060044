package obnerel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;
import obnerel.core.ui.usercenter.phone.*;
import obnerel.core.ui.usercenter.verify.KyzhVerifyActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.DialogUtils;
import obnerel.core.weight.InfoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UserCenterJobTest extends SdkTestBase {
    private ActivityController<KyzhBallActivity> center;

    @Before
    public void resetCenter() {
        KyzhSpDatas.showGuoji = server.guoji = false;
        KyzhSpDatas.BASEURL = server.url();
    }

    @Test
    public void floatBallOpensTheServersAccount() {
        server.addAccount("ballman", "pw1234", true).phone = "13800001111";
        var game = startGame();
        KyzhLib.startLogin(new AccountListener() {
            public void success(String token, String uid) {}
            public void error(String error) {}
        });
        var login = opened(KyzhLoginActivity.class);
        type(login, "etUser", "ballman");
        type(login, "etPassword", "pw1234");
        find(login, "btLogin").performClick();
        idleUntil(login::isFinishing);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View ball = decor.getChildAt(decor.getChildCount() - 1);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        var user = opened(KyzhBallActivity.class);
        ImageView head = (ImageView) find(user, "ivHead");
        var placeholder = user.getDrawable(CPResourceUtil.getDrawableId("htb_avatar")).getConstantState();
        idleUntil(() -> info(user, "infoAccount").equals("ballman") && head.getDrawable().getConstantState() != placeholder);
        assertEquals("13800001111", info(user, "infoPhone"));
        assertEquals("已认证", info(user, "infoVerify"));
    }

    @Test
    public void bindsWithTheRightCodeThenUnbinds() {
        var user = center("binder", true);
        assertEquals("未绑定", info(user, "infoPhone"));
        edit(user, "infoPhone");
        var bind = opened(KyzhBindphoneActivity.class);
        assertEquals(View.GONE, find(bind, "tvCountryNum").getVisibility());
        find(bind, "tvGetCode").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(bind, "etPhone", "13900002222");
        String code = sendCode(bind);
        submit(bind, code + "9");
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(bind, code);
        idleUntil(() -> find(bind, "rev_bindsucess").isShown());
        find(bind, "bt1").performClick();
        assertTrue(bind.isFinishing());
        center.pause().resume();
        idleUntil(() -> info(user, "infoPhone").equals("13900002222"));

        edit(user, "infoPhone");
        var unbind = opened(KyzhUnbindphoneActivity.class);
        assertEquals("解绑当前手机号 139****2222", text(unbind, "etPhone"));
        submit(unbind, sendCode(unbind));
        idleUntil(unbind::isFinishing);
        assertEquals("", server.account("binder").phone);
        opened(KyzhBindphoneActivity.class);
    }

    @Test
    public void verifyFormChecksBeforeSending() {
        var user = center("verifier", false);
        assertEquals("未认证", info(user, "infoVerify"));
        edit(user, "infoVerify");
        var verify = opened(KyzhVerifyActivity.class);
        find(verify, "btSubmit").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(verify, "etName", "张三");
        type(verify, "etNum", "1101051949123100AB");
        find(verify, "btSubmit").performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(verify, "etNum", "11010519491231002X");
        find(verify, "btSubmit").performClick();
        idleUntil(verify::isFinishing);
        center.pause().resume();
        idleUntil(() -> info(user, "infoVerify").equals("已认证"));
    }

    @Test
    public void countryPickerSendsTheChosenCode() {
        server.guoji = true;
        startGame();
        edit(center("abroad", true), "infoPhone");
        var bind = opened(KyzhBindphoneActivity.class);
        find(bind, "tvCountryNum").performClick();
        idleUntil(() -> dialog().isShowing());
        assertEquals(server.countries.size(), dialog().getListView().getAdapter().getCount());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("+852", text(bind, "tvCountryNum"));
        type(bind, "etPhone", "61234567");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        sendCode(bind);
        System.setOut(out);
        assertTrue(printed.toString().contains("SMS +852 61234567"));
        KyzhSpDatas.showGuoji = false;
    }

    @Test
    public void switchAndCancelCallTheGame() {
        StringBuilder heard = new StringBuilder();
        KyzhLib.setChangeAmountListener(() -> heard.append("switch "));
        KyzhLib.LogoffAmount(new GuestLoginListener() {
            public void success() { heard.append("logoff"); }
            public void error(String error) {}
        });
        var user = center("switcher", true);
        find(user, "btSwitch").performClick();
        assertTrue(user.isFinishing() && KyzhSpDatas.TOKEN.isEmpty());
        var quitter = center("quitter", true);
        find(quitter, "btLogoff").performClick();
        idleUntil(quitter::isFinishing);
        assertTrue(server.account("quitter") == null && KyzhSpDatas.TOKEN.isEmpty());
        assertEquals("switch logoff", heard.toString());
    }

    @Test
    public void giftCodeIsCopied() {
        DialogUtils.showGiftDialog(Robolectric.setupActivity(Activity.class), "GIFT-42");
        assertEquals("GIFT-42", text(dialog(), "tvContent"));
        find(dialog(), "tvClose").performClick();
        var clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("GIFT-42", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void infoViewBuiltInCodeShowsItsTexts() {
        var context = Robolectric.setupActivity(Activity.class);
        for (InfoView row : new InfoView[] {new InfoView(context), new InfoView(context, null, 0)}) {
            row.setTitle("手机号");
            row.setInfo("未绑定");
            assertEquals("未绑定", ((TextView) row.findViewById(CPResourceUtil.getId("infoInfo"))).getText().toString());
        }
    }

    private KyzhBallActivity center(String name, boolean verified) {
        server.addAccount(name, "pw1234", verified);
        LoginRequest.accountLogin(RuntimeEnvironment.getApplication(), name, "pw1234", ok -> {});
        idleUntil(() -> !KyzhSpDatas.TOKEN.isEmpty());
        center = Robolectric.buildActivity(KyzhBallActivity.class).setup();
        idleUntil(() -> info(center.get(), "infoAccount").equals(name));
        return center.get();
    }

    private static <T extends Activity> T opened(Class<T> screen) {
        assertEquals(screen.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        return next(screen);
    }

    private static String sendCode(Activity phoneScreen) {
        find(phoneScreen, "tvGetCode").performClick();
        idleUntil(() -> !find(phoneScreen, "tvGetCode").isEnabled());
        return server.smsCodes.get(ReflectionHelpers.<String>getField(phoneScreen, "sessionId"));
    }

    private static void type(Activity screen, String field, String text) {
        ((TextView) find(screen, field)).setText(text);
    }

    private static void submit(Activity phoneScreen, String code) {
        type(phoneScreen, "etPhoneCode", code);
        find(phoneScreen, "btSubmit").performClick();
    }

    private static void edit(Activity user, String row) {
        find(user, row).findViewById(CPResourceUtil.getId("infoEdit")).performClick();
    }

    private static String info(Activity user, String row) {
        return ((TextView) find(user, row).findViewById(CPResourceUtil.getId("infoInfo"))).getText().toString();
    }
}
