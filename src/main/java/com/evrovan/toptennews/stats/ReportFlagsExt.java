/*
 * A second set of shared static report fields that adds render and parse times to timing, success
 * and type values like those in ReportFlags.
 */
package com.evrovan.toptennews.stats;

public class ReportFlagsExt {
    public static long elapsedTime;
    public static boolean success;
    public static String type;
    public static long startTime;
    public static long requestTime;
    public static long responseTime;
    public static long renderTime;
    public static long endTime;
    public static long connectTime;
    public static long parseTime;
}
