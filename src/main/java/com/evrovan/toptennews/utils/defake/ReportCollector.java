package com.evrovan.toptennews.utils.defake;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.toptennews.utils.AppVersionInfo;

import java.util.Collection;

/**
 * Gathers channel, device, time and custom parameters into one signed payload. The order of the
 * parameters fixes the encoded text.
 */
public final class ReportCollector {
    private TextCodec encoder;
    private String mChannelId;
    private String appVersion;
    private ParamsSource customProvider;

    public ReportCollector() {
        this.encoder = new ReportEncoder();
    }

    /**
     * Null or empty values fall back to the AppVersionInfo defaults. The lock pairs with the read
     * in addChannelParams.
     */
    public void configure(String chn, String ver) {
        synchronized (this) {
            if (TextUtils.isEmpty(chn)) {
                this.mChannelId = AppVersionInfo.defaultChannel;
            } else {
                this.mChannelId = chn;
            }

            if (TextUtils.isEmpty(ver)) {
                this.appVersion = AppVersionInfo.defaultVersion;
            } else {
                this.appVersion = ver;
            }
        }
    }

    /**
     * Parameter order is channel, device, time, custom. Without configure, chn and apv are null
     * and are sent as nil.
     */
    public SignedPayload collect(Context ctx) {
        RequestBuilder builder = new RequestBuilder("1.1", encoder);
        DeviceInfo info = DeviceInfo.create(ctx);
        addChannelParams(builder);
        addDeviceParams(info, builder);
        addTimeParam(builder);
        addCustomParams(builder);
        return builder.build();
    }

    /**
     * The provider can be set only once, and null is rejected.
     */
    public synchronized void setCustomProvider(ParamsSource provider) {
        if (this.customProvider != null) {
            throw new IllegalStateException("custom provider already set");
        }
        if (provider == null) {
            throw new IllegalArgumentException("Empty custom provider arg");
        }
        this.customProvider = provider;
    }

    private void addDeviceParams(DeviceInfo info, RequestBuilder builder) {
        builder.addParam("ime", info.deviceId);
        builder.addParam("bod", info.board);
        builder.addParam("cpu", info.cpuInfo);
        builder.addParam("ram", "" + info.totalMemory);
        builder.addParam("man", info.manufacturer);
        builder.addParam("mod", info.model);
        builder.addParam("res", info.screenSize);
        builder.addParam("mac", info.macAddress);
        builder.addParam("ims", info.imsi);
        builder.addParam("aid", info.androidId);
        builder.addParam("adv", info.osVersion);
        builder.addParam("dfuuid", info.uuid);
        builder.addParam("macNew1", info.wlanMacAddress);
        builder.addParam("macNew2", info.allMacAddresses);
    }

    private void addChannelParams(RequestBuilder builder) {
        String chn, ver;
        synchronized (this) {
            chn = this.mChannelId;
            ver = this.appVersion;
        }
        builder.addParam("chn", chn);
        builder.addParam("apv", ver);
    }

    private void addTimeParam(RequestBuilder builder) {
        // Whole seconds, truncated. For example, 12,345,678 ms becomes "12345".
        builder.addParam("tim", "" + System.currentTimeMillis() / 1000);
    }

    /**
     * The provider is read under the lock but called outside it. An exception is logged, and pairs
     * added before it remain in the builder.
     */
    private void addCustomParams(RequestBuilder builder) {
        ParamsSource provider = null;
        synchronized (this) {
            provider = this.customProvider;
        }
        if (provider != null) {
            try {
                Collection<Pair<String, String>> params = provider.getParameters();
                if (params != null) {
                    for (Pair<String, String> param : params) {
                        builder.addParam(param.first, param.second);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
