/*
 * Adds up foreground time for the day in AppConfig. Entering the foreground stamps lastActiveTime
 * and starts a five-second tick. Each tick adds the time since the previous stamp and then
 * re-stamps. Going to the background adds the final slice and stops the tick. Before every
 * addition, resetIfNewDay zeroes the total and stores a new first-launch time if the calendar day
 * has changed, or if the app version name differs from the stored one. The version check runs once
 * per instance.
 */
package com.evrovan.toptennews.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.PrefStore;

public class UseTimeTracker implements ActivityMonitor.ForegroundListener {
    private long lastActiveTime;
    /**
     * This is the tick period in milliseconds.
     */
    private final long tickInterval = 5 * 1000;
    /**
     * Once this is set, later resetIfNewDay calls skip the version comparison and use only the day
     * comparison.
     */
    private boolean versionChecked = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstance call has to happen on a thread that has one.
     */
    private final Handler handler = new Handler();

    private static class InstanceHolder {
        private static UseTimeTracker instance = new UseTimeTracker();
    }

    private UseTimeTracker() {}

    public static UseTimeTracker getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onForegroundEntered(Activity activity) {
        // 更新当前时刻为上次活跃时间.
        lastActiveTime = System.currentTimeMillis();
        // Posting runs the first tick right away. After that, each tick reschedules itself.
        handler.post(tickRunnable);
    }

    @Override
    public void onBackground(long ts) {
        // 获取此时时刻...
        recordUsage(ts);
        // The final slice is recorded before the tick is removed, so the time up to ts is counted
        // once.
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Example: with lastActiveTime at 10000 and now at 15000, 5000 ms is added and the stamp moves
     * to 15000. A delta of zero or less, such as a duplicate call in the same millisecond or a
     * clock set back, only re-stamps.
     */
    public void recordUsage(long now) {
        // 记录时间差...
        long delta = now - lastActiveTime;
        if (delta <= 0) {
            // 时间乱了，重新记录当前时刻为上次记录时间.
            lastActiveTime = now;
            return;
        }
        // 检查是否到第二天，重置各种信息...
        resetIfNewDay(now);

        long todayUseTime = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Today_Use_Time_New_New);
        todayUseTime += delta;
        AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Today_Use_Time_New_New, todayUseTime);
        lastActiveTime = now;
    }

    public long getTodayUseTime() {
        // Resetting first keeps the previous day's total from being returned. Time since the last
        // tick is not included.
        resetIfNewDay(System.currentTimeMillis());
        return AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Today_Use_Time_New_New);
    }

    public long getTodayFirstLaunchTime() {
        // No reset happens here, so the previous day's value can come back until something calls
        // resetIfNewDay.
        return AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Today_First_LauchTime_New_New);
    }

    public void resetIfNewDay(long now) {
        long firstLaunchTime = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Today_First_LauchTime_New_New);
        boolean newDay = false;
        // The do/while(false) block lets a version change break out and skip the day comparison,
        // since the reset is already decided.
        do {
            if (!versionChecked) {
                versionChecked = true;
                String lastVersion = PrefStore.getInstance().getString(PrefStore.PrefKey.Conf_Cur_Version);
                String curVersion = ScreenUtils.getVersionName(SeNewsApplication.getAppContext());
                // An empty current version skips the version path entirely.
                if (!TextUtils.isEmpty(curVersion)
                        && !curVersion.equalsIgnoreCase(lastVersion)) {
                    PrefStore.getInstance().setString(PrefStore.PrefKey.Conf_Cur_Version, curVersion);
                    newDay = true;
                    break;
                }
            }
            // The stored first-launch time starts at 0L by default, so that value is compared
            // against now.
            newDay = !ScreenUtils.isSameDay(firstLaunchTime, now);
        } while (false);

        if (newDay) {
            // The first-launch time becomes the moment of detection, not midnight.
            firstLaunchTime = now;
            AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Today_First_LauchTime_New_New, firstLaunchTime);

            long todayUseTime = 0;
            AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Today_Use_Time_New_New, todayUseTime);
        }
    }

    /**
     * Each run records usage and then re-posts itself. Only removeCallbacks in onBackground ends
     * the chain.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run(){
            recordUsage(System.currentTimeMillis());
            handler.postDelayed(tickRunnable, tickInterval);
        }
    };
}
