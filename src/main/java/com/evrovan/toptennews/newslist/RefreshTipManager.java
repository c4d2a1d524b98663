/*
 * Signals a refresh tip a cloud-configured number of seconds after scheduleTip is called. A
 * java.util.Timer waits out the delay, then posts to a Handler, so the flag change and the
 * listener call run on that Handler's thread. isTipShown reports whether the tip has fired since
 * the last schedule or reset. One shared instance is reached through getInstance.
 */
package com.evrovan.toptennews.newslist;

import android.os.Handler;

import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshTipManager {
    public interface Listener {
        void onTipReady();
    }

    private Timer mTimer;
    private TimerTask refreshTask;
    private boolean tipShown;

    /**
     * Created together with the instance, so it is bound to the Looper of the thread that first
     * calls getInstance.
     */
    private Handler mHandler = new Handler();

    private Listener listener;

    public static RefreshTipManager getInstance() {
        return Holder.INSTANCE;
    }

    public void scheduleTip() {
        // Each call cancels the earlier task and timer before starting new ones, so only the
        // latest schedule can fire.
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        tipShown = false;
        mTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tipShown = true;
                        if (listener != null) {
                            listener.onTipReady();
                        }
                    }
                });
            }
        };
        // The duration is in seconds from CloudConfig; e.g. 30 gives a 30000 ms delay.
        mTimer.schedule(refreshTask, CloudConfig.getIntValue(CloudConfigKey.REFRESH_TIP_DURATION) * 1000);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isTipShown() {
        return tipShown;
    }

    /**
     * Also drops the listener, so a tip scheduled afterwards sets the flag but notifies nobody
     * until setListener is called again.
     */
    public void reset() {
        cancelTimers();
        tipShown = false;
        listener = null;
    }

    private void cancelTimers() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private static class Holder {
        private static RefreshTipManager INSTANCE = new RefreshTipManager();
    }

    private RefreshTipManager() {
    }
}
