package com.evrovan.toptennews.newslist;

import android.os.SystemClock;

import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

/**
 * Decides when the floating "new content" tip of the recommend list is due again: once
 * REFRESH_TIP_DURATION seconds (cloud config, as RefreshTipManager uses it) have passed since the
 * last reset. The clock starts when the timer is first used.
 */
public class RefreshTipTimer {
    private long lastResetTime = SystemClock.elapsedRealtime();

    public static RefreshTipTimer getInstance() {
        return Holder.INSTANCE;
    }

    /** Starts a new full period, e.g. after a tip was shown or the page was left. */
    public void reset() {
        lastResetTime = SystemClock.elapsedRealtime();
    }

    public boolean shouldShowTip() {
        long period = CloudConfig.getIntValue(CloudConfigKey.REFRESH_TIP_DURATION) * 1000L;
        return SystemClock.elapsedRealtime() - lastResetTime >= period;
    }

    private static class Holder {
        private static final RefreshTipTimer INSTANCE = new RefreshTipTimer();
    }

    private RefreshTipTimer() {
    }
}
