package com.evrovan.toptennews.base.analytics;

import android.util.SparseArray;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.pingback.arg.PingbackParam;
import com.evrovan.toptennews.common.b.e.c.Dispatchers;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.UrlUtils;
import com.evrovan.toptennews.utils.AppUsageTime;

import java.util.Date;

/**
 * Builds one pingback URL and hands it to a sender when run, usually on another thread. T is the
 * concrete subclass, so withParams can be chained.
 */
public class Pingback<T> implements Runnable {
    protected boolean skipParams;
    private final String baseUrl;
    private final EventType type;
    private final Object[] args;
    private final boolean direct;
    private final Long timestamp;
    private final Long todayUseTime;
    private final Long todayFirstLaunchTime;
    private final String currentLabel;
    private SparseArray<PingbackParam> params;

    public Pingback(final String baseUrl_, final EventType type_, boolean isd, final Object... args_) {
        baseUrl = baseUrl_;
        args = args_;
        skipParams = false;
        direct = isd;
        type = type_;
        // The timestamp and usage times are taken at construction, so a delayed run still reports
        // when the event happened.
        timestamp = (new Date()).getTime();

        String tc = SeNewsApplication.getTabContent();
        // The "笑话" tab is reported under the label "段子". The label is then UTF-8 URL-encoded.
        if (tc != null && tc.equals("笑话")) {
            tc = "段子";
        }
        currentLabel = UrlUtils.urlEncode(tc, "UTF-8");

        todayUseTime = AppUsageTime.getInstance().getTodayUseTime();
        todayFirstLaunchTime = AppUsageTime.getInstance().getTodayFirstLaunchTime();

        Logger2.v("PingbackDebug", String.format("%s", type_.toString()));
    }

    /**
     * Unchecked cast: T must be the runtime class of this object, or the caller's assignment
     * throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public T withParams(final SparseArray<PingbackParam> params) {
        this.params = params;
        return (T) this;
    }

    @Override
    public void run() {
        // Any exception from building or sending is swallowed, so a failed pingback is dropped
        // silently.
        try {
            final PingbackIndex index = NamedEvent.forType(type);
            final String common = index.getCommonParams();
            final String now = index.build(args, params);
            // Clears the caller's SparseArray once it has been built into the query. The same map
            // must not be reused for another pingback.
            if (params != null) {
                params.clear();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(baseUrl)
                    .append(common)
                    .append("&ts=")
                    .append(timestamp)
                    .append("&currentLabel=")
                    .append(currentLabel)
                    .append("&tutnn=")
                    .append(todayUseTime)
                    .append("&tfltnn=")
                    .append(todayFirstLaunchTime);
            // Extra params are appended only when not skipped and non-empty. For example, "a=1"
            // adds "&a=1".
            if (!skipParams && now != null && !now.isEmpty()) {
                sb.append("&").append(now);
            }
            // params go into the URL unless skipped; skipped params are passed separately
            (direct ? Dispatchers.getDirect() : Dispatchers.getBuilder()).send(
                    sb.toString(), (!skipParams || now == null) ? "" : now);
        } catch (Exception ignored) {
        }
    }
}
