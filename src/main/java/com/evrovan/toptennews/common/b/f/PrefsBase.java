/*
 * Typed wrapper over one named SharedPreferences file. A subclass supplies the file name and calls
 * init with a Context, after which every getter and setter first opens the file lazily through
 * ensurePrefs. Each put writes a single key with commit. getValue and putValue pick the typed
 * method from the runtime type of the default or the value.
 */
package com.evrovan.toptennews.common.b.f;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装，使用时子类继承PrefsBase实现
 * 
 */
public abstract class PrefsBase {

	private SharedPreferences prefs;
	private Context appContext;
	
	protected void init(Context context) {
		// Keeps the application context rather than the one passed in, so a prefs object does not
		// hold on to an Activity.
		this.appContext = context.getApplicationContext();
		ensurePrefs();
	}
	
	protected abstract String getPrefsName();

	/**
	 * 首次使用时按getPrefsName()打开prefs
	 */
	public void ensurePrefs() {
		// Precondition: init has already set appContext, otherwise this throws
		// NullPointerException.
		if (prefs == null) {
			prefs = appContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		}
	}
	
	public boolean getBoolean(String key, Boolean defaultValue) {
		ensurePrefs();
		// The boxed default is unboxed here, so passing a null default throws
		// NullPointerException; the same holds for the Long and Integer getters.
		return prefs.getBoolean(key, defaultValue);
	}
	
	public void putBoolean(String key, Boolean val) {
		ensurePrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
	
	public long getLong(String key, Long defaultValue) {
		ensurePrefs();
		return prefs.getLong(key, defaultValue);
	}
	
	public void putLong(String key, Long val) {
		ensurePrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, val);
		editor.commit();
	}
	
	public int getInt(String key, Integer defaultValue) {
		ensurePrefs();
		return prefs.getInt(key, defaultValue);
	}
	
	public void putInt(String key, Integer val) {
		ensurePrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public String getString(String key, String defaultValue) {
		ensurePrefs();
		return prefs.getString(key, defaultValue);
	}
	
	public void putString(String key, String val) {
		ensurePrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public Object getValue( String key, Object defaultValue ){
		Object result = null;
		// The default's type picks the getter: a null default matches no branch and throws, as
		// does a Float or Double.
		if( defaultValue instanceof Boolean ){
			result = getBoolean(key, (Boolean)defaultValue);
		}else if( defaultValue instanceof Integer ){
			result = getInt(key, (Integer)defaultValue);
		}else if( defaultValue instanceof Long ){
			result = getLong(key, (Long)defaultValue);
		}else if( defaultValue instanceof String ){
			result = getString(key, (String)defaultValue);
		}else{
			throw new RuntimeException("Unsupport value type");
		}
		return result;
	}
	
	public void putValue( String key, Object value ){
		// Same dispatch as getValue: an Integer 5 goes to putInt, while a Short or a null value
		// throws.
		if( value instanceof Boolean ){
			putBoolean(key, (Boolean)value);
		}else if( value instanceof Integer ){
			putInt(key, (Integer)value);
		}else if( value instanceof Long ){
			putLong(key, (Long)value);
		}else if( value instanceof String ){
			putString(key, (String)value);
		}else{
			throw new RuntimeException("Unsupport value type");
		}
	}
	

}
