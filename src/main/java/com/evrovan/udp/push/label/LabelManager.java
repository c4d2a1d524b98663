package com.evrovan.udp.push.label;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.udp.push.util.PreferencesUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The labels (tags) given to this device for targeted pushes, stored comma-separated under
 * "labels" in push_service_setting. init loads them for the app.
 */
public class LabelManager {

    private static LabelManager instance;

    private Context context;
    private final Set<String> labels = new LinkedHashSet<String>();

    public static synchronized LabelManager getInstance() {
        if (instance == null) {
            instance = new LabelManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        labels.clear();
        SharedPreferences settings = PreferencesUtil.getPreferences(this.context, "push_service_setting");
        for (String label : settings.getString("labels", "").split(",")) {
            if (!TextUtils.isEmpty(label.trim())) {
                labels.add(label.trim());
            }
        }
    }
}
