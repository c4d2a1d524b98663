package com.evrovan.toptennews.utils;

import android.content.Context;

import com.evrovan.toptennews.common.base.InstallationId;
import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * The device ids sent as "mid" and "xid" with every request: the MD5 of the device id, and the
 * random id of this installation.
 */
public final class DeviceIdentity {
    private static String deviceIdHash;

    private DeviceIdentity() {
    }

    public static synchronized String getDeviceIdHash() {
        if (deviceIdHash == null) {
            Context context = SeNewsApplication.getAppContext();
            deviceIdHash = ScreenUtils.md5Hex(ScreenUtils.getDeviceId(context));
        }
        return deviceIdHash;
    }

    public static String getXid() {
        return InstallationId.getInstallationId(SeNewsApplication.getAppContext());
    }
}
