package com.evrovan.map.loc;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Executor;

/**
 * The service's working environment: its context, one handler thread for timers and callbacks,
 * and a thread pool for network and scan work.
 */
final class AppEnv {
	private final Context context;
	private final Handler handler;
	private final SimpleThreadPool executor = new SimpleThreadPool();

	AppEnv(Context context) {
		this.context = context;
		this.handler = LocationUtils.createHandler("SGLocService", Process.THREAD_PRIORITY_BACKGROUND);
	}

	Context getContext() {
		return context;
	}

	Handler getHandler() {
		return handler;
	}

	Executor getExecutor() {
		return executor;
	}

	void shutdown() {
		LocationUtils.quitHandler(handler);
		executor.shutdown();
	}
}
