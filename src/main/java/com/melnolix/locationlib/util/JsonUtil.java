/*
 * Converts between JSON text and objects with Gson, creating a new Gson instance on every call.
 */
package com.melnolix.locationlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
    /**
     * Json转Object，解析失败时返回null
     * 
     * @param json json字符串
     * @param clazz 目标类型
     * @return 解析得到的对象
     */
    public static <T extends Object> T fromJson(String json, Class<T> clazz) {
        T obj = null;
        try {
            // Any parse or mapping exception is printed and yields null, so a caller cannot tell
            // bad input from a JSON null.
            obj = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return obj;
    }

    public static String toJson(Object obj) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(obj);
    }
}
