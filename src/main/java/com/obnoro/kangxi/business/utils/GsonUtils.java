/*
 * Serializes objects to JSON and back through one shared Gson instance. Because it is built with
 * serializeNulls, null fields are written as JSON null instead of being left out.
 */
package com.obnoro.kangxi.business.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * 序列化处理
 *
 */
public class GsonUtils {

    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> T fromJson(String source, java.lang.Class<T> clazz) {
        return gson.fromJson(source, clazz);
    }

    /**
     * This overload takes a reflected Type, so generic targets such as lists can be parsed with
     * their element type.
     */
    public static <T> T fromJson(String source, Type type) {
        return gson.fromJson(source, type);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
