/*
 * Reads channel-style configuration values and holds small conversion helpers. init() must run
 * first: it opens the installed APK as a zip, reads a JSON text entry under META-INF and caches it
 * as a static JSONObject. getParams looks a key up in that cached object first, then falls back to
 * the application's manifest meta-data. readMETAINFParams uses KyzhSdk.Kyzhcontext without a null
 * check, so that context has to be set before init() is called.
 */
package obnerel.core.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import obnerel.HTSession;
import obnerel.core.init.KyzhSdk;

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
   * Stays null if init() was not called, if the entry was empty or unreadable, or if its text was
   * not valid JSON; getParams then goes straight to the manifest.
   */
  private static JSONObject metaInfParams;
  public static String getParams(String key) {
    String value = "";
    if (metaInfParams != null) {
      // optString gives "" for a missing key, so a key that is absent or holds an empty string
      // falls through to the manifest lookup.
      value = metaInfParams.optString(key);
      if (value.length() > 0) {
        return value;
      }
    }
    value = getMetaData(key);
    return value;
  }
  public static void init() {
    readMETAINFParams();
  }
  private static String getMetaData(String key) {
    // The context falls back first to HTSession.application and then to the application of
    // HTSession.activity; later calls reuse whichever was stored.
    if (KyzhSdk.Kyzhcontext == null) {
      KyzhSdk.Kyzhcontext = HTSession.application;
    }
    if (KyzhSdk.Kyzhcontext == null) {
      KyzhSdk.Kyzhcontext = HTSession.activity.getApplication();
    }
    ApplicationInfo appInfo = null;
    try {
      appInfo = KyzhSdk.Kyzhcontext.getPackageManager().getApplicationInfo(KyzhSdk.Kyzhcontext.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String value = "";
    if (appInfo != null && appInfo.metaData != null) {
      Object obj = appInfo.metaData.get(key);
      if (obj != null) {
        // Concatenating with "" turns any type into text, so a numeric meta-data value such as 123
        // becomes "123".
        value = "" + obj;
        // Strips the marker in both cases, so "ht_box123" comes back as "123".
        value = value.replace("ht_box","");
        value = value.replace("HT_BOX","");
      }
    }
    return value;
  }
  public static BigDecimal getBigDecimal(Object value) {
    BigDecimal ret = null;
    if( value != null ) {
      if( value instanceof BigDecimal ) {
        ret = (BigDecimal) value;
      } else if( value instanceof String ) {
        ret = new BigDecimal( (String) value );
      } else if( value instanceof BigInteger ) {
        ret = new BigDecimal( (BigInteger) value );
      } else if( value instanceof Number ) {
        // Going through toString keeps the decimal form, so a Double 0.1 becomes exactly 0.1
        // rather than its binary expansion.
        ret = new BigDecimal( value.toString() );
      } else  {
        throw new ClassCastException("Not possible to coerce ["+value+"] from class "+value.getClass()+" into a BigDecimal.");
      }
    }
    return ret;
  }
  public static String double2Str(Float d) {
    if (d == null) {
      return "";
    }
    // The "#" pattern keeps no fraction digits and rounds half-even by default, so 2.5f gives "2"
    // and 3.5f gives "4".
    DecimalFormat df = new DecimalFormat("#");
    return df.format(d);
  }
  /**
   * Lines are joined without separators, so a multi-line file loses its line breaks.
   */
  public static String readZipFile(File zpath, String readFileName) throws Exception {
    ZipFile zf = new ZipFile(zpath);
    ZipEntry zipEntry = new ZipEntry(readFileName);
    zf.getInputStream(zipEntry);
    String line = null;
    StringBuffer mFileData = new StringBuffer();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(zf.getInputStream(zipEntry)));
      while ((line = reader.readLine()) != null) {
        mFileData.append(line);
      }
    } catch (Exception e) {
      // Any read failure is rethrown as a plain Exception whose message names the requested entry.
      throw new Exception("没有找到文件："+readFileName);
    } finally {
      if (reader != null) {
        reader.close();
      }
      zf.close();
    }
    return mFileData.toString();
  }
  private static void readMETAINFParams() {
    ApplicationInfo appInfo = KyzhSdk.Kyzhcontext.getApplicationInfo();
    String apkPath = appInfo.sourceDir;
    String params = "";
    try {
      params = readZipFile(new File(apkPath), "META-INF/abc_ch_params.txt");
      Log.d("AESDK", "读取参数文件成功："+params);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("AESDK", "读取参数文件异常："+e.toString());
    }
    // An empty result, whether from a failed read or an empty entry, leaves metaInfParams
    // unchanged.
    if (params.length() > 0) {
      try {
        metaInfParams = new JSONObject(params);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e("AESDK", "解析参数文件异常："+e.toString());
      }
    }
  }
}
