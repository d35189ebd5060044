/*
 * Login screen that offers account/password login, guest login, login through another app, and a
 * one-tap resume of the last saved token. The account, guest and saved-token paths all end in
 * loginEnd(). loginEnd() either opens the verification dialog or passes the token and uid held in
 * KyzhSpDatas to KyzhLib.accountListener and closes the screen. The other-app path returns through
 * onActivityResult.
 */
package obnerel.core.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.KyzhLoginUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.weight.TitleView;

/**
 * Describe: 登录页:账号密码、游客、上次账号、游戏盒子
 */
public class KyzhLoginActivity extends KyzhBaseActivity {

    private EditText etUser;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_login"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("账号登录");
        etUser = (EditText) findViewById(CPResourceUtil.getId("etUser"));
        etPassword = (EditText) findViewById(CPResourceUtil.getId("etPassword"));

        // The login button uses this listener. Only a true result continues; false leaves the user
        // on this screen.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void login(Boolean login) {
                if (login) {
                    loginEnd();
                }
            }
        };
        findViewById(CPResourceUtil.getId("btLogin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before sending, so a name typed as " abc " goes out as
                // "abc".
                LoginRequest.accountLogin(KyzhLoginActivity.this, etUser.getText().toString().trim(),
                        etPassword.getText().toString().trim(), loginListener);
            }
        });
        findViewById(CPResourceUtil.getId("tvGuest")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRequest.guestLogin(KyzhLoginActivity.this, new GuestLoginListener() {
                    @Override
                    public void success() {
                        loginEnd();
                    }

                    // A guest-login error does nothing here, and the screen stays open.
                    @Override
                    public void error(String error) {
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("tvBox")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhLoginUtils.loginByApp(KyzhLoginActivity.this);
            }
        });

        // The saved token is read once, at creation. A missing key comes back empty rather than
        // null, so the resume prompt appears only after a token has been stored.
        final SPUtils spUtils = new SPUtils(this);
        final String preToken = spUtils.getString(SPUtils.KYZH_PRE_TOKEN);
        if (!TextUtils.isEmpty(preToken)) {
            // Profile info for the saved token is fetched first and shown in the dialog. No dialog
            // appears unless this success callback runs.
            UserRequest.getBallInfo(this, preToken, new UserRequest.BallInfoListener() {
                @Override
                public void success(final BallInfo info) {
                    DialogUtils.showpreLoginView(KyzhLoginActivity.this, info, new EmptyListener() {
                        @Override
                        public void notice() {
                            // Confirming the dialog restores the session into the shared
                            // KyzhSpDatas fields before loginEnd reads them. The uid comes from
                            // storage, not from the fetched info. Only an idcard_verify value of 1
                            // counts as verified.
                            KyzhSpDatas.TOKEN = preToken;
                            KyzhSpDatas.PRE_TOKEN = preToken;
                            KyzhSpDatas.UID = spUtils.getString(SPUtils.KYZH_UID);
                            KyzhSpDatas.IDCARD_VERIFY = info.user.idcard_verify == 1;
                            KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                            loginEnd();
                        }
                    });
                }
            });
        }
    }

    /**
     * Describe: 与 KyzhLoginUtils.getLoginByAppUid 相同的收尾:未实名先实名,否则回调游戏并关闭
     */
    private void loginEnd() {
        // The game is told of the login only once verification is done. Until then this screen
        // stays open behind the dialog.
        if (!KyzhSpDatas.IDCARD_VERIFY) {
            DialogUtils.showVerify(this);
        } else {
            KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded without checking requestCode here; the code and data
        // are passed on as they came.
        KyzhLoginUtils.getLoginByAppUid(this, requestCode, resultCode, data, KyzhLib.accountListener);
    }
}
