/*
 * Asks other installed apps, one package at a time, for the logged-in user's info over a bound
 * service, and reports the first non-empty answer. fetch binds the first package;
 * onServiceConnected cancels the timeout and sends a request whose reply reaches replyMessenger,
 * which decrypts the userinfo string and calls finish. finish unbinds, and when the result is
 * empty it moves index on and binds the next package, so the list is tried in order until one
 * answers or all fail and the callback gets null. index is never reset, so a second fetch on the
 * same instance starts where the first stopped.
 */
package com.evrovan.passportsdk;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserInfoFetcher {

	private Context context;
	private int index;
	private List<String> packageNames;
	private SsoPackageCache.PackageResultListener callback;

	// Gives up on the current package when its service does not connect in time
	private static class TimeoutHandler extends Handler {

		/**
		 * Weak reference, so a pending timeout message does not keep the fetcher alive.
		 */
		private WeakReference<UserInfoFetcher> managerRef;

		public TimeoutHandler(UserInfoFetcher manager) {
			managerRef = new WeakReference<UserInfoFetcher>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Message 1 is the connection timeout; it treats the current package as having
				// returned nothing.
				case 1:
					if (managerRef.get() != null) {
						managerRef.get().finish(null);
					}
					break;
			}
		}
	}

	private TimeoutHandler handler;

	private Messenger serviceMessenger;

	public UserInfoFetcher(Context context, List<String> packageNames) {
		this.context = context;
		handler = new TimeoutHandler(this);
		this.packageNames = packageNames;
		index = 0;
	}

	public void fetch(SsoPackageCache.PackageResultListener listener) {
		// A null or empty list answers null at once, without binding anything.
		if (packageNames == null || packageNames.isEmpty()) {
			listener.onResult(null);
		} else {
			callback = listener;
			bindPackage(packageNames.get(index));
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// With the timeout cancelled here, a slow reply after connecting is not cut off by it.
			handler.removeMessages(1);
			serviceMessenger = new Messenger(service);
			sendUserInfoRequest();
		}
	};

	/**
	 * A Handler built without a Looper takes the current thread's looper, so the fetcher has to be
	 * created on a thread that has one, such as the main thread.
	 */
	private Messenger replyMessenger = new Messenger(new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			String data = null;
			// Any message other than what == 1, or one without a bundle, leaves data null and
			// counts as no answer.
			switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						data = EncryptTool.decrypt(bundle.getString("userinfo"));
					}
					break;
			}

			finish(data);
		}
	});

	private void sendUserInfoRequest() {

		Message msg = Message.obtain(null, 1);
		msg.replyTo = replyMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
			finish(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	private void bindPackage(String packageName) {
		boolean bindSucc = false;

		Intent intent = new Intent();
		intent.setAction("com.evrovan.passport.service.aidl");
		intent.setPackage(packageName);
		try {
			bindSucc = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

			if (bindSucc) {
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!bindSucc) {
			finish(null);
		}
	}

	// An empty result moves on to the next package
	private void finish(String result) {
		try {
			// Unbinding a connection that was never bound throws IllegalArgumentException, which
			// is caught, so finish also works after a failed bind.
			context.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// E.g. with packages [a, b]: a times out, index becomes 1 and b is bound; if b also
		// returns nothing, index becomes 2 and the callback gets null.
		if (TextUtils.isEmpty(result)) {
			index++;

			if (index < packageNames.size()) {
				bindPackage(packageNames.get(index));
			} else {
				if (callback != null) {
					callback.onResult(null);
				}
			}
		} else {
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}
}
