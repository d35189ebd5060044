/*
 * Holds process-wide SDK settings and session values as mutable static fields with no locking, so
 * any class can read or overwrite them directly. The booleans start false except CANLOG. The
 * strings given no initializer (TOKEN, ANDROID_ID, LOGIN_KEY and the five declared together) start
 * as null rather than empty.
 */
package obnerel.core.base;

public class KyzhSpDatas {

    public static boolean showVerify; //是否使用实名认证
    public static boolean IDCARD_VERIFY; //是否使用身份证校验
    public static boolean showGuoji = false;
    public static String TOKEN;
    public static String ANDROID_ID;
    public static int STATUS_BAR;
    public static String LOGIN_KEY;
    public static boolean floatViewShow = false;
    public static String APP_ID, CHANNEL_ID, GUEST_USERNAME, GUEST_PASSWORD, PAY_PEY;
    public static boolean isKeepLogin;
    public static String UID = "";
    public static String AUTHOR = "";
    public static String BASEURL ="http://api.sdk-service.example";
    public static String USERNAME = "";
    public static String PASSWORD = "";

    public static String PRE_TOKEN = "";

    public static String PACKGAE_NAME = "";

    public static String VERSION = "V2.1.5";

    public static boolean HASINIT = false;

    public static boolean HASAPPINIT = false ;

    public static boolean CANLOG = true ;
}
