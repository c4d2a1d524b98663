package com.evrovan.toptennews.utils;

import android.content.Context;

import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

/**
 * Status checks of switches from the cloud config, addressed by the key's ordinal.
 */
public final class ConfigUtils2 {
    private ConfigUtils2() {
    }

    /** Whether the cloud switch with this ordinal is on; false for an unknown ordinal. */
    public static Boolean check(Context context, Integer keyIndex) {
        CloudConfigKey[] keys = CloudConfigKey.values();
        if (keyIndex == null || keyIndex < 0 || keyIndex >= keys.length) {
            return false;
        }
        Boolean value = CloudConfig.getBooleanValue(keys[keyIndex]);
        return value != null && value;
    }
}
