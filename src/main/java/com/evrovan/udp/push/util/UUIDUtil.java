package com.evrovan.udp.push.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's push channel id (udid), kept in push_service_setting. It starts as the device id;
 * when there is none, or after the server rejected the udid (resetUdid), a random one is made.
 */
public class UUIDUtil {

    public static synchronized String getUdid(Context context) {
        String udid = PreferencesUtil.getPreferences(context, "push_service_setting").getString("udid", "");
        if (TextUtils.isEmpty(udid)) {
            udid = PhoneUtil.getPushDeviceId(context);
            if (TextUtils.isEmpty(udid)) {
                udid = newUdid();
            }
            saveUdid(context, udid);
        }
        return udid;
    }

    public static synchronized void resetUdid(Context context) {
        saveUdid(context, newUdid());
    }

    private static String newUdid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void saveUdid(Context context, String udid) {
        PreferencesUtil.getPreferences(context, "push_service_setting").edit().putString("udid", udid).commit();
    }
}
