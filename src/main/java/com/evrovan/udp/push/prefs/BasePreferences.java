/*
 * Static helpers that read and write single values in private SharedPreferences files. Each file
 * is named from the app package name plus a caller-given suffix, so "push_hosts" in package a.b
 * maps to file a.b.push_hosts. Every method first checks for a null context or an empty file or
 * key name. When that check fails, writers return silently and readers return the caller's
 * default. Writes use commit, so each call finishes its write to storage before returning.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class BasePreferences {
	public static void putString(Context context,String prefs, String key, String value) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return;
		}
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		Editor editor = preferences.edit(); 
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putBoolean(Context context,String prefs, String key, boolean value) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		Editor editor = preferences.edit(); 
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putInt(Context context,String prefs, String key, int value) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putLong(Context context,String prefs, String key, long value) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		Editor editor = preferences.edit(); 
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static String getString(Context context,String prefs, String key, String defValue) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return defValue;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		// Reading with a null default lets the next check treat an absent key and a stored empty
		// string alike: both return defValue.
		String result = preferences.getString(key, null);
		if(!TextUtils.isEmpty(result)){
			defValue = result;
		}
		return defValue;
	}
	
	public static int getInt(Context context,String prefs, String key, int defValue) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return defValue;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		// Unlike getString, a stored value is returned as is. A key stored under another type
		// makes SharedPreferences throw ClassCastException.
		return preferences.getInt(key, defValue);
	}
	
	public static long getLong(Context context,String prefs, String key, long defValue) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return defValue;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		return preferences.getLong(key, defValue);
	}
	
	public static boolean getBoolean(Context context,String prefs, String key, boolean defValue) {
		if (context == null || TextUtils.isEmpty(prefs)|| TextUtils.isEmpty(key)) {
			return defValue;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		return preferences.getBoolean(key, defValue);
	}
	public static void clear(Context context,String prefs) {
		if (context == null || TextUtils.isEmpty(prefs)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+prefs, 0);
		// Removes every key in the named file and commits synchronously.
		preferences.edit().clear().commit();
	}
}
