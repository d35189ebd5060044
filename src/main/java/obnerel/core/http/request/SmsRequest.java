/*
 * Sends SMS verification codes and fetches the list of dialing codes, each through an asynchronous
 * Retrofit call on the NetCon query client whose callbacks close the loading dialog and turn the
 * server's code field into a toast or a listener call.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.beans.Codes;
import obnerel.core.beans.PhoneCode;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.CountryNumListener;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe: 发验证码
 */
public class SmsRequest {

    /**
     * Values passed as the type argument of sendSms; several share a value, so REGISTER and BIND
     * both send 1, while FIND_PASSWORD, CHANGE_PASSWORD, UNBIND and LOGIN all send 2.
     */
    public static int REGISTER = 1;//注册
    public static int FIND_PASSWORD = 2;//找回密码
    public static int BIND = 1;//绑定手机
    public static int CHANGE_PASSWORD = 2;//修改密码
    public static int UNBIND = 2;//解绑手机
    public static int LOGIN = 2;//登录
    public static int LOGIN_BY_PHONE = 3;//手机登录

    /**
     * Describe: 发送短信验证码
     *
     * @param type (1注册和绑定手机 2登录、修改密码、找回密码和解绑手机 3手机登录)
     */
    public static void sendSms(Activity context, String cellphone,
                               String c_num, final int type, final StringListener listener) {
        // An empty or null number stops here with a toast; no request is made and the listener is
        // not called.
        if (TextUtils.isEmpty(cellphone)) {
            ToastUtils.showL(context, "请输入手机号");
            return;
        } else {
            DialogUtils.loadingStart(context, "正在发送短信,请稍候......");
            // Normalizes the country code: every plus sign is removed, so "+852" becomes "852",
            // and an empty or null value falls back to "86".
            if (!TextUtils.isEmpty(c_num)) {
                if (c_num.contains("+")) {
                    c_num = c_num.replace("+", "");
                }
            } else {
                c_num = "86";
            }
            String time = RequestUtils.getTime();
            // The signature is the MD5 of the number, the type and the same timestamp sent as a
            // parameter, joined with a fixed key string; for type 1 the digit 1 sits directly
            // after the number.
            NetCon.HttpQuery().sendSms(KyzhHttpUrl.sendSms, cellphone, c_num, time, type,
                    RequestUtils.md5(cellphone + type + time + "YOUR_SMS_SIGN_KEY"))
                    .enqueue(new Callback<Code<String>>() {
                        @Override
                        public void onResponse(Call<Code<String>> call,
                                               Response<Code<String>> response) {
                            DialogUtils.dismissLoadingDialog();
                            // A null body yields a generic failure toast; only code 1 reaches
                            // listener.token, and any other code shows the server's message
                            // without calling the listener.
                            if (response.body() == null) {
                                ToastUtils.showL(context, "发送失败");
                            } else if (response.body().code == 1) {
                                ToastUtils.showL(context, "发送成功");
                                listener.token(response.body().data);
                            } else {
                                ToastUtils.showL(context, response.body().message);
                            }
                        }

                        @Override
                        public void onFailure(Call<Code<String>> call, Throwable throwable) {
                            // Transport failures show the throwable's text in an exception dialog
                            // and leave the listener uncalled.
                            DialogUtils.dismissLoadingDialog();
                            DialogUtils.showExceptionDialog(context, "UnKnown", throwable.toString(), null);
                        }
                    });
        }
    }

    /**
     * Describe: 获取手机区号
     */
    public static void getPhoneCode(final Activity context, final CountryNumListener listener) {
        NetCon.HttpQuery().getCountryNum(KyzhHttpUrl.country_num, KyzhSpDatas.TOKEN).enqueue(
                new Callback<Codes<PhoneCode>>() {

                    @Override
                    public void onResponse(Call<Codes<PhoneCode>> call, Response<Codes<PhoneCode>> response) {
                        // Unlike sendSms, a null body is reported to the listener as null data,
                        // while a non-1 code or a transport failure only shows a message and never
                        // calls the listener.
                        DialogUtils.dismissLoadingDialog();
                        if (response.body() == null) {
                            listener.getNumData(null);
                        } else if (response.body().code == 1) {
                            listener.getNumData(response.body().data);
                        } else {
                            ToastUtils.showL(context, response.body().message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Codes<PhoneCode>> call, Throwable throwable) {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showExceptionDialog(context, "UnKnown", throwable.toString(), null);

                    }
                }
        );
    }

}
