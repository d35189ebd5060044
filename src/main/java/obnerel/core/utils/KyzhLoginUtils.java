/*
 * Runs login through an external companion app and turns its result into an SDK login. loginByApp
 * launches the companion's AuthActivity for result with request code 941. The host's
 * onActivityResult must pass its arguments to getLoginByAppUid, which logs in with the returned
 * uid and then either shows identity verification or reports to KyzhLib.accountListener and
 * finishes the activity.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.LoginListener;

public class KyzhLoginUtils {

    public static void loginByApp(final Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(KyzhSpDatas.PACKGAE_NAME, "com.kyzh.core.activities.AuthActivity");
        // If no activity resolves for that component, the error dialog with code 0x000002 is shown
        // instead of launching.
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            DialogUtils.showExceptionDialog(activity, "请安装游戏盒子App或者将App更新到最新版", "0x000002", null);
        } else {
            activity.startActivityForResult(intent, 941);
        }
    }

    public static void getLoginByAppUid(final Activity context, int requestCode, int resultCode, Intent data, final AccountListener listener) {
        // Any other request code, or any result other than 100, is ignored without a callback.
        if (requestCode == 941 && resultCode == 100) {
            String uid = data.getStringExtra("uid");
            LoginRequest.appLogin(context, uid, new LoginListener() {
                @Override
                public void login(Boolean login) {
                    if (login) {
                        if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                            // An unverified account goes to showVerify, which reports the outcome
                            // and finishes the activity itself after successful verification.
                            if (!KyzhSpDatas.IDCARD_VERIFY) {
                                DialogUtils.showVerify(context);
                            } else {
                                if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                    KyzhLib.accountListener.error("登录失败");
                                } else {
                                    KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                }
                                context.finish();
                            }
                        } else {
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            context.finish();
                        }
                    } else {
                        // A failed login goes to the caller's listener rather than
                        // KyzhLib.accountListener, and the activity is left open.
                        listener.error("登录失败");
                    }
                }
            });
        }
    }
}
