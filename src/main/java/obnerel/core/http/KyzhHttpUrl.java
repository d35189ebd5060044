/*
 * Holds the query strings that select each server action. NetCon passes one as the @Url of a call,
 * and Retrofit resolves it against the base URL. For example, a base ending in /api/ plus login
 * gives /api/?ct=user&ac=login. Every action here shares one path and differs only in its ct and
 * ac parameters.
 */
package obnerel.core.http;

/**
 * Describe: 接口名,都相对于 KyzhSpDatas.BASEURL
 */
public class KyzhHttpUrl {
    public static final String init = "?ct=app&ac=init";
    public static final String version = "?ct=app&ac=version";
    public static final String sendSms = "?ct=sms&ac=send";
    public static final String country_num = "?ct=sms&ac=country";
    public static final String guest = "?ct=user&ac=guest";
    public static final String login = "?ct=user&ac=login";
    public static final String appLogin = "?ct=user&ac=applogin";
    public static final String userInfo = "?ct=user&ac=uid";
    public static final String ballInfo = "?ct=user&ac=info";
    public static final String bindPhone = "?ct=user&ac=bind";
    public static final String unbindPhone = "?ct=user&ac=unbind";
    public static final String verify = "?ct=user&ac=verify";
    public static final String logoff = "?ct=user&ac=logoff";
    public static final String role = "?ct=role&ac=upload";
    public static final String pay = "?ct=pay&ac=order";
    /**
     * 用户协议与隐私政策页面
     */
    public static final String yonghu = "?ct=page&ac=yonghu";
    public static final String yinsi = "?ct=page&ac=yinsi";
}
