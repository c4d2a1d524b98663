/*
 * Two public long bounds, both zero until assigned; nothing checks that start precedes end.
 */
package com.evrovan.toptennews.event;

public class TimeRange { public long startTime , endTime ; }
