/*
 * Sends the three login flows through one shared login form. Account login fills the user name and
 * password, box login fills only the uid, and guest login leaves all three empty. Account and box
 * login share login(). On code 1 it stores the token, uid and verification state in KyzhSpDatas,
 * saves the token and uid through SPUtils, then reports true. Every other outcome shows a toast
 * and reports false. Guest login instead passes the returned account to the guest login dialog.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.content.Context;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.Code;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe: 登录。不使用加载框:游客登录框在请求期间仍要显示
 */
public class LoginRequest {

    public static void accountLogin(Context context, String user, String password, LoginListener listener) {
        // The uid is left empty, so the signature is built from the user name, an empty uid and
        // the app id.
        login(context, KyzhHttpUrl.login, user, password, "", listener);
    }

    /**
     * Describe: 游戏盒子登录,uid 由盒子 App 返回
     */
    public static void appLogin(Activity context, String uid, LoginListener listener) {
        // User name and password are sent empty; only the uid identifies the account.
        login(context, KyzhHttpUrl.appLogin, "", "", uid, listener);
    }

    /**
     * Describe: 向服务器要一个游客账号,并显示游客登录框
     */
    public static void guestLogin(final Activity context, final GuestLoginListener listener) {
        // Posts the login form to the guest path with user, password and uid all empty.
        call(KyzhHttpUrl.guest, "", "", "").enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                Code<AccountLogin> body = response.body();
                // Neither failure path here calls the listener; it is handed only to the guest
                // dialog on code 1.
                if (body == null) {
                    ToastUtils.showL(context, "获取游客账号失败");
                } else if (body.code == 1) {
                    DialogUtils.showGuestLoginView(context, body.data, listener);
                } else {
                    ToastUtils.showL(context, body.message);
                }
            }

            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable throwable) {
                // A network failure opens the exception dialog, titled UnKnown, with the exception
                // text.
                DialogUtils.showExceptionDialog(context, "UnKnown", throwable.toString(), null);
            }
        });
    }

    /**
     * The signature is built from the user name, uid and app id exactly as they are passed here.
     */
    private static Call<Code<AccountLogin>> call(String url, String user, String password, String uid) {
        return NetCon.HttpQuery().login(url, user, password, uid, KyzhSpDatas.APP_ID, RequestUtils.getTime(),
                RequestUtils.getHttpSing(user, uid, KyzhSpDatas.APP_ID));
    }

    private static void login(final Context context, String url, String user, String password, String uid,
                              final LoginListener listener) {
        call(url, user, password, uid).enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                Code<AccountLogin> body = response.body();
                if (body == null) {
                    ToastUtils.showL(context, "登录失败");
                    listener.login(false);
                } else if (body.code == 1) {
                    // TOKEN and PRE_TOKEN both take the new token; only PRE_TOKEN and UID are
                    // written to preferences below.
                    KyzhSpDatas.TOKEN = body.data.token;
                    KyzhSpDatas.PRE_TOKEN = body.data.token;
                    KyzhSpDatas.UID = body.data.login_uid;
                    // Only the value 1 counts as verified, and showVerify is set to the same
                    // state.
                    KyzhSpDatas.IDCARD_VERIFY = body.data.idcard_verify == 1;
                    KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                    SPUtils spUtils = new SPUtils(context);
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                    spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                    // The listener runs after the static fields and preferences are updated, so it
                    // can read them.
                    listener.login(true);
                } else {
                    ToastUtils.showL(context, body.message);
                    listener.login(false);
                }
            }

            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable throwable) {
                // A network failure shows the exception text itself as the toast.
                ToastUtils.showL(context, throwable.toString());
                listener.login(false);
            }
        });
    }
}
