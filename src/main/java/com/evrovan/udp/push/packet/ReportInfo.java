/*
 * Reads device details through PhoneUtil during construction and keeps them as a DeviceInfo.
 */
package com.evrovan.udp.push.packet;

import android.content.Context;

import com.evrovan.udp.push.util.PhoneUtil;

/**
 * 机型信息
 */

public class ReportInfo {
    private DeviceInfo deviceInfo;
    protected final String quote = "\"";
    protected StringBuilder builder = new StringBuilder("");
    public ReportInfo(Context context) {
         // The context is used only inside the constructor and is not stored.
         deviceInfo = PhoneUtil.getDeviceInfo(context);
    }
}
