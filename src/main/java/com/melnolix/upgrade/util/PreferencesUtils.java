/*
 * Stores and reads single values in a named private SharedPreferences file. put and get pick the
 * typed accessor from the runtime type of the value or the default. Writes go through the nested
 * EditorApplier, which calls Editor.apply by reflection when the method exists and otherwise calls
 * commit.
 */
package com.melnolix.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesUtils {
	/**
	 * 保存数据
	 */
	public static void put(Context context, String storeName, String key,
			Object value) {
		SharedPreferences sp = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The runtime type picks the typed putter. Any other type is stored as its toString text
		// and reads back only as a String, and a null value reaches toString and throws
		// NullPointerException.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if(value instanceof Integer){
			editor.putInt(key, ((Integer) value).intValue());
		} else if(value instanceof Boolean){
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if(value instanceof Float){
			editor.putFloat(key, ((Float) value).floatValue());
		} else if(value instanceof Long){
			editor.putLong(key, ((Long) value).longValue());
		} else {
			editor.putString(key, value.toString());
		}
		EditorApplier.apply(editor);
	}

	/**
	 * 读取存储值
	 * 
	 * @param defValue 若无对应value值，则给一个默认值
	 * 
	 */
	public static Object get(Context context, String storeName, String key,
			Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		// The type of defValue chooses the getter, so it must match the type that was stored, or
		// SharedPreferences throws ClassCastException. A null or unsupported default returns null
		// without reading.
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return Integer.valueOf(sp.getInt(key,
					((Integer) defValue).intValue()));
		} else if (defValue instanceof Boolean) {
			return Boolean.valueOf(sp.getBoolean(key,
					((Boolean) defValue).booleanValue()));
		} else if (defValue instanceof Float) {
			return Float.valueOf(sp.getFloat(key,
					((Float) defValue).floatValue()));
		} else if (defValue instanceof Long) {
			return Long.valueOf(sp.getLong(key,
					((Long) defValue).longValue()));
		}
		return null;
	}

	/**
	 * 兼容地提交Editor的修改.
	 * 
	 */
	private static class EditorApplier {

		/**
		 * 找Editor.apply()方法，没有则返回null
		 * 
		 * @return Method or null.
		 */
		private static Method findApplyMethod() {
			// The method is looked up by reflection so the code still runs where Editor has no
			// apply method. In that case null is returned and commit is used instead.
			try {
				Class<Editor> cls = Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {

				return null;
			}
		}

		/**
		 * 应用Editor commit and apply方法.
		 */
		public static void apply(Editor editor) {
			try {
				// If apply is found, it is called. Any reflection failure falls through to commit,
				// so the changes are still written.
				if (null != applyMethod) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}

		/**
		 * Resolved once, when the nested class is initialised; a null here means every write uses
		 * commit.
		 */
		private static final Method applyMethod = findApplyMethod();
	}
}
