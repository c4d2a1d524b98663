/*
 * Owns the data collectors and the per-app identity that network requests are built from. start
 * and stop switch all four collectors together, and the running flag keeps repeated calls from
 * starting or stopping them twice. HttpLocateTask reads the identifiers, coordType and
 * accuracyLevel on another thread and writes the static state back.
 */
package com.evrovan.map.loc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * 定位SDK的核心，包含所有定位组件和数据。定位管理器负责对各个实体定位组件的：
 * 1.启用关闭管理
 * 2.数据和状态的持有和使用
 */
final class LocationCore {

	final AppEnv appEnv;

	final WifiScanner wifiCollector;
	final CellInfoProvider telephonyCollector;
	final LocationProvider sensorCollector;
	final ExtraCollector extraCollector;

	final byte[] deviceUuid;

	String appKey;

	String versionName;
	String packageName;

	/**
	 * Static, so it is shared by every core and carried from one reply to the next request.
	 */
	static String state = "";

	final ResultFilter resultFilter = new ResultFilter();

	/**
	 * public字段，可在运行中修改，但可能有线程竞争
	 */
	CoordType coordType = CoordType.SG;
	/**
	 * Copied into request.mode when a network request is built.
	 */
	byte accuracyLevel = 0;

	private boolean running = false;

	LocationCore(AppEnv env) {
		this.appEnv = env;

		wifiCollector = new WifiScanner(env);
		telephonyCollector = new CellInfoProvider(env);
		sensorCollector = new LocationProvider(env);
		extraCollector = new ExtraCollector(env.getContext());

		deviceUuid = loadUuid();

		// 获取包名和版本号
		try {
			// If the package is not found, versionName and packageName stay null, and
			// HttpLocateTask then skips them.
			PackageInfo info = env.getContext().getPackageManager().getPackageInfo(env.getContext().getPackageName(), 0);
			versionName = info.versionName;
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final void setCoordType(CoordType coordType) {
		this.coordType = coordType;
	}

	public final void setAccuracyLevel(byte accuracyLevel) {
		this.accuracyLevel = accuracyLevel;
	}

	/**
	 * 执行启动逻辑
	 */
	public final synchronized void start() {
		if (!running) {
			running = true;

			wifiCollector.startListening();
			telephonyCollector.startListening();
			sensorCollector.startLocationUpdates();
			extraCollector.startMonitoring();
		}
	}

	/**
	 * 执行关闭逻辑
	 */
	public final synchronized void stop() {
		if (running) {
			running = false;

			wifiCollector.stopListening();
			telephonyCollector.stopListening();
			sensorCollector.stopLocationUpdates();
			extraCollector.stopMonitoring();
		}
	}

	/**
	 * 加载UUID，不存在时生成并保存
	 */
	private byte[] loadUuid() {
		try {
			// The id persists in private preferences, so it stays the same across launches until
			// the app data is cleared.
			SharedPreferences prefs = appEnv.getContext().getSharedPreferences("SGLocSDK", Context.MODE_PRIVATE);
			String uuid_string = prefs.getString("SDKUUID", "");
			if (uuid_string == null || "".equals(uuid_string)) {
				uuid_string = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("SDKUUID", uuid_string);
				editor.commit();
			}
			LocLog.info("getUUID: " + uuid_string);
			// For example, a 36-character UUID loses its four dashes, leaving 32 hex digits that
			// make 16 bytes; the pair "ff" parses to 255 and casts to byte -1.
			uuid_string = uuid_string.replaceAll("[-]", "");
			int length = (uuid_string.length() / 2);
			byte[] uuid_bytes = new byte[length];
			for (int i = 0; i < length; ++i) {
				uuid_bytes[i] = (byte) Integer.parseInt(uuid_string.substring(2 * i, 2 * i + 2), 16);
			}
			return uuid_bytes;
		} catch (Exception e) {
			// Any failure while reading, writing or parsing yields an empty id rather than an
			// exception.
			return new byte[0];
		}
	}
}
