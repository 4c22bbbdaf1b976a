package com.garravan.android.ambiscience.puresleeplite.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in the SharedPreferences file Const.PREF_FILE. Const.CONTEXT must be set
 * before either call.
 */
public class Pref {

	public static String getValue(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences() {
		return Const.CONTEXT.getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE);
	}
}
