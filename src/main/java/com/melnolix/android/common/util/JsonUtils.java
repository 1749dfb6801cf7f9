package com.melnolix.android.common.util;

import com.a.a.f;
import com.a.a.g;

public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> clazz) {
		T t = null;
		// Parse errors are printed and null is returned.
		try {
			t = new f().a(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static String toJson(Object data) {
		String jsonString = new g().a().b().a(data);

		return jsonString;

	}
}
