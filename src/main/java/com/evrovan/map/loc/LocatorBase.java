package com.evrovan.map.loc;

import android.content.Context;
import android.os.Handler;

/**
 * Base of the collectors: each runs its timers on the environment's handler and its slow work on
 * the environment's executor.
 */
abstract class LocatorBase {
	private final AppEnv appEnv;

	LocatorBase(AppEnv appEnv) {
		this.appEnv = appEnv;
	}

	Context getContext() {
		return appEnv.getContext();
	}

	Handler getHandler() {
		return appEnv.getHandler();
	}

	boolean post(Runnable task) {
		return appEnv.getHandler().post(task);
	}

	boolean postDelayed(Runnable task, long delayMillis) {
		return appEnv.getHandler().postDelayed(task, delayMillis);
	}

	void removeCallbacks(Runnable task) {
		appEnv.getHandler().removeCallbacks(task);
	}

	void execute(Runnable task) {
		appEnv.getExecutor().execute(task);
	}
}
