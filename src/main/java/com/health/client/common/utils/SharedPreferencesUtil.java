/*
 * Stores and reads single values in a named SharedPreferences file. Every method opens the file
 * through getPreferences in MODE_PRIVATE, so a value saved under one prefName is read back only
 * with that same name.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类。
 */
public class SharedPreferencesUtil {

	/**
	 * Picks the put method by the runtime type of obj; a null key or value, or any other type such
	 * as Double, writes nothing, though commit still runs.
	 */
	public static void save(Context context, String prefName, String key, Object obj) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (key != null && obj != null) {
			if (obj instanceof String) {
				editor.putString(key, (String) obj);
			}
			if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj);
			}
			if (obj instanceof Long) {
				editor.putLong(key, (Long) obj);
			}
			if (obj instanceof Float) {
				editor.putFloat(key, (Float) obj);
			}
			if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean) obj);
			}
		}
		// commit writes synchronously, blocking the calling thread until the file is saved.
		editor.commit();
	}

	public static String getString(Context context, String prefName, String key, String defVaule) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		return sharedPreferences.getString(key, defVaule);
	}

	/**
	 * Returns the stored value, or defVaule when the key is absent; a key saved under another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static Integer getInteger(Context context, String prefName, String key, int defVaule) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		return sharedPreferences.getInt(key, defVaule);
	}

	public static Long getLong(Context context, String prefName, String key, long defVaule) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		return sharedPreferences.getLong(key, defVaule);
	}

	public Float getFloat(Context context, String prefName, String key, float defVaule) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		return sharedPreferences.getFloat(key, defVaule);
	}

	public static Boolean getBoolean(Context context, String prefName, String key, boolean defVaule) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		return sharedPreferences.getBoolean(key, defVaule);
	}

	private static SharedPreferences getPreferences(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * Removes every key in the named file, not just one.
	 */
	public static void clear(Context context, String prefName) {
		SharedPreferences sharedPreferences = getPreferences(context, prefName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
