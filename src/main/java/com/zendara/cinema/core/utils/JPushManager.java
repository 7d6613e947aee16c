/*
 * Wraps the JPush SDK in one process-wide instance. initJPush stores the application context, and
 * every later call passes that context to JPushInterface, so initJPush must run before
 * setAliasAndTags, stopJPush or resumeJPush. setAliasAndTags sends the alias and tag set. When the
 * SDK answers through an asynchronous callback, a successful result updates the alias that
 * getAlias returns.
 */
package com.zendara.cinema.core.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送的单例封装：初始化、别名和标签、停止和恢复推送
 */
public class JPushManager {

    /**
     * volatile, so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile JPushManager instance;
    private Context context;
    /**
     * The alias last confirmed by JPush in this process; "" until then.
     */
    private String alias = "";

    private JPushManager() {
    }

    public static JPushManager getInstance() {
        if (instance == null) {
            synchronized (JPushManager.class) {
                if (instance == null) {
                    instance = new JPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run first (App.onCreate), since every other call uses the context kept here.
     */
    public void initJPush(Context context) {
        // Keeping the application context instead of the caller's means the singleton never holds
        // on to an activity.
        this.context = context.getApplicationContext();
        JPushInterface.init(this.context);
    }

    /**
     * 设置别名和标签；alias 为 "" 时清除别名，tags 为 null 时不改标签
     */
    public void setAliasAndTags(final String alias, List<String> tags) {
        // The list is copied into a set, so duplicate tags collapse into one.
        Set<String> tagSet = tags == null ? null : new HashSet<>(tags);
        JPushInterface.setAliasAndTags(context, alias, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String resultAlias, Set<String> resultTags) {
                // This runs later, when the SDK answers. A non-zero code, or a success that
                // reports a null alias, leaves the stored alias as it was.
                if (responseCode != 0) {
                    Log.i("JPush", "设置别名失败，错误码：" + responseCode);
                } else if (resultAlias != null) {
                    JPushManager.this.alias = resultAlias;
                }
            }
        });
    }

    public String getAlias() {
        return alias;
    }

    public void stopJPush() {
        JPushInterface.stopPush(context);
    }

    public void resumeJPush() {
        JPushInterface.resumePush(context);
    }
}
