/*
 * Client-side handle for location requests: it holds settings (coordinate mode, accuracy, key,
 * name, strategy), listener sets, and a Handler onto which watch start, watch stop and result
 * delivery are posted. requestLocation2 connects a ServiceBinder and continues through
 * ServiceWatchCallback once the connection resolves. startGpsUpdates and stopGpsUpdates keep at
 * most one GPS registration with an EmptyLocationListener, tracked by updatesRequested.
 */
package com.evrovan.map.loc;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.Set;

public class SGLocClient {
	CoordType mode = CoordType.SG;//坐标模式
	int accuracy = 0;
	String key;//APP KEY
	String name;//APP名称
	private byte strategy = 8;//定位策略
	/**
	 * new Handler() binds to the constructing thread's Looper, so the client must be created on a
	 * thread that has one; every posted task runs there.
	 */
	Handler mHandler = new Handler();
	Set locationListeners = new LinkedHashSet();//一个client可以添加多个监听
	Set errorListeners = new LinkedHashSet();
    int minTime = -1; //GPS定位监听器参数(最小时间间隔)
	boolean requesting = false;
	boolean cancelled = false;
	long lastFixTime = -1L;
	final Runnable startTask = new WatchRescheduler(this);
	final Runnable stopTask = new WatchStopTask(this);
	final Runnable timeoutTask = new SingleLocateTask(this);
	Promise result = null;
	ServiceBinder engine;
	private boolean updatesRequested = false;//是否已请求GPS更新
	
	public SGLocClient(Context aContext) {
		locationManager = LocationUtils.getLocationManager(aContext);//连接LOCATION_SERVICE
		this.engine = new ServiceBinder(aContext);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setParam(String name, String value) {
		HttpUtils.storeParam(this, name, value);
	}
	
	/**
	 * Only the low 8 bits are kept; the service's doRunTask handles 8, 1 and 4 specially and runs
	 * any other value as its default mix.
	 */
	public void setStrategy(int policy) {
		this.strategy = (byte)policy;
	}
	
	public void setAccuracy(int level) {
		accuracy = level;
	}
	
	byte getStrategy() {
		return strategy;
	}

	public void addLocationListener(LocResultListener listener) {
		LocLog.info("addLocListener");
		locationListeners.add(listener);
		
	}
	
	public void addErrorListener(ErrorListener listener) {
		LocLog.info("addErrorListener");
		errorListeners.add(listener);
	}
	
	private final LocationListener locationListener = new EmptyLocationListener(this);
	private final LocationManager locationManager;//初始化在构造函数里面
	
	protected synchronized void startGpsUpdates() {
		// The flag is set even when the request throws, so a second call does not retry until
		// stopGpsUpdates resets it.
		if (!updatesRequested) {
			try {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, minTime, 100.0f,
						locationListener);
			} catch (Exception e) {
			}
			updatesRequested = true;
		}
	}

	protected synchronized void stopGpsUpdates() {

		if (updatesRequested) {
			try {
				locationManager.removeUpdates(locationListener);
				// The flag is cleared only when removeUpdates returns normally; minTime is -1
				// unless watchLocation set it, and 100.0f is the minimum distance in metres.
				updatesRequested = false;
				
			} catch (Exception e) {
			}
		}
	}
	
	public synchronized void requestLocation2() {
		LocLog.info("" + this + ".requestLocation()");
		
		ResultCallback rc = new ResultCallback(this);
		engine.connect().whenResolved(new ServiceWatchCallback(this, rc));
	}


	/**
	 * Locates now and then every interval milliseconds until stop(); the interval is also the GPS
	 * minimum time.
	 */
	public synchronized void watchLocation(int interval) {
		LocLog.info(this + ".watchLocation(" + interval + ")");
		// Stored before posting so a later startGpsUpdates uses this interval as the GPS minimum
		// time.
		minTime = interval;
		mHandler.post(startTask);
	}

	public synchronized void stop() {
		LocLog.info(this + ".clearWatch()");
		// The flags reset at once; the actual teardown runs later on the handler's thread through
		// stopTask.
		requesting = false;
		minTime = -1;
		mHandler.post(stopTask);
	}

	void deliverResult(final LocResult aLoc) {
		// Going through the handler means listeners run on the client's Looper thread whatever
		// thread produced the result.
		mHandler.post(new ResultDispatchTask(this, aLoc));
	}

	public String toString() {
		return (name == null) ? "Client" : this.name;
	}
}
