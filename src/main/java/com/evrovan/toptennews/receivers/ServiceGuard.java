/*
 * Keeps one lazily created instance and registers it at runtime for the time-tick broadcast, which
 * arrives once a minute. On each tick it reads the last-check time from AppConfig and overwrites
 * it with the current time once more than 30 minutes have passed. The boot-completed branch does
 * nothing.
 */
package com.evrovan.toptennews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.Date;

public class ServiceGuard extends BroadcastReceiver {

	private static String TAG = ServiceGuard.class.getName();
	private static String timeTickAction = Intent.ACTION_TIME_TICK;
	private static String bootCompletedAction = Intent.ACTION_BOOT_COMPLETED;

	private static ServiceGuard instance = null;

	public static ServiceGuard getInstance() {
		if (null == instance) {
			instance = new ServiceGuard();
		}
		return instance;
	}

	public static void register(Context context) {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(timeTickAction);
		context.registerReceiver(ServiceGuard.getInstance(), intentfilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (timeTickAction.equals(action)) {
			// Refresh the last check time once more than 30 minutes have passed
			long lastStartPushServiceTime = AppConfig.getInstance().getLong(
					AppConfig.ConfigKey.Conf_Last_Check_Service);
			long nowTime = (new Date()).getTime();
			// 30 * 60 * 1000 is 1,800,000 ms, so a stored time 1,800,001 ms or more in the past
			// gets replaced, and anything newer is left as is.
			if (nowTime - lastStartPushServiceTime > 30 * 60 * 1000) {
				AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Check_Service, nowTime);
			}
		} else if (bootCompletedAction.equals(action)) {
		}
	}
}
