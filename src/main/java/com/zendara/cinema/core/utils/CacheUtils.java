/*
 * Static wrapper over one private SharedPreferences file that stores and reads values as longs or
 * strings. Every write is committed before the method returns.
 */
package com.zendara.cinema.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendara.cinema.core.application.App;

/**
 * 本地缓存：一个私有的 SharedPreferences 文件，保存 JSON 文本和 Long 值
 */
public final class CacheUtils {

    private static final String CACHE_FILE = "ZendaRa_Cache";

    private CacheUtils() {
    }

    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key, as a Long when type is Long.class and as a String otherwise;
     * null when nothing is stored.
     */
    public static Object get(String key, Class<?> type) {
        SharedPreferences preferences = preferences();
        // The contains check is what lets a missing key give null instead of the 0 default.
        if (!preferences.contains(key)) {
            return null;
        }
        if (type == Long.class) {
            // A key stored as text but asked for as Long makes getLong throw ClassCastException.
            return preferences.getLong(key, 0);
        }
        return preferences.getString(key, null);
    }

    /**
     * Stores a Long as a long and anything else as its text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Only Long keeps its type: an Integer 5 is stored as the text "5", and null as
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).commit();
    }
}
