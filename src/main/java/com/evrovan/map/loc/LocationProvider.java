/*
 * Listens to the platform's passive location provider on a dedicated handler, caching GPS and
 * network samples and forwarding passive fixes to a LocationCallback. startLocationUpdates creates
 * the handler and posts a task that registers the listeners; stopLocationUpdates posts the
 * matching removal task to the same handler, which then quits it. The listeners write gpsLocation,
 * networkLocation, gotFix and lastGpsFixTime directly, and the getters read those fields without
 * locking.
 */
package com.evrovan.map.loc;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

final class LocationProvider extends LocatorBase {
    /**
     * Checked once by reflection; when the constant is missing, the start task registers no
     * location listeners, only the GPS status listener.
     */
    static final boolean PASSIVE_PROVIDER_AVAILABLE =
            LocationUtils.findStaticField(LocationManager.class, "PASSIVE_PROVIDER") != null;

    final LocationManager locationManager;

    private boolean started = false;

    long lastGpsFixTime = 0L;
    /**
     * Set by the passive listener on each fix and cleared when any provider is reported disabled.
     */
    boolean gotFix = false;

    /**
     * 缓存的GPS坐标
     */
    LocationSample gpsLocation;

    /**
     * 缓存的网络坐标
     */
    LocationSample networkLocation;

    private Handler handler = null;
    final GpsStatus.Listener gpsStatusListener = new GpsStatusCallback(this);

    final LocationListener cacheLocationListener = new CacheLocationListener(this);
    LocationListener passiveLocationListener = new PassiveLocationListener(this);

    LocationCallback listener;

    LocationProvider(AppEnv appEnv) {
        super(appEnv);
        locationManager = LocationUtils.getLocationManager(getContext());
    }

    /**
     * 开始监听位置变化
     */
    public final synchronized LocationProvider startLocationUpdates() {
        // Repeated starts are ignored, and with no location manager nothing is started at all.
        if (locationManager == null || started) {
            return this;
        }

        started = true;

        // A new handler is created on each start and later handed to the stop task, which quits
        // it.
        handler = LocationUtils.createHandler("AsyncApplyThread", 0);

        handler.post(new StartLocationUpdatesTask(this));
        return this;
    }

    /**
     * 停止监听位置变化
     */
    public final synchronized LocationProvider stopLocationUpdates() {
        if (locationManager == null || !started) {
            return this;
        }

        started = false;
        // The handler is detached before posting, so the stop task owns it; being on the same
        // handler, the removal runs after any start task still queued there.
        Handler h = handler;
        handler = null;
        h.post(new StopLocationUpdatesTask(this, h));

        return this;
    }

    /**
     * 检测是否启用了GPS
     */
    public final boolean isGpsEnabled() {
        if (locationManager != null) {
            try {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                // ignore
            }
        }
        return false;
    }

    /**
     * 获取GPS坐标缓存
     */
    public final LocationSample getGpsLocation() {
        return gpsLocation;
    }

    /**
     * 获取网络坐标缓存
     */
    public final LocationSample getNetworkLocation() {
        return networkLocation;
    }

    public final boolean isGotFix() {
        return gotFix;
    }

    public final void setListener(LocationCallback cb) {
        listener = cb;
    }

    /**
     * 将系统位置转换为定位结果
     */
    LocationFix toLocationFix(Location location) {
        LocationFix fix;
        if (location == null) {
            fix = null;
        } else {
            // The fix keeps both the location's own time and this receipt time.
            long timestamp = LocationUtils.currentTime();
            fix = new LocationFix(location.getLongitude(), location.getLatitude(), location.getAltitude(),
                    location.getAccuracy(), location.getTime(), location.getSpeed(), location.getBearing(), timestamp);
            // Only the GPS provider name yields type gps; any other provider name is typed
            // network.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                fix.setType("gps");
            } else {
                // 其他来源均按网络定位处理
                location.getProvider().equals(LocationManager.NETWORK_PROVIDER);
                fix.setType("network");
            }
        }
        return fix;
    }

}
