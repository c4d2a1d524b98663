package com.evrovan.map.loc;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Static helpers of the location SDK: clocks, id checks, byte and JSON conversions, system
 * services and reflection.
 */
final class LocationUtils {

	/** Wall-clock time in milliseconds. */
	static long currentTime() {
		return System.currentTimeMillis();
	}

	/** Milliseconds since boot, for ages and timeouts. */
	static long elapsedTime() {
		return SystemClock.elapsedRealtime();
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** UTF-8 bytes of the text; null stays null. */
	static byte[] toBytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/** "aa:bb:cc:dd:ee:ff" as a 48-bit number; -1 when the text is not a MAC address. */
	static long parseBssid(String bssid) {
		if (bssid == null || !bssid.matches("([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}")) {
			return -1L;
		}
		return Long.parseLong(bssid.replaceAll("[:-]", ""), 16);
	}

	static String formatBssid(long bssid) {
		StringBuilder sb = new StringBuilder();
		for (int shift = 40; shift >= 0; shift -= 8) {
			sb.append(String.format("%02x", (bssid >> shift) & 0xff));
			if (shift > 0) {
				sb.append(':');
			}
		}
		return sb.toString();
	}

	/** The SSID, or null when the system reports none. */
	static String validate(String ssid) {
		if (isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "\"\"".equals(ssid)) {
			return null;
		}
		return ssid;
	}

	/** A mobile country code (3 digits) with its network code (2 or 3 digits). */
	static boolean isValidCode(int mcc, int mnc) {
		return mcc >= 200 && mcc <= 799 && mnc >= 0 && mnc <= 999;
	}

	static Integer encodeCode(int mcc, int mnc) {
		return mcc * 1000 + mnc;
	}

	/** A GSM/UMTS lac and cid, or an LTE tac and ci; unknown values are -1 or MAX_VALUE. */
	static boolean isValidLacCid(int lac, int cid) {
		return lac > 0 && lac <= 0xffff && cid > 0 && cid <= 0xfffffff;
	}

	static boolean isValidPsc(int psc) {
		return psc >= 0 && psc <= 511;
	}

	static boolean isValidCdmaCell(int systemId, int baseStationId, int networkId) {
		return systemId > 0 && systemId <= 0x7fff && baseStationId > 0 && baseStationId <= 0xffff
				&& networkId >= 0 && networkId <= 0xffff;
	}

	static void putJson(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
		}
	}

	static Handler createHandler(String name, int priority) {
		HandlerThread thread = new HandlerThread(name, priority);
		thread.start();
		return new Handler(thread.getLooper());
	}

	static void quitHandler(Handler handler) {
		if (handler != null) {
			handler.getLooper().quit();
		}
	}

	static LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The serving cell, or null without one or without permission. */
	static CellLocation getCellLocation(TelephonyManager telephonyManager) {
		try {
			return telephonyManager == null ? null : telephonyManager.getCellLocation();
		} catch (Exception e) {
			return null;
		}
	}

	/** Reached by reflection: the platform dropped getNeighboringCellInfo in API 29. */
	static List getNeighboringCellInfo(TelephonyManager telephonyManager) {
		try {
			Method method = findMethod(TelephonyManager.class, "getNeighboringCellInfo");
			return method == null || telephonyManager == null ? null : (List) method.invoke(telephonyManager);
		} catch (Exception e) {
			return null;
		}
	}

	static String getDeviceId(Context context) {
		try {
			return getTelephonyManager(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** The value of a public static field, or null when the class has none by that name. */
	static Object findStaticField(Class type, String name) {
		try {
			Field field = type.getField(name);
			return field.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** A public method without parameters, or null. */
	static Method findMethod(Class type, String name) {
		try {
			return type.getMethod(name);
		} catch (Exception e) {
			return null;
		}
	}

	/** The value of a static int field, visible or hidden; -1 when it is missing. */
	static int getStaticInt(Class type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
