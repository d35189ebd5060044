/*
 * Covers what the game does after login: paying, uploading a role and logging out. Before each
 * test a new account with a unique nanoTime name is created and logged in through the game's
 * buttons. paid is reset first because the stub server is shared and one test sets it. Results are
 * read from the game's log text and from the orders and roles the stub records.
 */
package obnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.htfloatwin.FloatView;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.pay.KyzhPayActivity;
import obnerel.core.utils.RequestUtils;
import obnerel.example.GameActivity;
import obnerel.stub.KyzhStubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PayRoleLogoutJobTest extends SdkTestBase {
    GameActivity game;
    KyzhStubServer.Account account;

    @Before
    public void logIn() {
        server.paid = false;
        game = startGame();
        account = server.addAccount("player" + System.nanoTime(), "pw1234", true);
        press("登录");
        KyzhLoginActivity login = next(KyzhLoginActivity.class);
        ((EditText) find(login, "etUser")).setText(account.userName);
        ((EditText) find(login, "etPassword")).setText("pw1234");
        find(login, "btLogin").performClick();
        idleUntil(() -> log().contains("登录成功"));
    }

    ViewGroup buttons() {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    void press(String label) {
        ViewGroup buttons = buttons();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            // Only Button children are checked, so the log TextView in the same list is skipped.
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) child.performClick();
        }
    }

    String log() {
        ViewGroup buttons = buttons();
        return ((TextView) buttons.getChildAt(buttons.getChildCount() - 1)).getText().toString();
    }

    void pay() {
        press("支付");
        KyzhPayActivity pay = next(KyzhPayActivity.class);
        // The amount shown comes from the game's pay call.
        assertEquals("支付金额: 6 元", text(pay, "tvMoney"));
        find(pay, "btPay").performClick();
        // The pay screen finishing marks the end of the payment attempt.
        idleUntil(pay::isFinishing);
    }

    @Test
    public void unpaidOrderIsRecordedAndReported() {
        pay();
        assertTrue(log().contains("支付失败 订单已记录,未支付"));
        // The last order the stub recorded is the one just placed.
        Map<String, String> order = server.orders.get(server.orders.size() - 1);
        // The game pays 6 for role role1 on server 1 with extra info ext, under appid 1001.
        assertEquals(account.uid + "|1001|1|6|role1|ext", String.join("|", order.get("uid"), order.get("appid"),
                order.get("server"), order.get("money"), order.get("charid"), order.get("extinfo")));
        assertTrue(order.get("orderid").startsWith("order"));
        // The sign is the MD5 of orderid, uid, appid, money and the pay key, joined in that order
        // with no separators.
        assertEquals(RequestUtils.md5(order.get("orderid") + account.uid + "1001" + "6" + KyzhSpDatas.PAY_PEY), order.get("sign"));
    }

    @Test
    public void paidOrderCallsSuccess() {
        // The stub reports the order as paid.
        server.paid = true;
        pay();
        assertTrue(log().contains("支付成功"));
    }

    @Test
    public void roleIsRecordedUnderTheUid() {
        press("上传角色");
        idleUntil(() -> log().contains("角色上传成功"));
        Map<String, String> role = server.roles.get(server.roles.size() - 1);
        assertEquals(account.uid, role.get("uid"));
        assertEquals("勇士|role1|10|999|1|一区|1001", String.join("|", role.get("role_name"), role.get("character_id"),
                role.get("level"), role.get("power"), role.get("server_id"), role.get("server_name"), role.get("appid")));
    }

    @Test
    public void roleUploadFetchesTheUidFirstAndReportsARefusal() {
        // With UID empty, the upload first gets the uid from the server and stores it, then sends
        // the role under it.
        KyzhSpDatas.UID = "";
        press("上传角色");
        idleUntil(() -> log().contains("角色上传成功"));
        assertEquals(account.uid, server.roles.get(server.roles.size() - 1).get("uid"));
        assertEquals(account.uid, KyzhSpDatas.UID);
        // A uid the stub has no account for makes it refuse the role.
        KyzhSpDatas.UID = "1";
        press("上传角色");
        idleUntil(() -> log().contains("角色上传失败 账号不存在"));
    }

    @Test
    public void logOutClearsTheLoginAndBothBalls() {
        // Opens the window ball first so that logout has both balls to remove.
        press("打开悬浮球");
        press("退出登录");
        assertTrue(log().contains("已退出登录"));
        assertEquals("", KyzhSpDatas.TOKEN);
        assertEquals("", KyzhSpDatas.UID);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().stream()
                .anyMatch(v -> v instanceof obnerel.core.floatview.FloatView));
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) assertFalse(decor.getChildAt(i) instanceof FloatView);
        // After logout, payment reports that the user is not logged in.
        press("支付");
        assertTrue(log().contains("支付失败 您暂未登录,请先登录"));
    }
}
