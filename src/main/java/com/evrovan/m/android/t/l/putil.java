/*
 * Groups small Android threading helpers: loopers and handlers backed by a HandlerThread, a
 * cancelable delayed task, a reflective table of android.util.Log methods, and AsyncOpener, whose
 * volatile state is driven by the OpenTask, CloseTask and ReopenTask runnables in this package.
 * Those tasks use state 1 while opening, 2 once open, 3 while closing and 0 after closing, and
 * isOpen counts 1 and 2 as open.
 */
package com.evrovan.m.android.t.l;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class putil {

	private static boolean logEnabled = true;
	private static int logLevel = 6;

	public static class LogUtil {
		// 下标对应 android.util.Log 的级别（VERBOSE=2 ... ERROR=6）
		private static Method[] logMethods = new Method[7];
		private static ILog logger = new ILog() {};

		static {
			// One try covers all five lookups, so a missing method leaves it and every later entry
			// null.
			try {
				logMethods[2] = Log.class.getMethod("v", String.class, String.class);
				logMethods[3] = Log.class.getMethod("d", String.class, String.class);
				logMethods[4] = Log.class.getMethod("i", String.class, String.class);
				logMethods[5] = Log.class.getMethod("w", String.class, String.class);
				logMethods[6] = Log.class.getMethod("e", String.class, String.class);
			} catch (NoSuchMethodException e) {
				// ignore
			}
		}

		static interface ILog {}
	}
	
	static class BaseUtil {

		public static Looper newLooper() {
			
			return startLooperThread("Looper Thread", 0);
		}

		public static Looper startLooperThread(String threadName, int threadPriority) {

			// getLooper waits until the new thread has prepared its looper, so the returned looper
			// is ready; the thread keeps running until that looper quits.
			HandlerThread thread = new HandlerThread(threadName, threadPriority);
			thread.start();
			return thread.getLooper();
		}

		public static Handler newHandler() {
			
			return new Handler(newLooper());
		}
		private static Pattern macPattern = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

	}

	static class DelayTask {
		private final Runnable wrappedTask;
		private final Handler mHandler;
		private boolean scheduled = false;

		public DelayTask(Handler removeFrom, final Runnable runWhat) {
			mHandler = removeFrom;
			// Wrapping once gives a single Runnable instance, so removeCallbacks in schedule and
			// cancel matches what was posted; exceptions from runWhat are dropped.
			wrappedTask = new Runnable() {
				public void run() {
					try {
						runWhat.run();
					}catch (Exception e) {
						// ignore 
					}
				}
			};
		}
		
		public synchronized void schedule(long delay) {
			// Rescheduling replaces the pending run instead of adding another, so schedule(500)
			// then schedule(1000) runs once, about 1000 ms after the second call.
			if (scheduled) mHandler.removeCallbacks(wrappedTask);
			mHandler.postDelayed(wrappedTask, delay);
			scheduled = true;
		}
		
		public synchronized void cancel() {
			if (scheduled) {
				mHandler.removeCallbacks(wrappedTask);
				scheduled = false;
			}
		}
		
	}

	static abstract class HitCounter {
		
		private AtomicInteger counter = new AtomicInteger();
	}
	
	static class FileOperate {
	}
	
	static class SDCardLog {
		
		private static SDCardLog instance = new SDCardLog();

		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
		
		private File logFile;
		
		private SDCardLog() {

			logFile = new File("/sdcard/debugx/", "log_" + dateFormat.format(new Date()) + ".txt");
		}
		
	}

	abstract static class AsyncOpener {

		/**
		 * Written by the task runnables and read by isOpen, possibly on different threads;
		 * volatile makes each write visible to other threads.
		 */
		volatile int mState;

		public boolean isOpen() {
			
			return mState == 1 || mState == 2;
		}

		protected abstract void doOpen();
		
		protected abstract void doClose();

	}
}
