/*
 * Holds tunable settings for the push service in the push_dynastic preferences file. These are
 * byte caps on TCP and HTTP traffic per network type, two sleep limits, and two cycle lengths.
 * Setters store values through BasePreferences. Getters fall back to built-in defaults when
 * nothing is stored, so readers get usable values before any configuration is written.
 * NetFlowManager reads the four traffic caps when deciding whether usage is within limit.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

public class DynasticConfigPreferences {

	private Context mContext;

	private static DynasticConfigPreferences instance = null;

	private DynasticConfigPreferences(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance bound to the first Context passed; later contexts are
	 * ignored.
	 */
	public synchronized static DynasticConfigPreferences getInstance(Context context) {
		if (null == instance) {
			instance = new DynasticConfigPreferences(context);
		}
		return instance;
	}

	/** 3G环境下TCP流量上限 - 单位是字节 */
	private static final String NETFLOW_TCP_MOBILE_LIMIT = "netflow_tcp_mobile_limit";

	/** wifi环境下TCP流量上限 - 单位是字节 */
	private static final String NETFLOW_TCP_WIFI_LIMIT = "netflow_tcp_wifi_limit";

	/** 3G环境下HTTP流量上限 - 单位是字节 */
	private static final String NETFLOW_HTTP_MOBILE_LIMIT = "netflow_http_mobile_limit";

	/** wifi环境下HTTP流量上限 - 单位是字节 */
	private static final String NETFLOW_HTTP_WIFI_LIMIT = "netflow_http_wifi_limit";

	private static final String SLEEP_MOBILE_LIMIT = "sleep_mobile_limit";

	private static final String SLEEP_WIFI_LIMIT = "sleep_wifi_limit";

	/** 单位毫秒 */
	private static final String SLEEP_CYCLE = "sleep_cycle";

	private static final String REQUEST_CYCLE = "request_cycle";
	/** pref */
	private static final String DYNASTIC_PREF = "push_dynastic";

	/**
	 * Stored as given, with no range check; a zero or negative cap is saved like any other value.
	 */
	public void setNetflowTcpMobileLimit(int maxSize) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, NETFLOW_TCP_MOBILE_LIMIT, maxSize);
	}

	public void setNetflowTcpWifiLimit(int maxSize) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, NETFLOW_TCP_WIFI_LIMIT, maxSize);
	}

	public void setNetflowHttpMobileLimit(int maxSize) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, NETFLOW_HTTP_MOBILE_LIMIT, maxSize);
	}

	public void setNetflowHttpWifiLimit(int maxSize) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, NETFLOW_HTTP_WIFI_LIMIT, maxSize);
	}

	public void setSleepMobileLimit(int limit) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, SLEEP_MOBILE_LIMIT, limit);
	}

	public void setSleepWifiLimit(int limit) {
		BasePreferences.putInt(mContext, DYNASTIC_PREF, SLEEP_WIFI_LIMIT, limit);
	}

	public void setSleepCycle(long millis) {
		BasePreferences.putLong(mContext, DYNASTIC_PREF, SLEEP_CYCLE, millis);
	}

	public void setRequestCycle(long millis) {
		BasePreferences.putLong(mContext, DYNASTIC_PREF, REQUEST_CYCLE, millis);
	}

	public int getNetflowTcpMobileLimit() {
		// The default of 2,000,000 bytes applies until a cap is stored. The matching Wi-Fi cap
		// defaults to 10,000,000 bytes, five times larger, and the HTTP caps use the same pair of
		// defaults.
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, NETFLOW_TCP_MOBILE_LIMIT, 2000000);
	}

	public int getNetflowTcpWifiLimit() {
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, NETFLOW_TCP_WIFI_LIMIT, 10000000);
	}

	public int getNetflowHttpWifiLimit() {
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, NETFLOW_HTTP_WIFI_LIMIT, 10000000);
	}

	public int getNetflowHttpMobileLimit() {
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, NETFLOW_HTTP_MOBILE_LIMIT, 2000000);
	}

	public long getRequestCycle() {
		// Defaults to 0 when unset.
		return BasePreferences.getLong(mContext, DYNASTIC_PREF, REQUEST_CYCLE, 0);
	}

	public long getSleepCycle() {
		// The default of 600000 ms is 10 minutes.
		return BasePreferences.getLong(mContext, DYNASTIC_PREF, SLEEP_CYCLE, 600000);
	}

	public int getSleepMobileLimit() {
		// Defaults to 5 for mobile and 10 for Wi-Fi when unset.
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, SLEEP_MOBILE_LIMIT, 5);
	}

	public int getSleepWifiLimit() {
		return BasePreferences.getInt(mContext, DYNASTIC_PREF, SLEEP_WIFI_LIMIT, 10);
	}

}
