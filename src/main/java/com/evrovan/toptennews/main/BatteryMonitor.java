/*
 * Keeps one static receiver for battery-changed broadcasts and forwards the charge to LevelManager
 * as a percentage. Unregistering clears the static field, so the next register call creates a
 * fresh receiver.
 */
package com.evrovan.toptennews.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evrovan.toptennews.base.level.LevelManager;

public class BatteryMonitor {
    private static BatteryReceiver batteryReceiver;

    public static void registerBatteryReceiver(Activity activity) {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(batteryReceiver, intentFilter);
    }

    public static void unregisterBatteryReceiver(Activity activity) {
        if (batteryReceiver != null) {
            activity.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    private static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer percentage from level*100/scale: level 45 on scale 50 gives 90. A missing
            // extra (defaulted to -1) or a zero scale reports -1 instead of dividing.
            LevelManager.setLevel((level >= 0 && scale > 0) ? level * 100 / scale : -1);
        }
    }
}
