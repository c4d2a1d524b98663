/*
 * Process-wide singleton that holds device and app settings for the push code. getInstance creates
 * the one object lazily under the class lock. init must then be called with a non-null Context to
 * fill it: the OS level and screen size come from the platform, and the app's identifiers and push
 * switches come from manifest meta-data. Until init runs, or where it fails part way, the getters
 * return the field defaults.
 */
package com.evrovan.udp.push.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evrovan.udp.push.util.Utils;

public class CommonInfo {
    private int osVersion;
    private String deviceId = "";
    private String packageName = "";
    /**
     * -1 means the value was never read. It stays -1 when the app has no meta-data bundle, but
     * becomes 0 when the bundle exists without an int "appid" entry.
     */
    private int appId = -1;
    private float sdkVersion = -1f;
    private String appKey = "";
    private boolean pushServiceEnabled = true;
    private String pushChannel = "-1";
    private boolean pushActiveEnabled = true;
    private boolean deviceInfoEnabled = true;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private static CommonInfo instance;

    private CommonInfo() {
    }

    public int getOsVersion() {
        return osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isActive() {
        return pushActiveEnabled;
    }

    public static synchronized CommonInfo getInstance() {
        if (null == instance) {
            instance = new CommonInfo();
        }
        return instance;
    }

    /**
     * A null context changes nothing. Screen size is read outside the try, so failures there reach
     * the caller. Inside the try, an exception is only printed: fields assigned before the failing
     * call keep their new values and later ones keep their defaults.
     */
    public void init(Context context) {
        if (null != context) {
            this.context = context;
            this.osVersion = android.os.Build.VERSION.SDK_INT;

            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            try {
                packageName = this.context.getApplicationContext()
                        .getPackageName();
                deviceId = Utils.getDeviceId(this.context);
                ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    appId = appInfo.metaData.getInt("appid", 0);
                    sdkVersion = appInfo.metaData.getFloat("SdkVersion");
                    // Bundle.getString yields null for a missing key, so appKey and pushChannel
                    // can become null here despite their non-null defaults.
                    appKey = appInfo.metaData.getString("appkey");
                    pushChannel = appInfo.metaData.getString("sg_push_channel");
                    pushActiveEnabled = appInfo.metaData.getBoolean("sg_push_active_enable", true);
                    pushServiceEnabled = appInfo.metaData.getBoolean("PushServiceEnabledDefault", true);
                    deviceInfoEnabled = appInfo.metaData.getBoolean("sg_push_deviceInfo_enable", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
