/*
 * Relaunches MainTabActivity when the app returns to the foreground after being idle longer than a
 * cloud-configured interval. lastActiveTime is updated when the app goes to the background, when
 * markActive is called, and on each relaunch. onForegroundEntered compares the time elapsed since
 * then against the interval.
 */
package com.evrovan.toptennews.newslist;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ActivityMonitor;

public class ReactiveLauncher implements ActivityMonitor.ForegroundListener {

    private long lastActiveTime = System.currentTimeMillis();

    public static ReactiveLauncher getInstance() {
        // The Holder class creates the single instance lazily, when getInstance is first called.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static ReactiveLauncher INSTANCE = new ReactiveLauncher();
    }

    public void markActive() {
        lastActiveTime = System.currentTimeMillis();
    }

    private ReactiveLauncher() {
    }

    @Override
    public void onForegroundEntered(Activity activity) {
        long now = System.currentTimeMillis();
        // The config value is in seconds; e.g. 1800 becomes 1,800,000 ms, so returning after 31
        // minutes relaunches, while exactly 30 minutes does not because the comparison is strict.
        long value = CloudConfig.getLongValue(CloudConfigKey.REACTIVIE_INTERVAL) * 1000L;
        if ((now - lastActiveTime) > value) {
            if (activity != null) {
                // Resetting the time before starting the activity keeps the next foreground entry
                // from relaunching again straight away.
                lastActiveTime = now;
                PbiReporter.pingReactiveApp();
                Intent i = new Intent(activity, MainTabActivity.class);
                // CLEAR_TOP closes any activities above a running MainTabActivity, and the
                // "reactive" extra marks this launch as a relaunch.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("reactive", true);
                activity.startActivity(i);
            }
        }
    }

    @Override
    public void onBackground(long now) {
        lastActiveTime = now;
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }
}
