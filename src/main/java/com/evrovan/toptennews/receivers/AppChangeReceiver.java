package com.evrovan.toptennews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.toptennews.detail.wap.WapDetailManager;
import com.evrovan.toptennews.net.download.AppInstallManager;

/**
 * Keeps the install records in step with package broadcasts; the package name is the
 * scheme-specific part of the intent's package: URI.
 */
public class AppChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // A switch on a null String throws, so an intent without an action is not tolerated here.
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_INSTALL:
                String appDataString = intent.getData().getSchemeSpecificPart();
                AppInstallManager.getInstance().onInstalled(appDataString, true);
                handleWapPackageAdded(intent);
                break;
            // Both removal actions clear the record, so one uninstall may arrive twice; removing
            // an entry that is already gone must be harmless.
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
            case Intent.ACTION_PACKAGE_REMOVED:
                appDataString = intent.getData().getSchemeSpecificPart();
                AppInstallManager.getInstance().removeIgnored(appDataString);
                break;
        }
    }

    /**
     * Only reacts when the wap feature is on and the new package is one the manager tracks.
     */
    private void handleWapPackageAdded(Intent intent) {
        if (WapDetailManager.enabled) {
            String appDataString = intent.getData().getSchemeSpecificPart();
            if (WapDetailManager.getInstance().containsPackage(appDataString)) {
                WapDetailManager.getInstance().onPackageInstalled();
            }
        }
    }
}
