package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a sample of the network the device is on (Wi-Fi BSSID and network type) at most every 5
 * minutes and sends it on the push connection as an upload message (type 21). It keeps the
 * counters that ConnectionManager.reportLbs reports: samples collected, samples and bytes
 * uploaded (also on mobile), and samples held back by the TCP traffic limit.
 */
public class LbsManager {

    private static final long INTERVAL = 1000L * 60 * 5;

    private static LbsManager instance;
    private long nextSampleTime = 0;

    public static synchronized LbsManager getInstance() {
        if (instance == null) {
            instance = new LbsManager();
        }
        return instance;
    }

    public synchronized void start() {
        long now = System.currentTimeMillis();
        if (now < nextSampleTime) {
            return;
        }
        nextSampleTime = now + INTERVAL;
        Context context = PushSDK.getInstance(null).getContext();
        String netType = NetworkUtil.getNetType(context);
        JSONObject sample = new JSONObject();
        try {
            sample.put("bssid", NetworkUtil.getWifiBssid(context));
            sample.put("net", netType);
            sample.put("time", now);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = sample.toString().getBytes();
        SharedPreferences settings = PreferencesUtil.getPreferences(context, "push_service_setting");
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("collect_counter", settings.getInt("collect_counter", 0) + 1);
        editor.putInt("collect_data_sum", settings.getInt("collect_data_sum", 0) + data.length);
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        if (!NetFlowManager.getInstance(context).isTcpOverLimit()) {
            editor.putInt("exceed_counter", settings.getInt("exceed_counter", 0) + 1);
        } else if (connectionManager.isLogined()) {
            connectionManager.sendUpload(CommonInfo.getInstance().getAppId(), Base64.encode(data));
            editor.putInt("upload_counter", settings.getInt("upload_counter", 0) + 1);
            editor.putInt("upload_data_sum", settings.getInt("upload_data_sum", 0) + data.length);
            if ("mobile".equals(netType)) {
                editor.putInt("upload_data_by_3g", settings.getInt("upload_data_by_3g", 0) + data.length);
            }
        }
        editor.commit();
    }
}
