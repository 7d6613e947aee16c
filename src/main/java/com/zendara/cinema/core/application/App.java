/*
 * Sets up process-wide state at startup. It stores the application context for App.getContext,
 * then calls LocationSingleton, AuthUtils.init with setHeadCode(1), JPush and CrashHandler, and
 * registers a LifecycleCallbacks instance that getCallbacks returns.
 */
package com.zendara.cinema.core.application;

import android.app.Application;
import android.content.Context;

import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.JPushManager;
import com.zendara.cinema.core.utils.LocationSingleton;

/**
 * Application，启动器，初始化项目内的配置
 */
public class App extends Application {

    private static Context context;
    private static LifecycleCallbacks callbacks;
    /**
     * Read by WXEntryActivity.onResp to choose which broadcast to send, and reset to null there
     * after every response.
     */
    public static String payType;

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = this;
        //初始化定位单例
        LocationSingleton.getSingleton();
        //AuthUtils初始化
        AuthUtils.init(this);
        AuthUtils.setHeadCode(1);
        //初始化JPush
        JPushManager.getInstance().initJPush(this);
        //初始化CrashHandler，用于记录程序崩溃信息
        CrashHandler.getInstance().init(this);
        callbacks = new LifecycleCallbacks();
        registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return App.context;
    }
    
    public static LifecycleCallbacks getCallbacks() {
        return App.callbacks;
    }
}
