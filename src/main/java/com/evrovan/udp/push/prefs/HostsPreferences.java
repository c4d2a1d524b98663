/*
 * Stores lists of push server entries in the push_hosts preferences file, one string per indexed
 * key. There is a plain host_ series and separate wifi_host_sorted_ and mobile_host_sorted_
 * series. Entries are written with toString and rebuilt with ServerPush.parse. Readers scan
 * indexes from 0 and stop at the first empty key, so at most 100 entries up to the first gap come
 * back. The same file keeps a next-time string that defaults to "0".
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;

import java.util.ArrayList;
import java.util.Arrays;

public class HostsPreferences {
	private static final String KEY_NEXT_TIME = "next_time";

	private Context mContext;

	private static HostsPreferences mInstance = null;

	private HostsPreferences(Context context) {
		this.mContext = context;
	}

	public synchronized static HostsPreferences getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new HostsPreferences(context);
		}
		return mInstance;
	}

	private void putPref(String key, String value) {
		BasePreferences.putString(mContext, "push_hosts", key, value);
	}

	public void setNextTime(String nextTime) {
		BasePreferences.putString(mContext, "push_hosts", KEY_NEXT_TIME, nextTime);
	}

	public String getNextTime() {
		return BasePreferences.getString(mContext, "push_hosts", KEY_NEXT_TIME, "0");
	}

	public ServerPush[] getHosts() {

		ArrayList<ServerPush> array = new ArrayList<ServerPush>();
		// Stops at the first missing or empty index; an entry at host_5 is never read if host_4 is
		// absent.
		for (int i = 0; i < 100; i++) {
			String temp = BasePreferences.getString(mContext, "push_hosts", "host_" + i, "");
			if (TextUtils.isEmpty(temp))
				break;
			array.add(ServerPush.parse(temp));
		}
		ServerPush[] hosts = new ServerPush[array.size()];
		for (int k = 0; k < array.size(); k++) {
			hosts[k] = array.get(k);
		}
		return hosts;
	}

	public void setHosts(ServerPush[] hosts) {
		if (null == hosts) {
			return;
		}
		// Only indexes 0 to hosts.length-1 are written. Entries left from an earlier, longer list
		// stay, and getHosts reads them after the new ones unless clear() ran first.
		for (int i = 0; i < hosts.length; i++) {
			putPref("host_" + i, hosts[i].toString());
		}
	}

	public ServerPush[] getSortedHosts(boolean isWifi) {
		ArrayList<ServerPush> array = new ArrayList<ServerPush>();
		String prefix = isWifi ? "wifi_host_sorted_" : "mobile_host_sorted_";
		for (int i = 0; i < 100; i++) {
			String temp = BasePreferences.getString(mContext, "push_hosts", prefix + i, "");
			if (TextUtils.isEmpty(temp))
				break;
			array.add(ServerPush.parse(temp));
		}
		ServerPush[] hosts = new ServerPush[array.size()];
		for (int k = 0; k < array.size(); k++) {
			hosts[k] = array.get(k);
		}
		return hosts;
	}

	public void setSortedHosts(boolean isWifi, SortedServerPush[] hosts) {
		if (null == hosts) {
			return;
		}
		// Sorts the caller's array in place by SortedServerPush's natural order, so the stored
		// index order matches that order.
		Arrays.sort(hosts);
		String prefix = isWifi ? "wifi_host_sorted_" : "mobile_host_sorted_";
		for (int i = 0; i < hosts.length; i++) {
			putPref(prefix + i, hosts[i].toString());
		}
	}

	public void clear() {
		BasePreferences.clear(mContext, "push_hosts");
	}

}
