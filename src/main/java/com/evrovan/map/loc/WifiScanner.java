/*
 * Produces WiFi scan results as ScanFuture values, reusing recent cached results when possible and
 * otherwise starting a scan on the WifiManager. tryScan2 creates a single pending future under
 * scanLock, arms a timeout and chains startScanCallback onto a preset resolved future.
 * StartScanCallback then calls startScan and arms a shorter timeout, and once the pending future
 * resolves, ScanDoneCallback clears it and cancels the timeout. A broadcast receiver registered by
 * startListening listens for WiFi state changes and scan results.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * WiFi信号扫描器。
 * 用<code>tryScan2</code>方法尝试将扫描结果返回。
 */
final class WifiScanner extends LocatorBase {
    /**
     * 通过反射获取的热点状态查询方法
     */
    private static final Method getWifiApStateMethod = LocationUtils
            .findMethod(WifiManager.class, "getWifiApState");
    /**
     * Looked up by reflection and compared with the value returned by the reflected getWifiApState
     * call.
     */
    private static final int WIFI_AP_ENABLED_STATE = LocationUtils
            .getStaticInt(WifiManager.class,
                    "WIFI_AP_STATE_ENABLED");
    private static final int WIFI_AP_ENABLING_STATE = LocationUtils
            .getStaticInt(WifiManager.class,
                    "WIFI_AP_STATE_ENABLING");

    /**
     * WiFi信号扫描器工作状态
     */
    private int state;

    /**
     * WiFi管理器实例
     */
    public final WifiManager wifiManager;

    /**
     * 是否已开始监听
     */
    private boolean started;

    /**
     * WiFi当前状态
     *
     * @see android.net.wifi.WifiManager#WIFI_STATE_DISABLED
     * @see android.net.wifi.WifiManager#WIFI_STATE_DISABLING
     * @see android.net.wifi.WifiManager#WIFI_STATE_ENABLED
     * @see android.net.wifi.WifiManager#WIFI_STATE_ENABLING
     */
    int wifiState;

    /**
     * 扫描完成后缓存是否可用
     */
    boolean cacheFresh;

    /**
     * 扫描次数
     */
    int scanCount;

        /*
         * 扫描过程的时间戳记录
         * scanStartTime = -1 未开始
         * MAX_VALUE = 设置超时但未调用startScan
         * otherwise = 调用startScan并记录开始时间
         */

    /**
     * 扫描开始时间
     */
    long scanStartTime;

    /**
     * 缓存时间戳
     */
    long cacheTime;

    /**
     * 缓存的扫描时间戳
     */
    long cacheScanTime;

    /**
     * 缓存的扫描结果
     */
    List cachedScanResults;

    /**
     * WiFi处于开启状态时的异步返回值
     */
    private final ScanFuture enableResult;

    /**
     * WiFi处于关闭状态时的异步返回值
     */
    private final ScanFuture disableResult;

    /**
     * 等待中的AP状态异步返回值
     */
    ScanFuture pendingApResult;

    /**
     * 扫描失败时返回的空结果
     */
    private final ScanFuture emptyResult;

    /**
     * 扫描状态的同步锁
     */
    final Object scanLock;

    /**
     * 将要返回的扫描请求的异步返回值
     *
     * @see com.evrovan.map.loc.WifiScanner#scanLock
     */
    ScanFuture pendingScanResult;

    /**
     * 网络列表是否已修改
     */
    boolean networksModified;

    /**
     * 重试次数
     */
    int retryCount;

    /**
     * 暂被禁用的网络ID记录
     */
    Set disabledNetworkIds;

    /**
     * 扫描超时后的执行任务
     */
    final Runnable scanTimeoutTask;

    /**
     * 在扫描完成后提供的修饰任务（异步回调）
     */
    private final ResultCallback2 scanDoneCallback;

    /**
     * 在禁用AP完成后修饰任务（异步回调）
     */
    private final ResultCallback2 apClearCallback;

    /**
     * 在开始扫描之前提供的修饰任务（异步回调）
     * 注意：此过程不阻塞！
     */
    private final ResultCallback2 startScanCallback;

    /**
     * 上次扫描时间
     */
    private long lastScanTime;

    /**
     * WiFi状态信息变化广播接收器
     */
    private final BroadcastReceiver wifiReceiver;

    /**
     * The three preset futures are resolved here once and then shared by every call that returns
     * them or chains onto them.
     */
    public WifiScanner(AppEnv appEnv) {
        super(appEnv);
        scanCount = 0;
        cacheTime = -1L;
        cacheScanTime = -1L;
        cachedScanResults = null;
        started = false;
        cacheFresh = false;
        // Returned by tryScan2 on every early failure, so those callers all get the same already
        // resolved null future.
        emptyResult = (new ScanFuture()).resolve(null);
        scanStartTime = -1L;
        enableResult = (new ScanFuture()).resolve(Boolean.TRUE);
        disableResult = (new ScanFuture()).resolve(Boolean.FALSE);
        pendingApResult = null;
        scanLock = new Object();
        pendingScanResult = null;
        networksModified = false;
        retryCount = 0;
        disabledNetworkIds = new HashSet();
        scanTimeoutTask = new ScanTimeoutTask(this);
        scanDoneCallback = new ScanDoneCallback(this);
        apClearCallback = new ApClearCallback(this);
        startScanCallback = new StartScanCallback(this);
        state = 1;
        lastScanTime = -1L;
        wifiReceiver = new WifiStateReceiver(this);
        // When no WiFi manager exists, start and stop do nothing and wifiState keeps its default,
        // so tryScan2 returns the empty result unless the cache can be used.
        wifiManager = LocationUtils.getWifiManager(getContext());
    }

