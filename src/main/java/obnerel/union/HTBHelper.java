/*
 * Sends a channel login and a channel order to the union server and reports each outcome to an
 * HTListener as a result map plus a success flag. Both requests follow the same path: build a
 * parameter map, add time, appid and sign, serialize it with Gson and AES-encrypt it with
 * RequestUtils.aesEcb, then decrypt the reply with aesEcbDecode. Login goes through BHttp.post.
 * The order goes through the Retrofit call from NetCon. A successful login writes the token and
 * uid into static KyzhSpDatas fields and into SPUtils. orderParamsFilter later reads that
 * KyzhSpDatas.UID, so orders depend on a prior login.
 */
package obnerel.union;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import obnerel.HTListener;
import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.http.NetCon;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ValueUtils;
import obnerel.union.http.BHttp;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTBHelper {

    private static final String TAG = HTBHelper.class.getSimpleName();
    /**
     * Query strings for the two endpoints. The login one is appended to KyzhSpDatas.BASEURL, while
     * the order one is passed as is to NetCon's stringResult.
     */
    private static final String unionLogin = "?ct=union&ac=login";
    private static final String unionOrder = "?ct=union&ac=order";

    /**
     * Calls onFinish with uid, token and ext on success, or with an empty map and false on any
     * failure; the result arrives asynchronously from BHttp.
     */
    public static void channelLogin(Map<String, String> params, final HTListener chLoginListener) {
        HashMap<String, String> parm = new HashMap<>();
        // Works on a copy, so the caller's map is not modified by the added keys.
        parm.putAll(params);
        parm.put("pkgid", CHParams.getParams("hd_pkgid"));
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(HTSession.application));
        // The sign is computed only from pkgid and appid, not from time or the caller's
        // parameters.
        parm.put("sign", RequestUtils.getHttpSing(parm.get("pkgid"), ValueUtils.getAppid(HTSession.application)));
        String encrypted = RequestUtils.aesEcb(new Gson().toJson(parm));
        Log.e(TAG, "渠道登陆验证请求");
        Map<String, String> map = new HashMap<>();
        // The whole encrypted JSON travels as the single form field "value".
        map.put("value", encrypted);
        BHttp.post(KyzhSpDatas.BASEURL + unionLogin, map, false, new BHttp.HttpListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                try {
                    // An errorCode other than "1" is a request-level failure. A null errorCode
                    // throws here and is reported as failure by the catch below.
                    if (!errorCode.equals("1")) {
                        Log.e(TAG, "800-3渠道登录失败:" + map.toString());
                        chLoginListener.onFinish(new HashMap<String, String>(), false);
                    } else {
                        // A successful reply holds a JSONObject under "data", with its own "code"
                        // field and an encrypted "data" string that is decrypted next.
                        JSONObject jo = (JSONObject) map.get("data");
                        Log.e(TAG, "渠道登陆验证请求结束：" + errorCode + " -- " + jo.toString());
                        if (jo.optString("code").equals("1")) {
                            // Missing fields in the decrypted JSON come back from optString as
                            // empty strings rather than throwing.
                            String data = RequestUtils.aesEcbDecode(jo.optString("data"));
                            JSONObject jsonObject = new JSONObject(data);
                            String token = jsonObject.optString("token");
                            String login_uid = jsonObject.optString("login_uid");
                            String idcard_verify = jsonObject.optString("idcard_verify");
                            String ext = jsonObject.optString("ext");
                            // TOKEN and PRE_TOKEN get the same value, but only PRE_TOKEN and UID
                            // are persisted to SPUtils below, so TOKEN lives only in memory.
                            KyzhSpDatas.TOKEN = token;
                            KyzhSpDatas.PRE_TOKEN = token;
                            SPUtils spUtils = new SPUtils(HTSession.application);
                            KyzhSpDatas.UID = login_uid;
                            // Only the exact string "1" enables ID-card verification; a missing or
                            // any other value disables it, and showVerify mirrors the result.
                            if (idcard_verify.equals("1")) {
                                KyzhSpDatas.IDCARD_VERIFY = true;
                            } else {
                                KyzhSpDatas.IDCARD_VERIFY = false;
                            }
                            KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;

                            spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                            spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);

                            Map<String, String> callBackData = new HashMap<>();
                            callBackData.put("uid", KyzhSpDatas.UID);
                            callBackData.put("token", KyzhSpDatas.TOKEN);
                            callBackData.put("ext", ext);

                            chLoginListener.onFinish(callBackData, true);
                        } else {
                            Log.e(TAG, "800-5渠道登录失败:" + jo.toString());
                            chLoginListener.onFinish(new HashMap<String, String>(), false);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "800-6渠道登录失败:" + e.toString());
                    chLoginListener.onFinish(new HashMap<String, String>(), false);
                }
            }
        });
    }

    public static void uploadLog(String text) {
    }

    public static void chOrder(Map<String, String> params, String pkgid, final HTListener chOrderListener) {
        // orderParamsFilter keeps only the keys it knows. Setting appid here overwrites the
        // KyzhSpDatas.APP_ID value it put, replacing it with ValueUtils.getAppid.
        Map<String, String> parm = orderParamsFilter(params);
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(HTSession.application));
        parm.put("sign", RequestUtils.getHttpSing(parm.get("pkgid"), ValueUtils.getAppid(HTSession.application)));
        String encrypted = RequestUtils.aesEcb(new Gson().toJson(parm));
        // The call is enqueued, so the listener is invoked later from Retrofit's callback, not
        // inside chOrder.
        NetCon.HttpQuery().stringResult(unionOrder, encrypted).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // The payload is decrypted only when a body exists, so the null-body branch always
                // logs null.
                String data = response.body() == null ? null : RequestUtils.aesEcbDecode(response.body().data);
                if (response.body() == null) {
                    Log.e(TAG, "800-1渠道下单失败:" + data);
                    HTBLog.toast("pay-800-1");
                    chOrderListener.onFinish(new HashMap<String, String>(), false);
                } else {
                    // Server code 1 counts as success only if the decrypted JSON also has a
                    // non-empty oid. Any other code goes to the 800-2 failure branch.
                    if (response.body().code == 1) {
                        Log.e(TAG, "渠道下单成功:" + data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String oid = jsonObject.optString("oid");
                            if (TextUtils.isEmpty(oid)) {
                                Log.e(TAG, "pay-800-9渠道下单失败，订单id是空的");
                                HTBLog.toast("pay-800-9");
                                chOrderListener.onFinish(new HashMap<String, String>(), false);
                            } else {
                                // open_id and notify_url fall back to empty strings, so the
                                // success map always holds all three keys.
                                String open_id = jsonObject.optString("open_id", "");
                                String notify_url = jsonObject.optString("notify_url", "");
                                Map<String, String> map = new HashMap<>();
                                map.put("oid", oid);
                                map.put("open_id", open_id);
                                map.put("notify_url", notify_url);
                                chOrderListener.onFinish(map, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HTBLog.toast("pay-800-4");
                            Log.e(TAG, "800-4渠道下单失败:" + e.toString());
                            chOrderListener.onFinish(new HashMap<String, String>(), false);
                        }
                    } else {
                        Log.e(TAG, "800-2渠道下单失败:" + data);
                        HTBLog.toast("pay-800-2");
                        chOrderListener.onFinish(new HashMap<String, String>(), false);
                    }

                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                Log.e(TAG, "800-3渠道下单失败:" + t.toString());
                HTBLog.toast("pay-800-3");
                chOrderListener.onFinish(new HashMap<String, String>(), false);
            }
        });

    }

    /**
     * Renames the caller's camelCase keys to the server's names, for example money becomes amount,
     * roleId becomes charid and ext becomes extinfo. It fills uid, appid and pkgid from global
     * state.
     */
    private static Map<String, String> orderParamsFilter(Map<String, String> payParams) {
        String cpOrderId = payParams.get("cpOrderId");
        String money = payParams.get("money");
        String buyCount = payParams.get("buyCount");
        String productId = payParams.get("productId");
        String productName = payParams.get("productName");
        String productDes = payParams.get("productDes");
        String roleId = payParams.get("roleId");
        String roleLevel = payParams.get("roleLevel");
        String roleName = payParams.get("roleName");
        String serverId = payParams.get("serverId");
        String serverName = payParams.get("serverName");
        String ext = payParams.get("ext");

        Map<String, String> resMap = new HashMap<>();
        // Plain string concatenation: with UID "u1", APP_ID "a", serverId "s9" and money "6", the
        // MD5 input is "u1as96". A null part is concatenated as the text "null".
        String sign = RequestUtils.md5(KyzhSpDatas.UID + KyzhSpDatas.APP_ID + serverId + money);
        resMap.put("pkgid", CHParams.getParams("hd_pkgid"));
        resMap.put("uid", KyzhSpDatas.UID);
        resMap.put("appid", KyzhSpDatas.APP_ID);
        resMap.put("cporderid", cpOrderId);
        resMap.put("serverid", serverId);
        resMap.put("charid", roleId);
        resMap.put("extinfo", ext);
        resMap.put("amount", money);
        resMap.put("imei", NetCon.getUPID(HTSession.application));
        resMap.put("paycanal", "android");
        resMap.put("sdk", "2.0");
        resMap.put("pay_sign", sign);
        return resMap;
    }

    /**
     * Reads the app's display label from PackageManager for this context's own package.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

}
