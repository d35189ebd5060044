/*
 * Defines the Retrofit interface for every form-encoded POST the SDK makes and builds a client for
 * it on demand. HttpQuery reads KyzhSpDatas.BASEURL on every call, so a changed base URL applies
 * to the next request. It also sends every callback through KyzhLib.sHandler. Callers pick the
 * action by passing a KyzhHttpUrl path as the url argument, and Gson parses the reply into a Code
 * or Codes wrapper.
 */
package obnerel.core.http;

import android.content.Context;
import android.provider.Settings;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.BallInfo;
import obnerel.core.beans.Code;
import obnerel.core.beans.Codes;
import obnerel.core.beans.PhoneCode;
import obnerel.core.init.KyzhLib;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Describe: 网络请求,回调在主线程
 */
public class NetCon {

    public interface Api {
        @FormUrlEncoded
        @POST
        Call<Code<String>> sendSms(@Url String url, @Field("phone") String phone, @Field("c_num") String cNum,
                                   @Field("time") String time, @Field("type") int type, @Field("sign") String sign);

        @FormUrlEncoded
        @POST
        Call<Codes<PhoneCode>> getCountryNum(@Url String url, @Field("token") String token);

        @FormUrlEncoded
        @POST
        Call<Code<String>> stringResult(@Url String url, @Field("value") String value);

        /**
         * Also used for the version check, which sends the installed versionCode in the version
         * field.
         */
        @FormUrlEncoded
        @POST
        Call<Code<Map<String, String>>> appInit(@Url String url, @Field("appid") String appid, @Field("version") String version,
                                                @Field("time") String time, @Field("sign") String sign);

        /**
         * Shared by account, box and guest login. Fields that a flow does not use are sent as
         * empty strings.
         */
        @FormUrlEncoded
        @POST
        Call<Code<AccountLogin>> login(@Url String url, @Field("user_name") String userName, @Field("passwd") String passwd,
                                       @Field("uid") String uid, @Field("appid") String appid, @Field("time") String time,
                                       @Field("sign") String sign);

        /**
         * Also used for logoff, which likewise sends only the token.
         */
        @FormUrlEncoded
        @POST
        Call<Code<String>> userInfo(@Url String url, @Field("token") String token);

        @FormUrlEncoded
        @POST
        Call<Code<BallInfo>> ballInfo(@Url String url, @Field("token") String token);

        /**
         * Shared by bind and unbind phone, which differ only in the url passed.
         */
        @FormUrlEncoded
        @POST
        Call<Code<String>> phone(@Url String url, @Field("token") String token, @Field("phone") String phone,
                                 @Field("code") String code, @Field("sessionid") String sessionId);

        @FormUrlEncoded
        @POST
        Call<Code<String>> verify(@Url String url, @Field("token") String token, @Field("name") String name,
                                  @Field("idcard") String idcard);

        @FormUrlEncoded
        @POST
        Call<Code<String>> role(@Url String url, @Field("uid") String uid, @Field("role_name") String roleName,
                                @Field("character_id") String characterId, @Field("level") String level,
                                @Field("power") String power, @Field("server_id") String serverId,
                                @Field("server_name") String serverName, @Field("appid") String appid);

        @FormUrlEncoded
        @POST
        Call<Code<String>> pay(@Url String url, @Field("uid") String uid, @Field("appid") String appid,
                               @Field("orderid") String orderid, @Field("server") String server, @Field("money") String money,
                               @Field("extinfo") String extinfo, @Field("charid") String charid, @Field("time") String time,
                               @Field("sign") String sign);
    }

    /**
     * 服务器地址,以 / 结尾
     */
    public static String baseUrl() {
        // Appends a slash only when it is missing, because Retrofit rejects a base URL without a
        // trailing slash. For example, a base ending in /api becomes /api/.
        return KyzhSpDatas.BASEURL.endsWith("/") ? KyzhSpDatas.BASEURL : KyzhSpDatas.BASEURL + "/";
    }

    public static Api HttpQuery() {
        // A new Retrofit instance and proxy are built on every call and nothing is cached.
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> KyzhLib.sHandler.post(command))
                .build()
                .create(Api.class);
    }

    /**
     * 设备号
     */
    public static String getUPID(Context context) {
        // Reads the system ANDROID_ID for this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
