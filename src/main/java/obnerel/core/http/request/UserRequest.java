/*
 * Wraps the account calls made after login, each reading the token, uid or app id from KyzhSpDatas
 * at call time. Results come back in three styles. getUserInfo, pushRoleInfo and pay give their
 * listener either success or an error message. getBallInfo calls its listener only on success and
 * shows a toast otherwise. Bind, unbind, verify and logoff go through send, which shows a loading
 * dialog, calls notice only on code 1, and otherwise shows a toast or an exception dialog. A
 * missing body, a code other than 1 and a network error all end on the failure side.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.beans.Code;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.PayListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe: 用户相关请求
 */
public class UserRequest {

    /**
     * Receives only a successful reply's data; failures never reach it.
     */
    public interface BallInfoListener {
        void success(BallInfo info);
    }

    /**
     * Describe: 用 token 换 uid
     */
    public static void getUserInfo(final UserInfoListener listener) {
        // Sends whatever TOKEN holds at this moment.
        NetCon.HttpQuery().userInfo(KyzhHttpUrl.userInfo, KyzhSpDatas.TOKEN).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                Code<String> body = response.body();
                if (body != null && body.code == 1) {
                    // A successful lookup also replaces the stored UID, which pay later reads.
                    KyzhSpDatas.UID = body.data;
                    listener.success(body.data);
                } else {
                    // A missing body gets a fixed message; a server error passes on the server's
                    // own message.
                    listener.error(body == null ? "获取用户信息失败" : body.message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable throwable) {
                listener.error(throwable.toString());
            }
        });
    }

    public static void pushRoleInfo(String uid, String role_name, String character_id, String level, String power,
                                    String server_id, String server_name, final GuestLoginListener listener) {
        // Unlike the other calls here, it sends no token and no signature; the app id is its only
        // value from KyzhSpDatas.
        NetCon.HttpQuery().role(KyzhHttpUrl.role, uid, role_name, character_id, level, power, server_id, server_name,
                KyzhSpDatas.APP_ID).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                Code<String> body = response.body();
                if (body != null && body.code == 1) {
                    listener.success();
                } else {
                    listener.error(body == null ? "上传失败" : body.message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable throwable) {
                listener.error(throwable.toString());
            }
        });
    }

    /**
     * Describe: 个人中心的账号信息
     */
    public static void getBallInfo(final Activity context, String token, final BallInfoListener listener) {
        // Uses the token passed in rather than KyzhSpDatas.TOKEN.
        NetCon.HttpQuery().ballInfo(KyzhHttpUrl.ballInfo, token).enqueue(new Callback<Code<BallInfo>>() {
            @Override
            public void onResponse(Call<Code<BallInfo>> call, Response<Code<BallInfo>> response) {
                Code<BallInfo> body = response.body();
                if (body == null) {
                    ToastUtils.showL(context, "获取账号信息失败");
                } else if (body.code == 1) {
                    listener.success(body.data);
                } else {
                    ToastUtils.showL(context, body.message);
                }
            }

            @Override
            public void onFailure(Call<Code<BallInfo>> call, Throwable throwable) {
                ToastUtils.showL(context, throwable.toString());
            }
        });
    }

    public static void bindPhone(Activity context, String phone, String code, String sessionId, EmptyListener listener) {
        // Bind and unbind differ only in the path; both send the current token, the phone, the
        // code and the session id.
        send(context, NetCon.HttpQuery().phone(KyzhHttpUrl.bindPhone, KyzhSpDatas.TOKEN, phone, code, sessionId), listener);
    }

    public static void unbindPhone(Activity context, String phone, String code, String sessionId, EmptyListener listener) {
        send(context, NetCon.HttpQuery().phone(KyzhHttpUrl.unbindPhone, KyzhSpDatas.TOKEN, phone, code, sessionId), listener);
    }

    /**
     * Describe: 实名认证,先检查姓名和身份证号的格式
     */
    public static void verify(Activity context, String name, String idNumber, EmptyListener listener) {
        // The checks run in order and stop at the first failure. A failure only shows a toast,
        // with no request sent and no listener called.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showL(context, "请输入真实姓名");
        } else if (!idNumber.matches("\\d{17}[\\dXx]")) {
            ToastUtils.showL(context, "请输入正确的身份证号");
        } else {
            send(context, NetCon.HttpQuery().verify(KyzhHttpUrl.verify, KyzhSpDatas.TOKEN, name, idNumber), listener);
        }
    }

    /**
     * Describe: 注销账号
     */
    public static void logoff(Activity context, EmptyListener listener) {
        // Logoff reuses the token-only userInfo form, sent to the logoff path.
        send(context, NetCon.HttpQuery().userInfo(KyzhHttpUrl.logoff, KyzhSpDatas.TOKEN), listener);
    }

    public static void pay(final Activity context, String orderid, String server, String money, String extinfo,
                           String charid, final PayListener listener) {
        // The loading dialog stays up for the whole request and is closed on both outcomes.
        DialogUtils.loadingStart(context, "正在支付,请稍候......");
        // The sign is the MD5 of orderid, UID, APP_ID, money and PAY_PEY joined with no
        // separators. For example, o1, u2, a3, 6 and k give the MD5 of o1u2a36k. Server, extinfo
        // and charid are sent but are not part of it.
        NetCon.HttpQuery().pay(KyzhHttpUrl.pay, KyzhSpDatas.UID, KyzhSpDatas.APP_ID, orderid, server, money, extinfo,
                charid, RequestUtils.getTime(),
                RequestUtils.md5(orderid + KyzhSpDatas.UID + KyzhSpDatas.APP_ID + money + KyzhSpDatas.PAY_PEY))
                .enqueue(new Callback<Code<String>>() {
                    @Override
                    public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                        DialogUtils.dismissLoadingDialog();
                        Code<String> body = response.body();
                        if (body != null && body.code == 1) {
                            listener.success();
                        } else {
                            listener.error(body == null ? "支付失败" : body.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Code<String>> call, Throwable throwable) {
                        DialogUtils.dismissLoadingDialog();
                        listener.error(throwable.toString());
                    }
                });
    }

    /**
     * Shared tail for the form-style calls. The loading dialog is shown before enqueueing and
     * closed first on either outcome.
     */
    private static void send(final Activity context, Call<Code<String>> request, final EmptyListener listener) {
        DialogUtils.loadingStart(context, "正在提交,请稍候......");
        request.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "提交失败");
                } else if (response.body().code == 1) {
                    // notice carries no data, and only a reply with code 1 reaches it.
                    listener.notice();
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable throwable) {
                DialogUtils.dismissLoadingDialog();
                // A network failure opens the exception dialog, titled UnKnown, with the exception
                // text; the listener is not called.
                DialogUtils.showExceptionDialog(context, "UnKnown", throwable.toString(), null);
            }
        });
    }
}
