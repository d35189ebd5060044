/*
 * Static entry points a game calls for initialization, login, payment, role reporting, floating
 * windows and logout, sharing state through static fields here and in KyzhSpDatas. KyzhSdk.init
 * must run first to set HASAPPINIT, then init here sets HASINIT once server setup ends, and
 * hasPermission checks both before login, payment or role upload proceed. Init chains a base-URL
 * lookup, an optional agreement dialog and an update check, and reports its result only when the
 * update check calls error. Login and payment listeners are kept in static fields when those flows
 * start.
 */
package obnerel.core.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.BooleanListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.InitListener;
import obnerel.core.listener.LogoutListener;
import obnerel.core.listener.PayListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.ui.usercenter.ball.KyzhBallActivity;
import obnerel.core.ui.usercenter.pay.KyzhPayActivity;
import obnerel.core.utils.CHParams;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.LogUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;

public class KyzhLib {

    /**
     * Replaced by startLogin with a wrapper around the caller's listener.
     */
    public static  AccountListener accountListener;
    /**
     * Host activity stored by init; startLogin and the init callbacks use it instead of a
     * parameter.
     */
    public static Activity context;
    public static LogoutListener logoutListener;
    public static GuestLoginListener logofflistener;
    /**
     * Set by startPay before the payment screen opens and read back through getPayListener; it
     * holds only the most recent caller's listener.
     */
    private static PayListener payListener;
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads the app id and the login and pay keys from CHParams, then runs the full init with both
     * the loading dialog and the agreement step enabled.
     */
    public static void init(Activity con, final InitListener listener) {
        String appid = CHParams.getParams("htb_appid");
        String loginkey = CHParams.getParams("htb_loginkey");
        String paykey = CHParams.getParams("htb_paykey");
        init(con, appid, loginkey, paykey, true, true, listener);
    }


