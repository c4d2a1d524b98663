/*
 * Keeps two values for the assist process in the push_assist preferences file, reading and writing
 * through BasePreferences: whether its database exists, and the last message id it requested.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * 辅助进程SP
 * 
 */
public class AssistPreferences {

	private Context mContext;

	private static AssistPreferences instance = null;

	private AssistPreferences(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance; the Context from the first call is kept and contexts
	 * passed later are ignored.
	 */
	public synchronized static AssistPreferences getInstance(Context context) {
		if (null == instance) {
			instance = new AssistPreferences(context);
		}
		return instance;
	}

	/** 辅助进程数据库是否存在 */
	private static final String DB_EXIST = "db_exist";
	/** 辅助app请求的MSG_ID */
	private static final String LAST_MSG_ID = "last_msg_id";
	/** pref */
	private static final String ASSIST_PREF="push_assist";

	public void setDbExist(boolean b) {
		BasePreferences.putBoolean(mContext, ASSIST_PREF, DB_EXIST, b);
	}

	public boolean isDbExist() {
		return BasePreferences.getBoolean(mContext, ASSIST_PREF, DB_EXIST, false);
	}

	public void setLastMsgId(String id) {
		BasePreferences.putString(mContext, ASSIST_PREF, LAST_MSG_ID, id);
	}

	public String getLastMsgId() {
		// Returns "-1" when no id is stored or the stored id is empty, because
		// BasePreferences.getString treats an empty string as missing.
		return BasePreferences.getString(mContext, ASSIST_PREF, LAST_MSG_ID, "-1");
	}

}
