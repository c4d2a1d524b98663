package com.evrovan.plus.report;

public class TimeUtil {
    private static final long HOUR = 3600000L;

    /**
     * Start of the hour after the given time, in epoch millis: 5400000 gives 7200000, and an
     * exact hour such as 3600000 gives the next one, 7200000.
     */
    public static long nextHour(long ts) {
        return (ts / HOUR + 1) * HOUR;
    }
}
