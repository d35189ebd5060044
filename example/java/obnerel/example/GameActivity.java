/*
 * Builds the example game's screen in code: a scrolling vertical list of buttons, each calling one
 * KyzhLib entry point, with a text log below them. Every listener writes its outcome to that log
 * through show. onCreate first replaces KyzhSpDatas.BASEURL when the kyzh.server property is set,
 * then adds the buttons and the log. Only after that does it call KyzhLib.init, show the splash
 * through TipsManager and register the account-switch and logoff listeners.
 */
package obnerel.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.InitListener;
import obnerel.core.listener.LogoutListener;
import obnerel.core.listener.PayListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.union.helper.TipsManager;

/**
 * The example game's screen: one button for each call a game makes, each answer written below.
 * The server address comes from the system property kyzh.server.
 */
public class GameActivity extends Activity {

    TextView log;
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before any request, because NetCon reads BASEURL each time it builds a
        // client.
        if (System.getProperty("kyzh.server") != null) {
            KyzhSpDatas.BASEURL = System.getProperty("kyzh.server");
        }
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The log is created here but added to the layout last, so it sits below every button.
        log = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        setContentView(scroll);

        // One listener serves both login and the login-status query, so both report through the
        // same success and failure lines.
        final AccountListener accountListener = new AccountListener() {
            @Override
            public void success(String token, String uid) {
                show("登录成功 uid=" + uid + " token=" + token);
            }

            @Override
            public void error(String error) {
                show("登录失败 " + error);
            }
        };
        // Role upload uses the generic labelled listener built by listener().
        final GuestLoginListener roleListener = listener("角色上传");
        final LogoutListener logoutListener = new LogoutListener() {
            @Override
            public void success() {
                show("已退出登录");
            }
        };
        button("登录", v -> KyzhLib.startLogin(accountListener));
        // The order id ends in the current time in milliseconds, so each tap sends a new id. The
        // other arguments are fixed sample values.
        button("支付", v -> KyzhLib.startPay(this, "order" + System.currentTimeMillis(), "1", "6", "role1", "ext", new PayListener() {
            @Override
            public void success() {
                show("支付成功");
            }

            @Override
            public void error(String error) {
                show("支付失败 " + error);
            }
        }));
        // Fixed sample role values; each tap uploads the same role.
        button("上传角色", v -> KyzhLib.pushRoleInfo("勇士", "role1", "10", "999", "1", "一区", roleListener));
        button("用户ID", v -> KyzhLib.getUserInfo(new UserInfoListener() {
            @Override
            public void success(String uid) {
                show("uid=" + uid);
            }

            @Override
            public void error(String error) {
                show("获取uid失败 " + error);
            }
        }));
        // Reuses the login listener, so a status reply looks the same as a login reply in the log.
        button("登录状态", v -> KyzhLib.getLoginStatus(accountListener));
        button("打开悬浮球", v -> KyzhLib.openFloatingView(this));
        button("关闭悬浮球", v -> KyzhLib.closeFloatingView(this));
        button("退出登录", v -> KyzhLib.logOut(logoutListener));
        buttons.addView(log);

        // init is called after the whole layout exists, so its result lines land in the log
        // already on screen.
        KyzhLib.init(this, new InitListener() {
            @Override
            public void success() {
                show("初始化成功");
            }

            @Override
            public void error() {
                show("初始化失败");
            }
        });
        TipsManager.getInstance().showSplash(this);
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success() {
                show("切换账号");
            }
        });
        // Called once at start with a listener labelled for account logoff, so its outcomes reach
        // the log like the button results.
        KyzhLib.LogoffAmount(listener("账号注销"));
    }

    /**
     * Wraps one label into a listener, so a single factory covers both role upload and logoff with
     * distinct log lines.
     */
    private GuestLoginListener listener(final String what) {
        return new GuestLoginListener() {
            @Override
            public void success() {
                show(what + "成功");
            }

            @Override
            public void error(String error) {
                show(what + "失败 " + error);
            }
        };
    }

    private void button(String text, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(click);
        buttons.addView(button);
    }

    /**
     * Each call appends one line. Nothing clears the log, so it grows for as long as the activity
     * lives.
     */
    void show(String text) {
        log.append(text + "\n");
    }
}
