package com.evrovan.toptennews.category;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.utils.config.AppConfig;

/**
 * Schedules when the video tip is shown.
 */
public class VideoTipScheduler {
    /**
     * Listener called once the tip interval has elapsed.
     */
    public interface TipShowListener {
        /**
         * Called when it's time to show a tip.
         */
        boolean tryShowTip();
    }

    /**
     * Listener notified when the tip is dismissed.
     */
    public interface TipDismissListener {
        void onTipDismissed();
    }

    // --- State ---
    private boolean initialized = false;
    /**
     * Checked by tipRunnable so a run already queued does nothing once the tab is hidden.
     */
    private boolean videoVisible;
    /**
     * -1 until startTipTimer restores the saved value.
     */
    private long lastSwitchTime = -1;
    /**
     * Example: a cloud value of 30 seconds gives 30000 ms.
     */
    private long tipIntervalMs;

    // --- Handler ---
    private Handler mHandler;

    // --- Dependencies (set via setters) ---
    private TipShowListener channelTabs;
    private TipDismissListener tipPopup;

    private VideoTipScheduler() {
    }

    /**
     * The holder class creates the instance on first getInstance, and the JVM makes class
     * initialization thread-safe.
     */
    private static class SingletonHolder {
        private static VideoTipScheduler INSTANCE = new VideoTipScheduler();
    }

    public static VideoTipScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set the listener that shows the tip.
     * 
     * @param listener the listener that handles actual tip showing
     */
    public void setChannelTabs(TipShowListener listener) {
        this.channelTabs = listener;
    }

    /**
     * Set the tip dismiss listener.
     * 
     * @param listener the listener for dismiss events
     */
    public void setTipPopup(TipDismissListener listener) {
        this.tipPopup = listener;
    }

    /**
     * Set video tab visibility and start or stop the timer accordingly.
     * 
     * @param visible true if video tab is currently visible
     */
    public void setVideoVisible(boolean visible) {
        this.videoVisible = visible;

        if (visible) {
            startTipTimer();
        } else {
            stopTipTimer();
        }
    }

    /**
     * Restore the last switch time and restart the tip check.
     */
    public void startTipTimer() {
        // Every timer method does nothing before init(), when mHandler is still null. Removing
        // first keeps at most one check queued.
        if (initialized) {
            lastSwitchTime = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Switch_Video);
            mHandler.removeCallbacks(tipRunnable);
            mHandler.post(tipRunnable);
        }
    }

    /**
     * Stop the pending tip check.
     */
    public void stopTipTimer() {
        if (initialized) {
            mHandler.removeCallbacks(tipRunnable);
        }
    }

    /**
     * Record the current time as the last switch, persist it and restart
     * the tip check while the video tab is visible.
     */
    public void recordSwitchTime() {
        if (initialized) {
            lastSwitchTime = System.currentTimeMillis();
            // Persisted so the countdown survives restarts and startTipTimer can restore it.
            AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Switch_Video, lastSwitchTime);
            mHandler.removeCallbacks(tipRunnable);
            if (videoVisible) {
                mHandler.post(tipRunnable);
            }
        }
    }

    /**
     * Record the switch time and notify the tip popup.
     */
    public void dismissTip() {
        if (initialized) {
            // Dismissing counts as a switch, so the countdown restarts from now.
            recordSwitchTime();
            if (tipPopup != null) {
                tipPopup.onTipDismissed();
            }
        }
    }

    /**
     * Initialize the scheduler.
     */
    public void init() {
        // The main looper runs the checks and the tryShowTip calls on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Multiplying by a long keeps the result from overflowing int for large intervals.
        tipIntervalMs = CloudConfig.getIntValue(CloudConfigKey.VideoTipInterval) * 1000L;
        initialized = true;
        // The timer is not started here
    }

    /**
     * Stop the scheduler.
     */
    public void release() {
        initialized = false;
        // Must follow init(); mHandler is null before it.
        mHandler.removeCallbacks(tipRunnable);
    }

    /**
     * Shows the tip once the interval since the last switch has passed,
     * otherwise reschedules itself.
     */
    private final Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!initialized || !videoVisible) {
                return;
            }

            boolean showVideoTip = CloudConfig.getBooleanValue(CloudConfigKey.ShowVideoTip);
            if (!showVideoTip) {
                // Returns without rescheduling; checks resume only after the next start or switch
                // record.
                return;
            }

            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastSwitchTime;

            // Once due, the tip is tried once and not rescheduled; the result of tryShowTip is
            // ignored. Example: interval 60000, diff 45000 waits 15000 ms more.
            if (diff >= tipIntervalMs) {
                if (channelTabs != null) {
                    channelTabs.tryShowTip();
                }
            } else {
                // Not yet time, reschedule
                mHandler.postDelayed(this, tipIntervalMs - diff);
            }
        }
    };
}
