/*
 * Supplies channel parameters from two sources. The first is a JSON file packed at
 * META-INF/abc_ch_params.txt inside the APK, which init parses into metaInfParams. The second,
 * used as a fallback, is the application's manifest meta-data. Both paths dereference
 * HTSession.application, so it must be set first, and before init only meta-data is consulted.
 * Small zip-reading and numeric-conversion helpers sit alongside.
 */
package obnerel.union;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import obnerel.HTSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CHParams {

    /**
     * optString returns an empty string for a missing key, so a key present with an empty value
     * also falls through to the manifest meta-data.
     */
    public static String getParams(String key) {
        String value = "";
        if (metaInfParams != null) {
            value = metaInfParams.optString(key);
            if (value.length() > 0) return value;
        }
        value = getMetaData(key);
        return value;
    }

    private static JSONObject metaInfParams;
    public static void init() {
        readMETAINFParams();
    }

    private static String getMetaData(String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = HTSession.application.getPackageManager().getApplicationInfo(HTSession.application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String value = "";
        if ((appInfo != null) && (appInfo.metaData != null)) {
            Object valueObj = appInfo.metaData.get(key);
            if (valueObj != null) {
                // Meta-data values of any type become text, then every "anm" and "ANM" is removed,
                // so anm1001 becomes 1001. Mixed case such as Anm is left in place.
                value = ("" + valueObj).replace("anm", "").replace("ANM","");
            }
        }
        return value;
    }

    public static BigDecimal getBigDecimal(Object value) {
        BigDecimal ret = null;
        if (value != null) {
            if (value instanceof BigDecimal) {
                ret = (BigDecimal) value;
            } else if (value instanceof String) {
                ret = new BigDecimal((String) value);
            } else if (value instanceof BigInteger) {
                ret = new BigDecimal((BigInteger) value);
            } else if (value instanceof Number) {
                // Going through toString keeps the printed decimal, so a Double 0.1 becomes
                // exactly 0.1 rather than its binary expansion. A non-numeric String throws
                // NumberFormatException, and a null input returns null.
                ret = new BigDecimal(value.toString());
            } else {
                throw new ClassCastException("Not possible to coerce [" + value + "] from class " + value.getClass() + " into a BigDecimal.");
            }
        }
        return ret;
    }

    public static String double2Str(Float dd) {
        if (dd == null) return "";
        // The pattern "#" keeps no fraction and DecimalFormat rounds half-even, so 2.5 gives "2",
        // 3.5 gives "4" and 7.4 gives "7".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(dd);
    }

    public static String readZipFile(File zipfile, String readFileName) throws Exception {
        ZipFile zf = new ZipFile(zipfile);
        ZipEntry zipEntry = new ZipEntry(readFileName);
        zf.getInputStream(zipEntry);
        StringBuffer mFileData = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(zf.getInputStream(zipEntry)));
            String line;
            // readLine drops line terminators, so lines are joined with nothing between them, and
            // a JSON file split over several lines still parses as one object.
            while ((line = br.readLine()) != null) {
                mFileData.append(line);
            }
        } catch (Exception e) {
            // Any failure while opening or reading the entry is replaced by an Exception that
            // names the file.
            throw new Exception("没有找到文件：" + readFileName);
        } finally {
            if (br != null) {
                br.close();
            }
            zf.close();
        }
        return mFileData.toString();
    }

    /**
     * 获取META-INF/参数文件的内容
     */
    private static void readMETAINFParams() {
        ApplicationInfo app_info = HTSession.application.getApplicationInfo();
        String sourceDir = app_info.sourceDir;
        String params = "";
        try {
            File zipfile = new File(sourceDir);
            params = readZipFile(zipfile, "META-INF/abc_ch_params.txt");
            Log.d("AESDK", "读取参数文件成功：" + params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AESDK", "读取参数文件异常：" + e.toString());
        }
        // If reading or parsing fails, metaInfParams keeps its previous value, which is null on
        // the first call.
        if (params.length() > 0) {
            try {
                metaInfParams = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("AESDK", "解析参数文件异常：" + e.toString());
            }
        }
    }

}
