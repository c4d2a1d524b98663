/*
 * Global mutable static fields holding timing values, a success flag and a type string for a
 * report, shared by all callers.
 */
package com.evrovan.toptennews.stats;

public class ReportFlags {
    public static long startTime;
    public static long requestTime;
    public static long elapsedTime;
    public static boolean success;
    public static String type;
    public static long responseTime;
    public static long endTime;
    public static long connectTime;
    public static long lastRefreshTime;
}
