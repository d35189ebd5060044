/*
 * Reads build labels from the installed APK itself. Each public method opens the package archive
 * at the application's sourceDir as a zip and walks its entries in order. It returns the rest of
 * the first entry name that contains a fixed META-INF marker. The two methods share no state and
 * differ only in the marker and in the fallback: "" for the channel and "0" for the author. The
 * fallback is returned when no entry matches or the archive cannot be read.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {
    /**
     * replace strips every occurrence of the marker, so an entry named META-INF/coid_1001 yields
     * 1001. Because the match uses contains rather than startsWith, the marker may sit anywhere in
     * the entry path.
     */
    public static String getChannel(Context context) {
        ApplicationInfo app_info = context.getApplicationInfo();
        String sourceDir = app_info.sourceDir;
        ZipFile zipfile = null;
        String start_flag = "META-INF/coid_";
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains(start_flag)) {
                    return entryName.replace(start_flag, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the archive on every path, including the early return from
            // inside the loop.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String getAuthor(Context context) {
        ApplicationInfo app_info = context.getApplicationInfo();
        String sourceDir = app_info.sourceDir;
        ZipFile zipfile = null;
        String start_flag = "META-INF/author_";
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains(start_flag)) {
                    return entryName.replace(start_flag, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "0";
    }
}
