// Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK and its servers are not available
// here). It takes what the app sends: the configuration, and one page session per onResume/onPause
// pair, timed and kept in memory in the order they end.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;
        final EScenarioType scenarioType;
        final boolean catchCrash;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType scenarioType,
                boolean catchCrash) {
            this.appKey = appKey;
            this.channel = channel;
            this.scenarioType = scenarioType;
            this.catchCrash = catchCrash;
        }
    }

    private static UMAnalyticsConfig config;
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static boolean catchUncaughtExceptions = true;
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();
    /** Ended page sessions, each "page name:duration in ms". */
    static final List<String> sessions = new ArrayList<String>();

    public static void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        config = umAnalyticsConfig;
        scenarioType = umAnalyticsConfig.scenarioType;
        catchUncaughtExceptions = umAnalyticsConfig.catchCrash;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            sessions.add(page + ":" + (SystemClock.elapsedRealtime() - start));
        }
    }
}
