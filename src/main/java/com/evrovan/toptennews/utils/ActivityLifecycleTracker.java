package com.evrovan.toptennews.utils;

import android.app.Activity;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.utils.config.AppConfig;

/**
 * Logs each activity's lifecycle steps under the "Activity_Action" tag, and, as a foreground
 * listener of ActivityMonitor, keeps the time the app was last opened (sent with the push pulls)
 * and the time it last went to the background.
 */
public class ActivityLifecycleTracker implements ActivityMonitor.ForegroundListener {
    private static final String TAG = "Activity_Action";
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    private ActivityLifecycleTracker() {
    }

    private static void log(Activity activity, String step) {
        Logger2.d(TAG, activity.getClass().getSimpleName() + " " + step);
    }

    public void onStarted(Activity activity) {
        log(activity, "Start");
    }

    public void onResumed(Activity activity) {
        log(activity, "Resume");
    }

    public void onPaused(Activity activity) {
        log(activity, "Pause");
    }

    public void onStopped(Activity activity) {
        log(activity, "Stop");
    }

    @Override
    public void onForegroundEntered(Activity activity) {
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Latest_Open_Timestamp, System.currentTimeMillis());
    }

    @Override
    public void onBackground(long now) {
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_App_Background_Time, now);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
