/*
 * Converts between JSON text and Java objects through one shared Gson instance. The parse methods
 * catch parse errors and return null instead of throwing, so callers must check for null.
 */
package com.zendara.cinema.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 的静态封装；解析失败时返回 null
 */
public final class JsonUtils {

    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static <T> T jsonObject2Bean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> jsonArray2list(String json, Class<T> clazz) {
        try {
            List<T> list = new ArrayList<>();
            // Each element is converted on its own with the element class, so no List<T> type
            // token is needed. A top level that is not an array makes getAsJsonArray throw
            // IllegalStateException, so "{}" gives null.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, clazz));
            }
            return list;
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String object2json(Object o) {
        return gson.toJson(o);
    }
}
