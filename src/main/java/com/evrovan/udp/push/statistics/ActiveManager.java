package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.http.HttpTransaction;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.UUIDUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the list of installed apps, RSA-encrypted (PhoneUtil.getEncryptedAppList), to the push
 * server's log endpoint at most once a day. ConnectionManager calls onStart only while the
 * server has app-list collection on (PreferencesUtil.isActiveEnable).
 */
public class ActiveManager {

    private static final long DAY = 1000L * 60 * 60 * 24;

    private static ActiveManager instance;
    private Context context;

    private ActiveManager(Context context) {
        this.context = context;
    }

    public static synchronized ActiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActiveManager(context);
        }
        return instance;
    }

    public void onStart() {
        SharedPreferences settings = PreferencesUtil.getPreferences(context, "push_service_setting");
        long now = System.currentTimeMillis();
        long next = settings.getLong("next_applist_time", 0);
        // a next time more than a day ahead means the clock was turned back
        if (now < next && now + DAY > next) {
            return;
        }
        settings.edit().putLong("next_applist_time", now + DAY).commit();
        String apps = PhoneUtil.getEncryptedAppList(context);
        if (TextUtils.isEmpty(apps)) {
            return;
        }
        JSONObject appJson = new JSONObject();
        try {
            appJson.put("encryptVersion", "1.0");
            appJson.put("data", apps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTransaction trans = new HttpTransaction(context, "http://pull.push.example/report/log.do", 11, new HttpRequestCallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                if (statusCode != 200) {
                    LogUtil.logToFile(context, LogUtil.prefixWithLevel(1, "ActiveManager.onStart()_report_fail_" + statusCode));
                }
            }
        });
        trans.addParam("udid", UUIDUtil.getUdid(context));
        trans.addParam("appList", appJson.toString());
        trans.execute();
    }
}
