package com.evrovan.passportsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * Checks of what the host app hands the SDK; a wrong setup fails at once with an exception that
 * names what is missing.
 */
public class ConfigUtils {

    /**
     * Throws IllegalArgumentException when any value is null or an empty string; desc names the
     * values in the order given.
     */
    public static void checkArgs(String desc, Object... args) {
        if (args == null) {
            throw new IllegalArgumentException(desc + " must not be null");
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null || (arg instanceof CharSequence && TextUtils.isEmpty((CharSequence) arg))) {
                throw new IllegalArgumentException(desc + " must not be empty (argument " + (i + 1) + ")");
            }
        }
    }

    /** The SDK logs and config fetches follow the host app's debuggable flag. */
    public static void syncIsDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        PassportInternalConstant.DEBUG = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * WeChat answers the app at <package>.wxapi.WXEntryActivity, so that activity must be declared
     * and exported.
     */
    public static void checkWeChatManifestConfig(Context context) {
        String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
        try {
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context.getPackageName(), entry), 0);
            if (!info.exported) {
                throw new RuntimeException(entry + " must be exported in your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Unable to find " + entry + ", have you declared this activity in your AndroidManifest.xml?");
        }
    }
}
