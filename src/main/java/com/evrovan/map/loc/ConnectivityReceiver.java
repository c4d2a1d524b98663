/*
 * Broadcast receiver that, on each connectivity change, refreshes the active network info cached
 * on its ExtraCollector and then tells the collector's WiFi listener whether WiFi is now
 * connected. Other actions are ignored, and any throwable is printed rather than rethrown.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

final class ConnectivityReceiver extends BroadcastReceiver {

    private ExtraCollector owner;

    ConnectivityReceiver(ExtraCollector ec) {
        owner = ec;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // 网络状态变化通知
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // update active network info
                owner.activeNetwork =
                        owner.connectivityManager == null ? null :
                                owner.connectivityManager.getActiveNetworkInfo();
                if (owner.listener != null) {
                    // Every connectivity broadcast fires exactly one of the two callbacks even if
                    // WiFi did not change, so listeners can get repeated connected or disconnected
                    // calls.
                    if (ExtraCollector.isWifiConnected(owner)) {
                        LocLog.info("trigger onWifiConnected");
                        owner.listener.onWifiConnected();
                    } else {
                        LocLog.info("trigger onWifiDisconnected");
                        owner.listener.onWifiDisconnected();
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
