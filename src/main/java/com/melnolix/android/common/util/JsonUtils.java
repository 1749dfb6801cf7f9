/*
 * Wraps Gson. fromJson returns null instead of throwing when parsing fails. toJson disables HTML
 * escaping, so characters such as <, > and & stay literal in the output.
 */
package com.melnolix.android.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> clazz) {
		T t = null;
		try {
			t = new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static String toJson(Object data) {
		String jsonString = new GsonBuilder().disableHtmlEscaping().create().toJson(data);

		return jsonString;

	}
}
