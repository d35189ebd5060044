/*
 * User-centre screen that shows the account name, avatar, phone binding and verification status,
 * with buttons to switch or delete the account. Profile data is fetched again on every onResume,
 * so returning from the bind, unbind or verify screens shows the new state. Both buttons end in
 * logOut(). logOut() waits for KyzhLib.logOut to report success, then notifies the game and closes
 * this screen.
 */
package obnerel.core.ui.usercenter.ball;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.LogoutListener;
import obnerel.core.ui.usercenter.phone.KyzhBindphoneActivity;
import obnerel.core.ui.usercenter.phone.KyzhUnbindphoneActivity;
import obnerel.core.ui.usercenter.verify.KyzhVerifyActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.ImageUtils;
import obnerel.core.weight.InfoView;
import obnerel.core.weight.TitleView;

/**
 * Describe: 个人中心:账号、手机绑定、实名认证、切换账号、注销账号
 */
public class KyzhBallActivity extends KyzhBaseActivity {

    private ImageView ivHead;
    /**
     * show() fills these rows again on every profile load, so each row keeps only the latest
     * values.
     */
    private InfoView infoAccount, infoPhone, infoVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_ball"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("个人中心");
        ivHead = (ImageView) findViewById(CPResourceUtil.getId("ivHead"));
        infoAccount = (InfoView) findViewById(CPResourceUtil.getId("infoAccount"));
        infoPhone = (InfoView) findViewById(CPResourceUtil.getId("infoPhone"));
        infoVerify = (InfoView) findViewById(CPResourceUtil.getId("infoVerify"));
        infoAccount.setTitle("账号");
        infoPhone.setTitle("手机号");
        infoVerify.setTitle("实名认证");

        findViewById(CPResourceUtil.getId("btSwitch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching passes KyzhLib.logoutListener straight through; when that is null,
                // logOut only closes the screen.
                logOut(KyzhLib.logoutListener);
            }
        });
        findViewById(CPResourceUtil.getId("btLogoff")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserRequest.logoff must call notice() before any local logout happens. The game
                // is then told through logofflistener, not logoutListener.
                UserRequest.logoff(KyzhBallActivity.this, new EmptyListener() {
                    @Override
                    public void notice() {
                        // logofflistener is checked once, when notice() runs. If it is null, the
                        // wrapper is null too, and logOut skips the game callback.
                        logOut(KyzhLib.logofflistener == null ? null : new LogoutListener() {
                            @Override
                            public void success() {
                                KyzhLib.logofflistener.success();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request uses the current session token from KyzhSpDatas, and only the success
        // callback updates the rows.
        UserRequest.getBallInfo(this, KyzhSpDatas.TOKEN, new UserRequest.BallInfoListener() {
            @Override
            public void success(BallInfo info) {
                show(info.user);
            }
        });
    }

    /**
     * The click handlers capture this user, so they act on the phone value from the latest load.
     */
    private void show(final BallInfo.User user) {
        infoAccount.setInfo(user.user_name);
        infoAccount.setEdit("");
        ImageUtils.loadImage(this, user.head, ivHead);
        if (TextUtils.isEmpty(user.phone)) {
            infoPhone.setInfo("未绑定");
            infoPhone.setEdit("绑定");
        } else {
            infoPhone.setInfo(user.phone);
            infoPhone.setEdit("解绑");
        }
        // One handler covers both cases: an empty phone opens binding, and any other value opens
        // unbinding with that number.
        infoPhone.onEditClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(user.phone)) {
                    KyzhBindphoneActivity.start(KyzhBallActivity.this);
                } else {
                    KyzhUnbindphoneActivity.start(KyzhBallActivity.this, user.phone);
                }
            }
        });
        // Only 1 counts as verified; any other value, such as 0, shows the unverified row with its
        // action.
        if (user.idcard_verify == 1) {
            infoVerify.setInfo("已认证");
            infoVerify.setEdit("");
            // The same row is reused across loads, so each branch sets its own handler, null in
            // this case.
            infoVerify.onEditClick(null);
        } else {
            infoVerify.setInfo("未认证");
            infoVerify.setEdit("去认证");
            infoVerify.onEditClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KyzhVerifyActivity.start(KyzhBallActivity.this);
                }
            });
        }
    }

    /**
     * Describe: 退出登录,通知游戏后关闭个人中心
     */
    private void logOut(final LogoutListener gameListener) {
        // finish() runs inside the success callback, so the screen stays open until KyzhLib.logOut
        // reports success. The game listener is called before the screen closes.
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
                if (gameListener != null) {
                    gameListener.success();
                }
                finish();
            }
        });
    }
}
