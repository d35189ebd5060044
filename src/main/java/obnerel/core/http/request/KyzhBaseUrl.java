/*
 * Runs the two start-up queries, both through the appInit form. getUrl fetches app settings and
 * stores the guoji flag and the package name in KyzhSpDatas. upApp compares the server's newest
 * version with the installed versionCode. Both report through a listener on the thread NetCon
 * posts callbacks to. Both treat a missing body, a code other than 1, or a network failure as the
 * negative result.
 */
package obnerel.core.http.request;

import android.content.Context;
import android.content.pm.PackageManager;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.BooleanListener;
import obnerel.core.listener.InitListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe: 初始化与版本检查
 */
public class KyzhBaseUrl {

    /**
     * 新版本的下载链接
     */
    public static String loadsrc = "";

    public static void getUrl(final BooleanListener listener) {
        NetCon.HttpQuery().appInit(KyzhHttpUrl.init, KyzhSpDatas.APP_ID, KyzhSpDatas.VERSION, RequestUtils.getTime(),
                RequestUtils.getHttpSing(KyzhSpDatas.APP_ID)).enqueue(new Callback<Code<Map<String, String>>>() {
            @Override
            public void onResponse(Call<Code<Map<String, String>>> call, Response<Code<Map<String, String>>> response) {
                // The loading dialog is closed first on both success and failure, before the
                // listener runs.
                DialogUtils.dismissLoadingDialog();
                Code<Map<String, String>> body = response.body();
                if (body != null && body.code == 1 && body.data != null) {
                    // showGuoji is true only when the guoji value is exactly the string 1; a
                    // missing key gives false.
                    KyzhSpDatas.showGuoji = "1".equals(body.data.get("guoji"));
                    // A reply without a package key stores null here.
                    KyzhSpDatas.PACKGAE_NAME = body.data.get("package");
                    listener.result(true);
                } else {
                    listener.result(false);
                }
            }

            @Override
            public void onFailure(Call<Code<Map<String, String>>> call, Throwable throwable) {
                DialogUtils.dismissLoadingDialog();
                listener.result(false);
            }
        });
    }

    /**
     * 有新版本时 success,否则 error
     */
    public static void upApp(Context context, final InitListener listener) {
        // Stays 0 if the package lookup fails, and then any positive server version counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final int current = versionCode;
        // Same form as init, but the version field carries the installed versionCode instead of
        // KyzhSpDatas.VERSION.
        NetCon.HttpQuery().appInit(KyzhHttpUrl.version, KyzhSpDatas.APP_ID, "" + current, RequestUtils.getTime(),
                RequestUtils.getHttpSing(KyzhSpDatas.APP_ID)).enqueue(new Callback<Code<Map<String, String>>>() {
            @Override
            public void onResponse(Call<Code<Map<String, String>>> call, Response<Code<Map<String, String>>> response) {
                Code<Map<String, String>> body = response.body();
                // Stays 0 when the body is missing, is not successful, or its version is not an
                // integer. For example, with 3 installed, a server version of 5 reports success,
                // while a value of abc leaves 0 and reports error.
                int newest = 0;
                if (body != null && body.code == 1 && body.data != null) {
                    try {
                        newest = Integer.parseInt(body.data.get("version"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (newest > current) {
                    // The download link is kept in the static loadsrc for whoever handles success.
                    loadsrc = body.data.get("loadsrc");
                    listener.success();
                } else {
                    listener.error();
                }
            }

            @Override
            public void onFailure(Call<Code<Map<String, String>>> call, Throwable throwable) {
                // A network failure reads the same as having no new version.
                listener.error();
            }
        });
    }
}