    @Deprecated
    public static void init(Activity con, String appid, String loginkey, String paykey,
                            final Boolean showInitDialog, final Boolean showPack, final InitListener listener) {
        context = con;
        KyzhSpDatas.APP_ID = appid;
        int orientation = context.getRequestedOrientation();
        LogUtil.e("init", "方向" + orientation);
        KyzhSpDatas.LOGIN_KEY = loginkey;
        KyzhSpDatas.PAY_PEY = paykey;
        // Preferences are read later, inside the URL callback, to decide whether the agreement
        // dialog is still needed.
        final SPUtils spUtils = new SPUtils(context);
        if (context != null) {
            if (showInitDialog) {
                DialogUtils.loadingStart(context, "正在初始化,请稍后......");
            }
            // The flag from the base-URL lookup is captured as login and decides success or error
            // only after the update check finishes.
            KyzhBaseUrl.getUrl(new BooleanListener() {
                @Override
                public void result(final Boolean login) {
                    // The agreement dialog is skipped when showPack is false or the stored
                    // first-show flag is already true; otherwise upApp runs only after the
                    // dialog's notice callback.
                    if (!showPack || spUtils.getBoolean(SPUtils.KYZH_FIRSTSHOW, false)) {
                        KyzhBaseUrl.upApp(context, new InitListener() {
                            @Override
                            public void success() {
                                // When upApp reports success the update dialog is shown and
                                // neither success nor error reaches the caller's listener.
                                DialogUtils.showUpApp(context);
                            }

                            @Override
                            public void error() {
                                if (login) {
                                    LogUtil.e("init", "初始化成功");
                                    // This is where HASINIT becomes true, which lets hasPermission
                                    // pass; it is set before listener.success so calls made from
                                    // that callback are allowed.
                                    KyzhSpDatas.HASINIT = true;
                                    listener.success();
                                } else {
                                    LogUtil.e("init", "初始化失败");
                                    listener.error();
                                }
                            }
                        });
                    } else {
                        DialogUtils.showPactDialog(context, new EmptyListener() {
                            @Override
                            public void notice() {
                                KyzhBaseUrl.upApp(context, new InitListener() {
                                    @Override
                                    public void success() {
                                        DialogUtils.showUpApp(context);

                                    }

                                    @Override
                                    public void error() {
                                        if (login) {
                                            LogUtil.e("init", "初始化成功");
                                            KyzhSpDatas.HASINIT = true;
                                            listener.success();
                                        } else {
                                            LogUtil.e("init", "初始化失败");
                                            listener.error();
                                        }

                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            LogUtil.e("init", "初始化失败");
            listener.error();
        }
    }



    /**
     * 上传角色日志
     */
    public static void pushRoleInfo(final String role_name, final String character_id, final String level, final String power, final String server_id, final String server_name, final GuestLoginListener listener) {
        // Without permission only a toast appears and the listener is never called; otherwise the
        // uid is resolved through getUserInfo before the upload.
        if (KyzhLib.hasPermission()) {
            LogUtil.e("pushRoleInfo", "开始上传角色日志");

            LogUtil.e("pushRoleInfo", "roleName  : " + role_name);
            LogUtil.e("pushRoleInfo", "charId    : " + character_id);
            LogUtil.e("pushRoleInfo", "level     : " + level);
            LogUtil.e("pushRoleInfo", "power     : " + power);
            LogUtil.e("pushRoleInfo", "serverId  : " + server_id);
            LogUtil.e("pushRoleInfo", "serverName: " + server_name);

            getUserInfo(new UserInfoListener() {
                @Override
                public void success(String uid) {
                    LogUtil.e("pushRoleInfo", "开始上传");
                    UserRequest.pushRoleInfo(uid, role_name, character_id, level, power, server_id, server_name, listener);
                }

                @Override
                public void error(String error) {
                    LogUtil.e("pushRoleInfo", "上传日志用户信息uid获取失败");
                    listener.error(error);
                }
            });
        }
    }

    /**
     * 当前是否初始化
     */
    public static Boolean hasPermission() {
        // App-level init from KyzhSdk is checked before this class's init, so a missing
        // KyzhSdk.init gives the access-error toast even while init is pending. Toasts use the
        // Application context kept by KyzhSdk.
        if (!KyzhSpDatas.HASAPPINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, " 游戏接入异常 ，初始化失败");
            return false;
        } else if (!KyzhSpDatas.HASINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, "正在初始化请等待");
            return false;
        }
        return true;
    }


    /**
     * 账号注销监听
     */
    public static void LogoffAmount(GuestLoginListener listener) {
        // Only stores the listener; nothing in this class calls it.
        logofflistener = listener;
    }

    /**
     * 开启浮窗
     */

    public static void openFloatingView(final Activity con) {
        LogUtil.e("弹窗测试","手动开启开启悬浮球");
        // The click handler is registered before the window opens, and each click starts the ball
        // screen from the activity passed here.
        FloatUtils.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("弹窗测试","手动开启开启悬浮球2");
                con.startActivity(new Intent(con,KyzhBallActivity.class) );

            }
        });
        FloatUtils.openFloatWindow(con);
    }

    /**
     * 隐藏浮窗
     */
    public static void closeFloatingView(Activity con) {
        LogUtil.e("弹窗测试","隐藏浮窗");
        FloatUtils.closeFloatWindow();
    }

    /**
     * 设置登出监听
     */
    public static void setChangeAmountListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public static void startLogin(final AccountListener listener) {
        if (KyzhLib.hasPermission()) {
            LogUtil.e("startLogin", "开启登录");
            // The wrapper creates the floating window on the init-time context before forwarding
            // success; errors pass straight through.
            accountListener = new AccountListener() {
                @Override
                public void success(String token, String uid) {
                    FloatWinManager.getInstance().createFloatWin(KyzhLib.context);
                    listener.success(token, uid);
                }

                @Override
                public void error(String error) {
                    listener.error(error);
                }
            };
            // Launched from the static context set by init, so init must have run, and succeeded,
            // for hasPermission to let this line be reached.
            context.startActivity(new Intent(context, KyzhLoginActivity.class));

        }
    }

    /**
     * 获取登录状态
     */
    public static void getLoginStatus(AccountListener listener) {
        String token = KyzhSpDatas.TOKEN;
        String uid = KyzhSpDatas.UID;
        // Only the token is checked, so success may carry an empty uid.
        if (TextUtils.isEmpty(token)) {
            listener.error("token为空,请重新登录");
        } else {
            listener.success(token, uid);
        }
    }

    /**
     * 将token换成uid
     */

    public static void getUserInfo(final UserInfoListener listener) {
        LogUtil.e("getUserInfo", "getUserInfo");
        // A server lookup happens only when UID is non-null and empty, as after logOut; a
        // non-empty UID is returned directly, and a null UID is also passed straight to success as
        // null.
        if (KyzhSpDatas.UID != null && KyzhSpDatas.UID.isEmpty()) {

            UserRequest.getUserInfo(listener);
        } else {
            listener.success(KyzhSpDatas.UID);
        }
    }

    public static PayListener getPayListener() {
        return payListener;
    }

    public static void startPay(Activity context, final String orderid, String server, String money, final String charid, String extinfo, final PayListener listener) {
        LogUtil.e("startPay", "getUserInfo");
        // Without permission the call ends after logging and the listener is not notified.
        if (!KyzhLib.hasPermission()) {
            LogUtil.e("startPay", "getUserInfo1");
        } else {
            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                listener.error("您暂未登录,请先登录");
                return;
            } else {
                LogUtil.e("startPay", "orderid: " + orderid);
                LogUtil.e("startPay", "server : " + server);
                LogUtil.e("startPay", "money  : " + money);
                LogUtil.e("startPay", "extinfo: " + extinfo);
                LogUtil.e("startPay", "charid : " + charid);
                LogUtil.e("startPay", "开始支付");
                // Stored before the activity starts; the order details travel as string extras
                // under the keys orderid, server, money, extinfo and charid.
                payListener = listener;

                Intent intent = new Intent(context, KyzhPayActivity.class);
                intent.putExtra("orderid", orderid);
                intent.putExtra("server", server);
                intent.putExtra("money", money);
                intent.putExtra("extinfo", extinfo);
                intent.putExtra("charid", charid);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 注销方法
     */
    public static void logOut(LogoutListener listener) {
        // Token, uid and pre-token are set to empty strings rather than null, so getLoginStatus
        // then reports an error and getUserInfo goes back to the server. Both floating-window
        // implementations are closed, and the listener passed here, not the stored logoutListener,
        // is called.
        KyzhSpDatas.TOKEN = "";
        KyzhSpDatas.UID = "";
        KyzhSpDatas.PRE_TOKEN = "";
        FloatUtils.closeFloatWindow();
        FloatWinManager.getInstance().hideFloatWin();
        listener.success();
    }
}
