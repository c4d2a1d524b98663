/*
 * Settles or resets the binder's serviceFuture under the binder's lock, the same lock that connect
 * holds.
 */
package com.evrovan.map.loc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionImpl implements ServiceConnection {

	private ServiceBinder owner;

	ServiceConnectionImpl(ServiceBinder owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (owner) {
			try {
				LocLog.info("Service connection established");
				LocBinder locBinder = (LocBinder) binder;
				owner.serviceFuture.resolve(locBinder.service);
				owner.bound = true;
			} catch (Exception e) {
				owner.bound = true;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		LocLog.info("Service connection lost");
		synchronized (owner) {
			// Nulling the future makes the next connect bind again rather than reuse a dead
			// service.
			owner.serviceFuture = null;
			owner.bound = false;
		}
	}

}
