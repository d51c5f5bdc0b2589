/*
 * Serializes objects to JSON and parses JSON by reflective Type through one shared Gson instance,
 * so generic targets can be given as TypeToken types.
 */
package com.misavan.mfanbike.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String objToStr(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
