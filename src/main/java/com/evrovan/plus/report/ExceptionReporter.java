/*
 * Specializes the event reporter for crash reports, with its own thread, cache directory and API
 * path. Its payload wraps the events with device info. Its due check is hourly and Wi-Fi-only, and
 * the last-report time is persisted in preferences. When a report round ends, onReportReady calls
 * the listener given at creation, which lets the crash handler queue the next batch.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionReporter extends EventReporter {
    private static ExceptionReporter reporterInstance;
    private ReportDueListener cache;

    private ExceptionReporter(Context context, ReportDueListener callback) {
        super(context);
        this.cache = callback;
        reportTimeKey = "last_report_time_ex";
        // Reading the time back under the exception-specific key makes the hourly interval survive
        // restarts.
        lastReportTime = PrefsUtil.getPrefs(context).getLong(reportTimeKey, 0);
        reportIntervalMs = 3600000L;
    }

    /**
     * The callback is stored only on the first call; later calls get the existing reporter with
     * its original listener.
     */
    public static synchronized ExceptionReporter getReporter(Context context, ReportDueListener callback) {
        if (reporterInstance == null) {
            reporterInstance = new ExceptionReporter(context, callback);
        }
        return reporterInstance;
    }

    @Override
    protected String getThreadName() {
        return "ExEventReportThread";
    }

    @Override
    protected String getCacheName() {
        return "ex_event_cache";
    }

    @Override
    protected String getApiPath() {
        return "/api/v1/exception";
    }

    @Override
    protected String serialize(List data) {
        Map<String, Object> deivceAndEvents = new HashMap<String, Object>();
        deivceAndEvents.put("device", DeviceHelper.getInfo(context));
        deivceAndEvents.put("events", data);
        return JsonUtil.toJson2(deivceAndEvents);
    }

    @Override
    void onReportReady() {
        cache.onReportDue();
    }

    public boolean isReportDue(long currentTime) {
        // The check is strict: with a last report at time t, the report is due only from t +
        // 3600001 ms on, and only on Wi-Fi.
        return lastReportTime + reportIntervalMs < currentTime && DeviceHelper.onWIFI(context);
    }

    public interface ReportDueListener {
        public void onReportDue();
    }

}
