/*
 * Lists where feed data came from, each with an int code; fromValue maps codes 0 to 5 back to
 * constants, and isToutiao groups the constants with codes 1 to 5.
 */
package com.evrovan.toptennews.base.feed;

public enum DataSource {
    UnRequested(-2),
    Unkown(-1),
    Hotspot(0),
    ToutiaoGPS(1),
    ToutiaoGPSVideo(2),
    ToutiaoGPSVideoWithClickLog(3),
    ToutiaoThroughProxy(4),
    Mixed(5),
    ;

    private int value;

    DataSource(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for -2, -1 and any other unlisted code, so UnRequested and Unkown do not
     * round-trip through getValue.
     */
    public static DataSource fromValue(int idx) {
        switch (idx) {
            case 0:
                return Hotspot;
            case 1:
                return ToutiaoGPS;
            case 2:
                return ToutiaoGPSVideo;
            case 3:
                return ToutiaoGPSVideoWithClickLog;
            case 4:
                return ToutiaoThroughProxy;
            case 5:
                return Mixed;
        }
        return null;
    }

    /**
     * Returns false for Hotspot, UnRequested, Unkown and null.
     */
    public static boolean isToutiao(DataSource source) {
        return (ToutiaoGPS == source) ||
                (ToutiaoGPSVideo == source) ||
                (ToutiaoGPSVideoWithClickLog == source) ||
                (ToutiaoThroughProxy == source) ||
                (Mixed == source);
    }
}
