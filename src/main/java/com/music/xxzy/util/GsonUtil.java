/*
 * Converts between JSON strings and objects through one shared Gson instance.
 */
package com.music.xxzy.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Gson 转换
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * JSON 转对象；空串或无法解析时返回 null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse error, such as malformed JSON, is logged and turned into null, the same
            // result as empty input.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.e("GsonUtil", "GsonToBean: " + e.getMessage());
            return null;
        }
    }

    /**
     * 对象转 JSON
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }
}
