/*
 * Reads and writes string values in one private SharedPreferences file named by PREF_NAME,
 * fetching that file from the Context again on every call.
 */
package com.midetia.common;

import android.content.Context;

/**
 * The app's own SharedPreferences.
 */
public class PreferenceConnector {
	public static final String PREF_NAME = "com.midetia";

	public static String readString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		// commit() writes to storage before returning; its success result is ignored.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