    /**
     * 开始监听wifi信号变化
     */
    public final synchronized WifiScanner startListening() {
        if (wifiManager == null || started) {
            return this;
        }
        started = true;

        // wifiState is seeded here; tryScan2 relies on it to decide whether a scan may be started.
        wifiState = wifiManager.getWifiState();
        LocLog.info("init wifistate: " + wifiState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Listens for both WiFi state changes and scan result availability.
        getContext().registerReceiver(wifiReceiver, filter);
        return this;
    }

    /**
     * 停止监听wifi信号变化
     */
    public final synchronized WifiScanner stopListening() {
        if (wifiManager == null || !started) {
            return this;
        }

        // The flag is cleared before unregistering, and a second stop returns early without
        // unregistering again.
        started = false;
        getContext().unregisterReceiver(wifiReceiver);
        return this;
    }

    /**
     * 尝试扫描wifi信号
     *
     * @param cacheLife 缓存有效时间
     * @param force     未使用
     * @return 信号结果的异步返回值，失败时为空结果
     */
    public final ScanFuture tryScan2(long cacheLife, boolean force) {
        // The log always shows false for force, which this method does not read.
        LocLog.log(4, "locate", "tryScan(" + cacheLife + ", false)");
        // Example: cacheTime 10000, now 12000 and cacheLife 3000 give an age of 2000, which is
        // below 3000, so a new future resolved with the cached results is returned; null cached
        // results always fall through.
        if (LocationUtils.elapsedTime() - cacheTime < cacheLife && cachedScanResults != null) {
            LocLog.info( "tryScan use cache");
            return (new ScanFuture()).resolve(
                    CellUtils.wifiScanOf(cachedScanResults, cacheScanTime));
        }
        // A WiFi hotspot that is on or turning on blocks scanning and yields the empty result.
        if (isApEnabled()) {
            LocLog.info( "tryScan fail: ap enabled");
            return emptyResult;
        }
        // Any state other than enabled, including enabling, fails here without starting a scan.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            LocLog.info( "tryScan fail: force disable");
            return emptyResult;
        }

        ScanFuture theResult;
        synchronized (scanLock) {
            // Concurrent callers share the one pending future instead of starting a second scan.
            if (pendingScanResult != null) {
                LocLog.info( "tryScan use running def");
                return pendingScanResult;
            }

            // Long.MAX_VALUE marks that the timeout is armed but startScan has not been called
            // yet.
            scanStartTime = Long.MAX_VALUE;

            // Attaching scanDoneCallback means the cleanup runs whenever this future resolves,
            // whether from a result, a refusal or a timeout.
            ScanFuture done = (new ScanFuture()).then(scanDoneCallback);
            theResult = done;
            pendingScanResult = done;

            // The 8000 ms timeout covers the time before startScan; StartScanCallback posts the
            // same task again with 2500 ms once the scan is accepted.
            postDelayed(scanTimeoutTask, 8000L);
            LocLog.info("set 8k");

            LocLog.info("force: " + wifiState + ", false");
            ScanFuture stateResult;
            // An enabled or enabling state chains onto the future resolved with true, which makes
            // the callback call startScan; the false future makes it reject the scan.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED ||
                    wifiState == WifiManager.WIFI_STATE_ENABLING) {
                stateResult = enableResult;
            } else {
                stateResult = disableResult;
            }
            // The callback also locks scanLock, which this thread already holds, so running it
            // here cannot deadlock.
            stateResult.then(startScanCallback);
        }

        return theResult;
    }

    /**
     * Returns false when the manager call throws; the boolean otherwise comes straight from
     * setWifiEnabled.
     */
    boolean setWifiEnabled(boolean enabled) {
        try {
            LocLog.log(4, "locate", "force wifi: " + enabled);
            return wifiManager.setWifiEnabled(enabled);
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    final int getState() {
        return state;
    }

    /**
     * 检测WiFi热点
     *
     * @return wifi热点可用
     */
    private boolean isApEnabled() {
        // Without the reflected method, the hotspot is treated as off.
        if (getWifiApStateMethod == null) {
            return false;
        }
        try {
            // Enabled and enabling both count as active; any failure of the reflective call,
            // including a null result, counts as inactive.
            int ret = (Integer) getWifiApStateMethod.invoke(wifiManager);
            if (ret == WIFI_AP_ENABLED_STATE
                    || ret == WIFI_AP_ENABLING_STATE) {
                return true;
            }
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    public final boolean isCacheFresh() {
        return cacheFresh;
    }

}
