/*
 * Android service that owns the location engine. onCreate builds the app environment, a GPS
 * strategy, a network strategy, a LocationCore that it starts, and a LocationCollector fed by the
 * core's collectors; onDestroy stops the core and collector and shuts the environment down.
 * doRunTask copies a client's mode, key and accuracy into the core and picks a runner from the
 * client's strategy value. It returns a Promise that the runner settles, or that is rejected with
 * code 2 and a reason naming the provider that is off.
 */
package com.evrovan.map.loc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicLong;

public class SGLocService extends Service {
	private final IBinder binder = new LocBinder(this);
	AppEnv appEnv = null;
	Handler mHandler = null;
	AtomicLong sequence = new AtomicLong(0L);
	LocStrategy gpsTask;
	LocStrategy networkTask;
	LocationCore sensorHub = null;
	private LocationCollector collector = null;
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	CoordType mode = CoordType.SG;
	/**
	 * Elapsed-time stamp of the last GPS fix, compared with LocationUtils.elapsedTime in the
	 * default strategy; it starts at 0.
	 */
	long lastGpsFixTime = 0;

	public void onCreate() {
		appEnv = new AppEnv(this);
		mHandler = appEnv.getHandler();
		gpsTask = new GpsLocateTask(this);
		networkTask = new NetStrategy(this);
		sensorHub = new LocationCore(appEnv);
		sensorHub.start();
		collector = new LocationCollector(appEnv, sensorHub.telephonyCollector, sensorHub.wifiCollector, sensorHub.sensorCollector, sensorHub.extraCollector);
		collector.start();
		if (Config.maxRetries != 4) {
			LocLog.info("logLevel: " + Config.maxRetries);
		}
		if (!LocationUtils.isEmpty(null)) {
			LocLog.info("extra: " + null);
		}
	}
	
	public void onDestroy() {
		LocLog.info("service.onDestroy()");
		if (sensorHub != null) {
			sensorHub.stop();
		}
		if (collector != null) {
			collector.stop();
		}
		appEnv.shutdown();
	}
	
	final boolean isGpsEnabled() {
		return sensorHub.sensorCollector.isGpsEnabled();
	}
	
	private boolean isNetworkEnabled() {
		LocationCore s = sensorHub;
		return true;
	}

	/**
	 * With forked set, the client's own GPS registration follows the strategy: stopped for
	 * strategy 8, started for every other value.
	 */
	Promise doRunTask(SGLocClient client, boolean forked) {
		Promise future = new Promise();
		try {
			mode = client.mode;
			sensorHub.setCoordType(client.mode);
			sensorHub.setAppKey(client.key);
			sensorHub.setAccuracyLevel((byte)client.accuracy);
			
			byte strategy = client.getStrategy();
			LocLog.info("service.doRunTask(" + forked + ", " + strategy + ")");
			// 8 is network only and 1 GPS only; 4 runs TwinRunner(5000, 0) when both providers are
			// on and otherwise the one that is on; other values also run both when possible.
			switch (strategy) {
			
			case 8:
				if (forked) {
					client.stopGpsUpdates();
				}
				if (isNetworkEnabled()) {
					new SingleProviderRunner(this, future, false).begin();
				} else {
					future.reject(new LocResult(2, "NET_OFF"));
				}
				break;
				
			case 1:
				if (forked) {
					client.startGpsUpdates();
				}
				if (isGpsEnabled()) {
					new SingleProviderRunner(this, future, true).begin();
				} else {
					future.reject(new LocResult(2, "GPS_OFF"));
				}
				break;
				
			case 4:
				if (forked) {
					client.startGpsUpdates();
				}
				if (isNetworkEnabled()) {
					if (isGpsEnabled()) {
						new TwinRunner(this, future, 5000L, 0L).begin();
					} else {
						new SingleProviderRunner(this, future, false).begin();
					}
				} else {
					if (isGpsEnabled()) {
						new SingleProviderRunner(this, future, true).begin();
					} else {
						future.reject(new LocResult(2, "GPS_NET_OFF"));
					}
				}
				break;
				
			default:
				long taskOption;
				int period;
				if (forked) {
					client.startGpsUpdates();
				}
				if (isGpsEnabled()) {
					if (isNetworkEnabled()) {
						// A GPS fix within the last 20000 ms gives TwinRunner a period of 5000,
						// otherwise 0; e.g. a fix 15 s ago gives 5000.
						if (LocationUtils.elapsedTime() - lastGpsFixTime <= 20000) {
							taskOption = 0;
							period = 5000;
						} else {
							taskOption = 0;
							period = 0;
						}
						new TwinRunner(this, future, taskOption, period).begin();
					} else {
						new SingleProviderRunner(this, future, true).begin();
					}
				} else {
					if (isNetworkEnabled()) {
						new SingleProviderRunner(this, future, false).begin();
					} else {
						future.reject(new LocResult(2, "GPS_NET_OFF"));
					}
				}
			}
		} catch (Throwable e) {
		}
		return future;
	}
}
