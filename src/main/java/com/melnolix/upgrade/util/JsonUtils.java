package com.melnolix.upgrade.util;

import com.a.a.f;

public class JsonUtils {
	/**
	 * Returns null when parsing throws, so callers must check for null as well as for bad content.
	 */
	public static <T> T fromJson(String json,Class<T> classOfT) {
			T t=null;
		try { 
			f gson = new f(); 
			t =gson.a(json, classOfT); 
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
			return t;  
	}
	
	public static String toJson(Object src){
		f gson = new f();
		return gson.a(src);
	}
}
