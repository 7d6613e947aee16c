/*
 * Once init has run, it takes over as the default handler for uncaught exceptions. On a crash it
 * gathers the app version name, each static Build field as a name and value line, and the full
 * stack trace. It logs the trace, saves all three plus the current time as JSON under the cache
 * key "crashInfo", waits 300 ms and kills the process. init must supply a context first, because
 * getVersionName needs it.
 */
package com.zendara.cinema.core.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zendara.cinema.core.modle.CrashBean;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile CrashHandler instance;
    private Context context;

    //synchronized的双重判断单例
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous default handler is not kept, so a crash ends in this handler's killProcess
        // without passing the exception on.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String versionName = getVersionName();
        String deviceInfo = getDeviceInfo();
        String stackTrace = getStackTrace(ex);
        Log.e("xxx", "APP崩溃信息： " + stackTrace);
        saveCrashInfo(versionName, deviceInfo, stackTrace);
        try {
            // The pause leaves the cache write a moment before the process is killed; it is killed
            // whether or not saving worked.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private String getVersionName() {
        // This label is returned when the package lookup throws.
        String version = "版本号未知";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                // get(null) works because the fields read are static. A null value makes toString
                // throw, and the catch ends the loop, so only the lines appended before it are
                // returned.
                String value = field.get(null).toString();
                builder.append(name).append("  :  ").append(value).append(" \n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    private String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    private void saveCrashInfo(String versionName, String deviceInfo, String stackTrace) {
        CrashBean bean = new CrashBean();
        bean.setVersion(versionName);
        bean.setMobile_info(deviceInfo);
        bean.setError_info(stackTrace);
        bean.setCrash_time(System.currentTimeMillis());
        CacheUtils.put("crashInfo", JsonUtils.object2json(bean));
    }
}
