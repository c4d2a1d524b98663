package com.evrovan.toptennews.common.pingback.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.evrovan.toptennews.common.b.e.c.Dispatchers;
import com.evrovan.toptennews.common.pingback.executor.PingbackExecutor;
import com.evrovan.toptennews.common.pingback.store.PingbackStore;
import com.evrovan.toptennews.utils.network.NetworkUtils;

/**
 * Sends the pingbacks kept in PingbackStore again whenever the network comes back (and once at
 * start), on the pingback thread; one that fails again goes back into the store.
 */
public class PingbackUploader {
    private static final PingbackUploader instance = new PingbackUploader();
    private boolean registered;

    public static PingbackUploader getInstance() {
        return instance;
    }

    private PingbackUploader() {
    }

    public synchronized void init(Context context) {
        final Context appContext = context.getApplicationContext();
        if (!registered) {
            registered = true;
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (NetworkUtils.isNetworkAvailable(c)) {
                        uploadPending();
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            uploadPending();
        }
    }

    void uploadPending() {
        PingbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Pair<String, String> p : PingbackStore.getInstance().takeAll()) {
                    Dispatchers.getDirect().send(p.first, p.second);
                }
            }
        });
    }
}
