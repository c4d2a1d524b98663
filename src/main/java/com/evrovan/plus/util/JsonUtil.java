/*
 * Thin Gson wrappers that build a default Gson instance on each call, either to parse JSON into a
 * class or generic Type or to serialize an object to JSON.
 */
package com.evrovan.plus.util;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtil {
    public JsonUtil() {
    }

    public static <T> T fromJson3(String in, Class<T> clazz) {
        return new GsonBuilder().create().fromJson(in, clazz);
    }

    public static <T> T fromJson2(String in, Type type) {
        return new GsonBuilder().create().fromJson(in, type);
    }

    public static String toJson2(Object obj) {
        return new GsonBuilder().create().toJson(obj);
    }
}
