/*
 * Reads and writes values in named, private SharedPreferences files. Each write picks the typed
 * put from the value's runtime type, and each read picks the typed getter from the default's type.
 * All edits finish through EditorCompat, which calls apply by reflection when Editor has it and
 * otherwise falls back to commit.
 */
package com.melnolix.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <br>
 * 分文件保存，文件的key为文件名称
 */
public class PreferenceUtils {

    /**
     * Types other than the five typed puts are stored as their
     * toString(); a null value removes the key.
     */
    public static void putValue(Context context, String prefName, String key,
                                Object value) {
        // Each call writes one key, through its own editor.
        Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * All entries go through one editor, so they are written together by a single apply or commit.
     */
    public static void putAll(Context context, String prefName, Map<String, ? extends Object> map) {

        Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        Set<?> set = map.entrySet       ();
        Iterator<?> it = set.iterator ();
        while(it.hasNext()){
            @SuppressWarnings ("unchecked")
            Entry<String, Object> entry = (Entry<String, Object>) it.next();
            if (entry.getValue() instanceof String) {
                editor.putString(entry.getKey().toString(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey().toString(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey().toString(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Float) {
                editor.putFloat(entry.getKey().toString(), (Float) entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey().toString(), (Long) entry.getValue());
            } else {
                // A null value ends up stored as "无": ""+null is "null", which is not empty, and
                // "null".equals(null) is false, so the final null check is what catches it. A
                // value whose toString is empty is stored as "无" too.
                if(TextUtils.isEmpty ("" + entry.getValue ()) || "null".equals (entry.getValue ()) || entry.getValue () == null){
                    editor.putString (entry.getKey ().toString (), "无");
                } else {
                    editor.putString(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * All removals are applied together, and keys that do not exist are ignored.
     */
    public static void removeKeys(Context context, String prefName, String[] keys) {
        Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keys.length; i++) {
            editor.remove(keys[i]);
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * The type of defaultValue selects the getter. A null default, or one of any other type,
     * returns null without reading the file.
     */
    public static Object getValue(Context context, String prefName,
                                  String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    private static class EditorCompat {

        /**
         * Looked up once, when EditorCompat is first used, and then reused for every edit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }

            return null;
        }

        public static void applyOrCommit(Editor editor) {
            if (applyMethod != null) {
                try {
                    // apply writes to memory at once and to disk in the background, without
                    // blocking the caller.
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException e){

                } catch (IllegalAccessException e1){

                } catch (InvocationTargetException e2){

                }
            }
            // Reached when apply is missing or its invocation failed, so the edit is still saved,
            // synchronously.
            editor.commit();
        }
    }
}
