/*
 * Holds mutable static settings shared across the package: a timeout, feature switches, a storage
 * directory, endpoints, an app key and a retry count. Only CACHE_TIME is final; every other value
 * can be reassigned at runtime.
 */
package com.evrovan.map.loc;

final class Config {
    static long timeoutMillis = 500L;
    static boolean logEnabled = false;
    static boolean cacheEnabled = false;
    static String dataDir = "/sdcard/data/lc/";
    static boolean gpsEnabled = false;
    static boolean wifiEnabled = false;
    static String appKey = null;
    static String serverUrl = "http://location.example/location";
    static String uploadUrl = "http://pb.stats.example/pv.gif?uigs_productid=map_location_collector";
    static final long CACHE_TIME = 2000L;
    static int maxRetries = 4;
    static boolean forceRefresh = false;
}
