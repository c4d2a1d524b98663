/*
 * Stores the traffic counters and the counting-period start in the push_netflow preferences file,
 * all as decimal strings. NetFlowPrefsEntity builds each counter's key from network, direction and
 * protocol, such as wifi_up_tcp or 3G_down_http, giving eight counters. Getters parse the string
 * back and return 0 when nothing is stored. NetFlowManager is the caller that adds to these
 * counters and resets them.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

/**
 * 流量相关的 Pref
 * 
 */
public class NetFlowPreferences {

	private static final String START_TIME_KEY = "start_time";

	private Context mContext;

	private static NetFlowPreferences instance = null;

	private NetFlowPreferences(Context context) {
		mContext = context;
	}

	public synchronized static NetFlowPreferences getInstance(Context context) {
		if (null == instance) {
			instance = new NetFlowPreferences(context);
		}
		return instance;
	}

	public void putHttpBytes(boolean isWifi, boolean isUp, int value) {// 写入
		NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
		entity.setProtocol("http");
		entity.setUp(isUp);
		entity.setWifi(isWifi);
		putValue(entity, value);
	}

	public void putTcpBytes(boolean isWifi, boolean isUp, int value) {
		NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
		entity.setProtocol("tcp");
		entity.setUp(isUp);
		entity.setWifi(isWifi);
		putValue(entity, value);
	}

	public void putValue(NetFlowPrefsEntity entity, int value) {
		String key = entity.getString();
		// Saved as text, so reading it back depends on parseInt in getValue.
		putString(key, value + "");
	}

	public void setStartTime(long startTime) {
		putString(START_TIME_KEY, startTime + "");
	}

	private void putString(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			BasePreferences.putString(mContext, "push_netflow", key, value);
		}

	}

	public int getHttpBytes(boolean isWifi, boolean isUp) {// 读取
		NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
		entity.setProtocol("http");
		entity.setUp(isUp);
		entity.setWifi(isWifi);
		return getValue(entity);
	}

	public int getTcpBytes(boolean isWifi, boolean isUp) {
		NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
		entity.setProtocol("tcp");
		entity.setUp(isUp);
		entity.setWifi(isWifi);
		return getValue(entity);
	}

	public int getValue(NetFlowPrefsEntity entity) {
		int flow = 0;
		if (null != entity) {
			String string = readString(entity.getString());
			if (!TextUtils.isEmpty(string)) {
				// A stored value that is not a decimal int makes parseInt throw
				// NumberFormatException to the caller.
				flow = Integer.parseInt(string);
			}
		}
		return flow;
	}

	public long getStartTime() {
		long time = 0;
		String string = readString(START_TIME_KEY);
		if (!TextUtils.isEmpty(string)) {
			time = Long.parseLong(string);
		}
		return time;
	}

	private String readString(String key) {
		String result = null;
		if (!TextUtils.isEmpty(key)) {
			// The default "0" makes an unset counter parse to 0; BasePreferences also returns it
			// for an empty stored string.
			result = BasePreferences.getString(mContext, "push_netflow", key, "0");
		}
		return result;
	}

	public class NetFlowPrefsEntity {
		private boolean isWifi;
		private boolean isUp; // 上行下行 false 下行 true 上行
		private String protocol;

		public void setUp(boolean isUp) {
			this.isUp = isUp;
		}

		public void setWifi(boolean isWifi) {
			this.isWifi = isWifi;
		}

		public void setProtocol(String prot) {
			protocol = prot;
		}

		/**
		 * Example: isWifi false, isUp true, protocol http gives 3G_up_http. The protocol must be
		 * set before this call, or the key ends in "null".
		 */
		public String getString() {
			// 例如:wifi_down_tcp
			String string = "";
			if (isWifi) {
				string += "wifi";
			} else {
				string += "3G";
			}
			string += "_";
			if (isUp) {
				string += "up";
			} else {
				string += "down";
			}
			string += "_";
			string += protocol;
			return string;
		}
	}
}
