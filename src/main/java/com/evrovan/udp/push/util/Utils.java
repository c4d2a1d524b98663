package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the push SDK: the device id and tag, the packages that carry the SDK, which
 * of them runs the shared PushService, and the push on/off switch.
 */
public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getDeviceId(Context context) {
        return PhoneUtil.getPushDeviceId(context);
    }

    /** Maker and model, e.g. "Xiaomi MI 6", matched against the custom layout list. */
    public static String getDeviceTag(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The push switch of this package: the stored choice (PreferencesUtil.setPushServiceEnabled),
     * else the manifest's PushServiceEnabledDefault (true when absent).
     */
    public static boolean isPushEnabled(Context context) {
        if (context == null) {
            return false;
        }
        boolean enabledDefault = true;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                enabledDefault = ai.metaData.getBoolean("PushServiceEnabledDefault", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferencesUtil.getPreferences(context, "push_service_setting");
        return preferences.getBoolean("push_service_enabled", enabledDefault);
    }

    /** Every package that declares the SDK's METHOD receiver, this one included, each once. */
    public static ArrayList<String> getPushPackageNames(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        List<ResolveInfo> receivers = PushSDKUtil.queryPushReceivers(context);
        if (receivers != null) {
            for (ResolveInfo info : receivers) {
                if (info != null && info.activityInfo != null && !names.contains(info.activityInfo.packageName)) {
                    names.add(info.activityInfo.packageName);
                }
            }
        }
        return names;
    }

    /**
     * The package whose PushService holds the connection for all SDK apps: among the packages with
     * push on, the one of highest priority (PushSDKUtil.getPriority), a tie going to the greater
     * package-name hash. "" when none qualifies.
     */
    public static String getPushPackageName(Context context) {
        String host = "";
        long hostPriority = Long.MIN_VALUE;
        if (context == null) {
            return host;
        }
        for (String pkg : getPushPackageNames(context)) {
            try {
                Context pkgContext = pkg.equals(context.getPackageName()) ? context
                        : context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
                if (!isPushEnabled(pkgContext)) {
                    continue;
                }
                long priority = PreferencesUtil.getPreferences(pkgContext, "push_service_setting").getLong("priority", 0);
                if (priority == 0) {
                    priority = PushSDKUtil.getPriority(pkgContext);
                }
                if (priority > hostPriority || (priority == hostPriority && pkg.hashCode() > host.hashCode())) {
                    host = pkg;
                    hostPriority = priority;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    /** The PushService packages a request goes to: the elected host, else this package. */
    public static ArrayList<String> getPushServicePackages(Context context) {
        ArrayList<String> packages = new ArrayList<String>();
        if (context == null) {
            return packages;
        }
        String host = getPushPackageName(context);
        packages.add(isEmpty(host) ? context.getPackageName() : host);
        return packages;
    }
}
