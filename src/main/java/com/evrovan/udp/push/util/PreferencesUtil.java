package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 偏好设置
 */
public class PreferencesUtil {

	public static SharedPreferences getPreferences(Context context, String sharedPreferences_name) {
		SharedPreferences sharedPreferences = null;
		if (context != null && !TextUtils.isEmpty(sharedPreferences_name)) {
			sharedPreferences = context.getSharedPreferences(context.getPackageName() + "." + sharedPreferences_name, Context.MODE_MULTI_PROCESS);
		}
		return sharedPreferences;

	}

	/**
	 * 用于跨包名的多进程的相互读取
	 */
	public static SharedPreferences getPreferencesForPackage(Context context, String packagename, String sharedPreferences_name) {
		SharedPreferences sharedPreferences = null;
		if (context != null && !TextUtils.isEmpty(packagename) && !TextUtils.isEmpty(sharedPreferences_name)) {
			sharedPreferences = context.getSharedPreferences(packagename + "." + sharedPreferences_name, Context.MODE_MULTI_PROCESS);
		}
		return sharedPreferences;

	}

	public static void setMapSdkState(Context context, boolean mapSdkState) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("map_sdk_state", mapSdkState);
			editor.commit();
		}
	}

	public static void setPushServiceEnabled(Context context, boolean pushServiceEnabled) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("push_service_enabled", pushServiceEnabled);
			editor.commit();
		}
	}

	public static void setNotiDisplay(Context context, boolean isDisplay) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("noti_display", isDisplay);
			editor.commit();
		}
	}

	public static boolean isNotiDisplay(Context context) {
		if (context == null)
			return false;
		SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
		return sharedPreferences.getBoolean("noti_display", true);
	}

	public static boolean isNotiRing(Context context) {
		if (context == null)
			return false;
		SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
		return sharedPreferences.getBoolean("noti_ring", true);
	}

	public static boolean isNotiVibrate(Context context) {
		if (context == null)
			return false;
		SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
		return sharedPreferences.getBoolean("noti_vibrate", true);
	}

	public static void setLastNetType(Context context, String netType) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putString("last_net_type", netType).commit();
		}
	}

	public static long getCommlogUploadNextTime(Context context) {
		long time = 0;
		if (context != null) {
			time = getPreferences(context, "push_service_setting").getLong("commlog_upload_next_time", 0);
		}
		return time;
	}

	public static boolean isMapSdkState(Context context) {
		boolean isMapSdkState = false;
		if (context != null) {
			isMapSdkState = getPreferences(context, "push_service_setting").getBoolean("map_sdk_state", false);
		}
		return isMapSdkState;
	}

	public static void setNextConnectTime(Context context, long time) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putLong("next_connext_time", time).commit();
		}
	}

	public static void setConnected(Context context, boolean connected) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putBoolean("is_connected", connected).commit();
		}
	}

	public static void setClientId(Context context, String clientId) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putString("client_id", clientId).commit();
		}
	}

	public static void setNextLogTime(Context context, long logTime) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putLong("next_log_time", logTime).commit();
		}
	}

	public static void setCommlogUploadNextTime(Context context, long logTime) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putLong("commlog_upload_next_time", logTime).commit();
		}
	}

	public static boolean isErrologUploadFlag(Context context) {
		boolean errologFlag = true;
		if (context != null) {
			errologFlag = getPreferences(context, "push_service_setting").getBoolean("errolog_upload_flag", true);
		}
		return errologFlag;
	}

	public static void setErrologUploadFlag(Context context, boolean flag) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putBoolean("errolog_upload_flag", flag).putLong("next_log_time", System.currentTimeMillis())
					.commit();
		}
	}

	public static boolean isCommlogUploadFlag(Context context) {
		boolean commlogFlag = false;
		if (context != null) {
			commlogFlag = getPreferences(context, "push_service_setting").getBoolean("commlog_upload_flag", false);
		}
		return commlogFlag;
	}

	public static void setCommlogUploadFlag(Context context, boolean flag) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putBoolean("commlog_upload_flag", flag)
					.putLong("commlog_upload_next_time", System.currentTimeMillis()).commit();
		}
	}

	public static boolean isActiveEnable(Context context) {
		boolean enable = false;
		if (context != null) {
			enable = getPreferences(context, "push_service_setting").getBoolean("active_enable", false);
		}
		return enable;
	}

	public static void setActiveEnable(Context context, boolean active) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putBoolean("active_enable", active).commit();
		}
	}

	public static String getSDKVersion(Context context) {
		String version = "";
		if (context != null) {
			version = getPreferences(context, "push_service_setting").getString("sdk_version", "");
		}
		return version;
	}

	public static void setSdkVersion(Context context, String version) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putString("sdk_version", version).commit();
		}
	}

	public static void setPriority(Context context, long priority) {
		if (context != null) {
			getPreferences(context, "push_service_setting").edit().putLong("priority", priority).commit();
		}
	}

	public static void setClientIdWithEditor(Context context, String clientId) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putString("client_id", clientId);
			editor.commit();
		}
	}

	public static String getClientId(Context context) {
		String clientId = "";
		if (context != null) {
			SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
			clientId = sharedPreferences.getString("client_id", "");
		}
		return clientId;
	}

	public static void setNextActiveTime(Context context, long time) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("next_active_time", time);
			editor.commit();
		}
	}

	public static long getNextActiveTime(Context context) {
		long time = -1;
		if (context != null) {
			SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
			time = sharedPreferences.getLong("next_active_time", 0);
		}
		return time;
	}

	public static void setNextInactiveTime(Context context, long time) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("next_inactive_time", time);
			editor.commit();
		}
	}

	public static long getNextInactiveTime(Context context) {
		long time = -1;
		if (context != null) {
			SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
			time = sharedPreferences.getLong("next_inactive_time", 0);
		}
		return time;
	}

	public static void setLastConnectTime(Context context, long time) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("last_connect_time", time);
			editor.commit();
		}
	}

	public static long getLastConnectTime(Context context) {
		long lastConnectTime = 0;
		if (context != null) {
			lastConnectTime = getPreferences(context, "push_service_setting").getLong("last_connect_time", 0);
		}
		return lastConnectTime;
	}

	public static long getNextConnectTime(Context context) {
		long nextConnectTime = 0;
		if (context != null) {
			nextConnectTime = getPreferences(context, "push_service_setting").getLong("next_connext_time", 0);
		}
		return nextConnectTime;
	}

	public static void setWifiNums(Context context, int count) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putInt("wifi_nums", count);
			editor.commit();
		}
	}

	public static int getWifiNums(Context context) {
		int wifiNums = 0;
		if (context != null) {
			wifiNums = getPreferences(context, "push_service_setting").getInt("wifi_nums", 0);
		}
		return wifiNums;
	}

	public static void setMobileNums(Context context, int count) {
		if (context != null) {
			SharedPreferences.Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putInt("mobile_nums", count);
			editor.commit();
		}
	}

	public static int getMobileNums(Context context) {
		int mobileNums = 0;
		if (context != null) {
			mobileNums = getPreferences(context, "push_service_setting").getInt("mobile_nums", 0);
		}
		return mobileNums;
	}
}
