/*
 * Unrelated static helpers, most reading the context from App.getContext(): app version, folder
 * name, time formatting, MD5, network state, list deep copy, folder size, bitmap export and device
 * info.
 */
package com.zendara.cinema.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.zendara.cinema.core.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用的静态工具：版本、文件夹、时间、网络、设备信息
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersion() {
        Context context = App.getContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, so that case also becomes "".
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用在外部存储中的文件夹名
     */
    public static String getCommonFileName() {
        return "ZendaRaCinema";
    }

    /**
     * Milliseconds as "mm:ss"; 90500 gives "01:30".
     */
    public static String time2String(int millis) {
        int seconds = millis / 1000;
        // Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds from now until the given time in Unix seconds; zero or less once it has passed.
     */
    public static long getDateTime(int seconds) {
        // The 1000L makes the multiplication happen in long; an int product would overflow for any
        // current time in seconds.
        return seconds * 1000L - System.currentTimeMillis();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff", so
                // each byte gives exactly two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWIFI() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Deep copy through Java serialization; the elements must be Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> cloneTo(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // The copy shares no objects with src, and the result's list class is whatever src's
            // was.
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Size of every file under dir, in megabytes; 0 when it does not exist.
     */
    public static double getDirSize(File dir) {
        // Bytes to megabytes in binary units: 1572864 bytes gives 1.5.
        return sizeOf(dir) / 1024.0 / 1024.0;
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder that cannot be read; such a folder counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses through subfolders, summing file lengths only; folders themselves add
                // nothing.
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache folder and returns that file.
     */
    public static File bitmap2File(Bitmap bitmap) {
        File file = new File(App.getContext().getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail at the largest file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // The IOException is only printed, and the file is returned either way.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The device's ANDROID_ID, or "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Brand, model, system version and device id as one JSON object.
     */
    public static String getDeviceJson(Context context) {
        // LinkedHashMap iterates in insertion order, brand first and device_id last.
        Map<String, String> device = new LinkedHashMap<>();
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("device_id", getDeviceId(context));
        return JsonUtils.object2json(device);
    }
}
