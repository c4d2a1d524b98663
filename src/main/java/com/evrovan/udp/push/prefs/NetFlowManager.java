/*
 * Estimates and caps the push service's network traffic. Callers report each HTTP request or
 * response and each TCP payload. The manager adds an estimated byte count to one of eight counters
 * in NetFlowPreferences, chosen by protocol, direction and whether the current network is Wi-Fi.
 * The inner NetFlowMonitor compares the up-plus-down total for the current network against the
 * caps in DynasticConfigPreferences. It resets all counters once a day has passed since the stored
 * start time; the record methods never reset, so rollover happens only when a limit check runs.
 */
package com.evrovan.udp.push.prefs;

import android.app.AlarmManager;
import android.content.Context;

import com.evrovan.udp.push.util.NetworkUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetFlowManager {

	private Context mContext;

	private NetFlowPreferences preferences;
	private NetFlowMonitor monitor;

	private static NetFlowManager instance = null;

	/**
	 * Both helpers are built once here and bound to the first Context the singleton receives.
	 */
	private NetFlowManager(Context context) {
		mContext = context;
		preferences = NetFlowPreferences
				.getInstance(mContext);
		monitor = new NetFlowMonitor(mContext);
	}

	/**
	 * 获得实例化的类;
	 */
	public synchronized static NetFlowManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetFlowManager(context);
		}
		return instance;
	}
	/**
	 * 记录上行流量 ,注意只统计了部分流量
	 */
	public void recordUpload(String url, Header[] headers, String postData) {
		int count = 79;
		if (null != headers) {
			for (int i = 0; i < headers.length; i++) {
				if (headers[i] != null && headers[i].getName() != null && headers[i].getValue() != null) {
					count += headers[i].getName().length()
							+ headers[i].getValue().length() + 4;
				}
			}
		}
		if (url != null) {
			count += url.length() + 4;
		}
		if (postData != null) {
			// Counts body characters, not encoded bytes.
			count += postData.length();
		}
		// The network type is sampled at record time, so traffic is counted against whichever
		// network is active at that moment.
		boolean isWifi = isWifi(mContext);
		int value = preferences
				.getHttpBytes(isWifi, true);
		preferences.putHttpBytes(isWifi, true, value + count);
	}

	/**
	 * 记录下行流量 ,注意只统计了部分流量
	 */
	public void recordDownload(String url, Header[] headers, String postData) {
		// Same estimate as recordUpload but without the fixed 79, added to the download counter.
		int count = 0;
		if (null != headers) {
			for (int i = 0; i < headers.length; i++) {
				if (headers[i] != null && headers[i].getName() != null && headers[i].getValue() != null) {
					count += headers[i].getName().length()
							+ headers[i].getValue().length() + 4;
				}
			}
		}
		if (url != null) {
			count += url.length() + 4;
		}
		if (postData != null) {
			count += postData.length();
		}
		boolean isWifi = isWifi(mContext);
		int value = preferences
				.getHttpBytes(isWifi, false);
		preferences.putHttpBytes(isWifi, false, value + count);
	}

	/**
	 * 统计消息上行流量
	 * 
	 * @param data
	 *            发送的数据
	 */
	public void recordTcpUpload(byte[] data) {
		if (data == null) {
			return;
		}
		boolean isWifi = isWifi(mContext);
		// The try covers the stored counter's parse, so an unreadable counter skips this record
		// instead of throwing to the caller.
		try {
			int value = preferences.getTcpBytes(isWifi, true);
			preferences.putTcpBytes(isWifi, true,
					value + data.length);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 统计消息下行流量
	 * 
	 * @param data
	 *            接收的数据
	 */
	public void recordTcpDownload(byte[] data) {
		if (data == null) {
			return;
		}
		boolean isWifi = isWifi(mContext);
		try {
			int value = preferences.getTcpBytes(isWifi, false);
			preferences.putTcpBytes(isWifi, false,
					value + data.length);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * HTTP流量未超过上限时返回true，否则false
	 */
	public boolean isHttpOverLimit() {
		return monitor.isHttpOverLimit(isWifi(mContext));
	}

	/**
	 * TCP流量未超过上限时返回true，否则false
	 */
	public boolean isTcpOverLimit() {
		return monitor.isTcpOverLimit(isWifi(mContext));
	}

	/**
	 * 获得统计结果;
	 */
	public JSONObject getTrafficStats() {
		// Counts go in a nested object that is stored in the outer one as a JSON string under
		// "data", so readers must parse it a second time. These keys use mobile_, while the stored
		// keys use 3G_.
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// 注意两个参数 isWifi, isUp
			json.put("mobile_down_http", preferences.getHttpBytes(false, false));
			json.put("mobile_up_http", preferences.getHttpBytes(false, true));
			json.put("wifi_down_http", preferences.getHttpBytes(true, false));
			json.put("wifi_up_http", preferences.getHttpBytes(true, true));

			json.put("mobile_down_tcp", preferences.getTcpBytes(false, false));
			json.put("mobile_up_tcp", preferences.getTcpBytes(false, true));
			json.put("wifi_down_tcp", preferences.getTcpBytes(true, false));
			json.put("wifi_up_tcp", preferences.getTcpBytes(true, true));
			// Reads 0 when no counting period has started yet.
			json.put("start_time", preferences.getStartTime());
			json.put("now_time", System.currentTimeMillis());
			jsonObject.put("data", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private boolean isWifi(Context context) {
		// Any type other than "wifi", including an unknown one, counts as mobile.
		return "wifi".equals(NetworkUtil
				.getNetType(context));
	}

	/**
	 * 系统流量统计模块
	 * 
	 */
	private class NetFlowMonitor {
		private Context context;

		public NetFlowMonitor(Context context) {
			this.context = context;
		}

		/**
		 * 检查TCP流量是否在上限之内;
		 */
		public boolean isTcpOverLimit(boolean isWifi) {
			// Rolls counters over first, so an expired day's totals are not compared against the
			// cap.
			checkAndReset(false);
			if (isWifi) {
				long tem_wifi = preferences.getTcpBytes(true, true)
						+ preferences.getTcpBytes(true, false);
				// A total exactly at the cap still passes. With the default Wi-Fi cap of
				// 10,000,000, a total of 10,000,000 returns true and 10,000,001 returns false.
				if (getTcpWifiLimit() < tem_wifi) {
					return false;
				}
			} else {
				long temp_mobile = preferences
						.getTcpBytes(false, true)
						+ preferences.getTcpBytes(false, false);
				if (getTcpMobileLimit() < temp_mobile) {
					return false;
				}
			}
			return true;
		}

		/**
		 * 检查HTTP流量是否在上限之内;
		 */
		public boolean isHttpOverLimit(boolean isWifi) {
			checkAndReset(false);
			if (isWifi) {
				int tem_wifi = preferences.getHttpBytes(true, true)
						+ preferences.getHttpBytes(true, false);
				if (getHttpWifiLimit() < tem_wifi) {
					return false;
				}
			} else {
				long temp_mobile = preferences.getHttpBytes(false, true)
						+ preferences.getHttpBytes(false, false);
				if (getHttpMobileLimit() < temp_mobile) {
					return false;
				}
			}
			return true;
		}

		/**
		 * foreReset true clears at once. Otherwise counters reset only when the start time is more
		 * than a day old or lies ahead of the current clock. An unset start time reads as 0, so
		 * the first check always resets and records the current time.
		 */
		public void checkAndReset(boolean foreReset) {
			if (foreReset) {
				resetCounters();
			} else {
				long startTime = preferences
						.getStartTime();
				if (startTime + getCycleDuration() < System.currentTimeMillis()
						|| startTime > System.currentTimeMillis()) {
					// rollover
					resetCounters();
				}
			}
		}

		private void resetCounters() {
			preferences.putHttpBytes(true, false,
					0);
			preferences.putHttpBytes(true, true, 0);
			preferences.putHttpBytes(false, false,
					0);
			preferences.putHttpBytes(false, true,
					0);

			preferences.putTcpBytes(true, false, 0);
			preferences.putTcpBytes(true, true, 0);
			preferences.putTcpBytes(false, false, 0);
			preferences.putTcpBytes(false, true, 0);

			// The start time is written last, after all eight counters are zero.
			preferences.setStartTime(System
					.currentTimeMillis());
		}

		private long getCycleDuration() {
			// AlarmManager.INTERVAL_DAY is 86,400,000 ms.
			return AlarmManager.INTERVAL_DAY;
		}

		private int getHttpMobileLimit() {
			return DynasticConfigPreferences.getInstance(mContext)
					.getNetflowHttpMobileLimit();
		}

		private int getHttpWifiLimit() {
			return DynasticConfigPreferences.getInstance(mContext)
					.getNetflowHttpWifiLimit();
		}

		private int getTcpMobileLimit() {
			return DynasticConfigPreferences.getInstance(mContext)
					.getNetflowTcpMobileLimit();
		}

		private int getTcpWifiLimit() {
			return DynasticConfigPreferences.getInstance(mContext)
					.getNetflowTcpWifiLimit();
		}
	}

}
