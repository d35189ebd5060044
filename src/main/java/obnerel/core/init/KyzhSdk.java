/*
 * Application-level setup that marks the SDK as app-initialized, keeps the Application for later
 * toasts, initializes both CHParams classes and reads channel and author values from the manifest
 * through ManifestUtil.
 */
package obnerel.core.init;

import android.app.Activity;
import android.app.Application;

import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.utils.CHParams;
import obnerel.core.utils.LogUtil;
import obnerel.core.utils.ManifestUtil;

import java.util.ArrayList;

/**
 * Describe: 初始化框架
 */
public class KyzhSdk {

    private static final String TAG = "KyzhSdk";

    public static Application Kyzhcontext;

    public static ArrayList<Activity> activitys = new ArrayList<>();
    public static ArrayList<Activity> finishActivitys = new ArrayList<>();


    public static void init(Application con) {
        // HASAPPINIT is set first; hasPermission in KyzhLib rejects every gated call until it is
        // true.
        KyzhSpDatas.HASAPPINIT=true;
        Kyzhcontext = con;
        CHParams.init();
        HTSession.application = con;
        obnerel.union.CHParams.init();
        KyzhSpDatas.CHANNEL_ID = ManifestUtil.getChannel(Kyzhcontext);
        LogUtil.e(TAG,":KyzhSdk"+con);
        KyzhSpDatas.AUTHOR = ManifestUtil.getAuthor(Kyzhcontext);
        LogUtil.e(TAG,"AUTHOR:"+KyzhSpDatas.AUTHOR);
    }

}
