// Stand-in for the Facebook Android SDK's NativeProtocol (the SDK is not available here): whether
// the Facebook app is installed and offers its platform service.
package com.facebook.internal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class NativeProtocol {
    public static final int NO_PROTOCOL_AVAILABLE = -1;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String PLATFORM_SERVICE_ACTION = "com.facebook.platform.PLATFORM_SERVICE";
    /** The newest protocol version this SDK speaks. */
    private static final int PROTOCOL_VERSION = 20170417;

    public static int getLatestAvailableProtocolVersionForService(int minimumVersion) {
        Context context = ActivityThread.currentApplication();
        if (context == null || PROTOCOL_VERSION < minimumVersion) {
            return NO_PROTOCOL_AVAILABLE;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return PROTOCOL_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            return NO_PROTOCOL_AVAILABLE;
        }
    }

    public static Intent createPlatformServiceIntent(Context context) {
        Intent intent = new Intent(PLATFORM_SERVICE_ACTION).setPackage(FACEBOOK_PACKAGE);
        return context.getPackageManager().resolveService(intent, 0) != null ? intent : null;
    }
}
