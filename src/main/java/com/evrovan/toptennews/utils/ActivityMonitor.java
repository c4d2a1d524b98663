package com.evrovan.toptennews.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Tells listeners when the app as a whole enters the foreground (its first activity starts) and
 * goes to the background (its last started activity stops or is destroyed), and passes on every
 * resume and pause. Activities report their lifecycle here (BaseActivity does); main thread only.
 */
public class ActivityMonitor {
    public interface ForegroundListener {
        void onForegroundEntered(Activity activity);

        /** now: the time the app went to the background. */
        void onBackground(long now);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    private static final ActivityMonitor instance = new ActivityMonitor();

    private final Set<Activity> started = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    private final List<ForegroundListener> listeners = new ArrayList<ForegroundListener>();

    public static ActivityMonitor getInstance() {
        return instance;
    }

    private ActivityMonitor() {
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    private List<ForegroundListener> snapshot() {
        return new ArrayList<ForegroundListener>(listeners);
    }

    public void onActivityStarted(Activity activity) {
        boolean wasBackground = started.isEmpty();
        if (started.add(activity) && wasBackground) {
            for (ForegroundListener l : snapshot()) {
                l.onForegroundEntered(activity);
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        for (ForegroundListener l : snapshot()) {
            l.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (ForegroundListener l : snapshot()) {
            l.onActivityPaused(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        leave(activity);
    }

    /** An activity destroyed without a stop (finished before it started) leaves too. */
    public void onActivityDestroyed(Activity activity) {
        leave(activity);
    }

    private void leave(Activity activity) {
        if (started.remove(activity) && started.isEmpty()) {
            long now = System.currentTimeMillis();
            for (ForegroundListener l : snapshot()) {
                l.onBackground(now);
            }
        }
    }
}
