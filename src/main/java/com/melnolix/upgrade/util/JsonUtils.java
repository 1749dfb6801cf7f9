/*
 * Gson wrappers. fromJson prints any parse exception and returns null instead of throwing.
 */
package com.melnolix.upgrade.util;

import com.google.gson.Gson;

public class JsonUtils {
	public static <T> T fromJson(String json,Class<T> classOfT) {
			T t=null;
		try { 
			t = new Gson().fromJson(json, classOfT);
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
			return t;  
	}
	
	public static String toJson(Object src){
		return new Gson().toJson(src);
	}
}
