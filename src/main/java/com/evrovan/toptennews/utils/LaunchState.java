package com.evrovan.toptennews.utils;

import android.content.Intent;
import android.text.TextUtils;

/**
 * How the app was started. The leading (splash) screen is shown only for a plain start from the
 * launcher while the main screen is not alive; a start from a link, a notification or a page
 * request ("goto") goes straight on.
 */
public class LaunchState {
    /** True while MainTabActivity is alive (set by it in onCreate, cleared in onDestroy). */
    public static boolean sActive = false;

    private static final LaunchState instance = new LaunchState();

    private boolean launcherStart = true;

    public static LaunchState getInstance() {
        return instance;
    }

    private LaunchState() {
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            launcherStart = true;
            return;
        }
        boolean hasLink = !TextUtils.isEmpty(intent.getDataString());
        boolean hasTarget = intent.getIntExtra("goto", -1) >= 0 || intent.hasExtra("start_type");
        launcherStart = !hasLink && !hasTarget;
    }

    public boolean shouldShowLeading() {
        return launcherStart && !sActive;
    }
}
