/*
 * Builds request helpers: a timestamp in seconds, a signature that is the MD5 of the given strings
 * plus that timestamp plus KyzhSpDatas.LOGIN_KEY, and an AES/ECB/PKCS5 cipher pair. The cipher's
 * Base64 text has '+' swapped for '_' on the way out and back on the way in. md5 and aesEcb report
 * failures by printing a stack trace and returning an empty string.
 */
package obnerel.core.utils;

import android.util.Base64;

import obnerel.core.base.KyzhSpDatas;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtils {
    public static String getTime() {
        return (int) (System.currentTimeMillis() / 1000) + "";
    }

    /**
     * Keys are joined in argument order without separators, so ("a","b") at time T hashes "ab" + T
     * + LOGIN_KEY. The time is read here, so a separately fetched getTime() value matches it only
     * within the same second.
     */
    public static String getHttpSing(String... key) {
        String text = "";
        for (String aKey : key) {
            text = text + aKey;
        }
        text = text + getTime();
        return md5(text + KyzhSpDatas.LOGIN_KEY);
    }

    public static String md5(String psd) {
        String result = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bys = md5.digest(psd.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bys) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than "ffffffff". A single-digit result like "a" is padded to "0a", so a finished
                // digest is 32 lowercase hex characters.
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            result = hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String aesEcb(String sSrc) {
        String sKey = "YOUR_AES_KEY_16B";
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        String aes = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes());
            aes = android.util.Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // aesEcbDecode undoes this swap before decoding, so the two replacements must change
        // together.
        return aes.replace("+","_");
    }

    public static String aesEcbDecode(String sSrc) {
        sSrc = sSrc.replace("_", "+");
        // Decoding runs outside the try block, so malformed Base64 throws to the caller instead of
        // yielding an empty string.
        byte[] encrypted1 = Base64.decode(sSrc, Base64.NO_WRAP);
        String sKey = "YOUR_AES_KEY_16B";
        byte[] raw = sKey.getBytes();
        String originalString = "";
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(encrypted1);
            originalString = new String(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalString;
    }
}
