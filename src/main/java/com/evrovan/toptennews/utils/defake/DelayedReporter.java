package com.evrovan.toptennews.utils.defake;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.toptennews.utils.defake.api.AbstractTextCodec;
import com.evrovan.toptennews.utils.defake.api.RequestSender;
import com.evrovan.toptennews.utils.defake.api.SettingStore;

import java.io.IOException;

/**
 * Posts a report attempt to the main looper, then collects and uploads on a new thread.
 */
public class DelayedReporter {
    private final Handler handler;
    private final SettingStore settings;
    private final RequestSender httpSender;
    private final ParamsSource extraProvider;
    private final String channelId;
    private final String appVersion;
    private final AbstractTextCodec encryptor;
    private final Context mContext;

    public DelayedReporter(SettingStore settings, RequestSender httpSender,
                           ParamsSource extraProvider, AbstractTextCodec encryptor, String channelId, String appVersion, Context context) {
        this.settings = settings;
        this.httpSender = httpSender;
        this.channelId = channelId;
        this.appVersion = appVersion;
        this.mContext = context;
        this.extraProvider = extraProvider;
        this.encryptor = encryptor;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Times are in milliseconds. Each call posts one attempt and nothing reschedules it. The
     * interval only suppresses an attempt when the last successful report is recent.
     */
    public void scheduleReport(final long reportInterval, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skip while the last successful report is newer than the interval
                long lastReportTime = settings.getLong("DFTask_Last_TimeStamp", 0);
                // If the clock moved back before the stored time, the difference is negative and
                // the attempt is also skipped.
                if (System.currentTimeMillis() - lastReportTime < reportInterval)
                    return;

                try {
                    // Collecting device info and sending the request must stay off the main
                    // thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ReportCollector collector = new ReportCollector();
                            collector.configure(channelId, appVersion);
                            if (extraProvider != null)
                                collector.setCustomProvider(extraProvider);

                            SignedPayload payload = collector.collect(mContext);
                            if (null == payload) {
                                return;
                            }

                            // Values are inserted without URL encoding, and the text ends with
                            // "&".
                            String text = String.format("_dv_=%s&_di_=%s&_dc_=%s&", payload.version, payload.data,
                                    payload.signature);

                            try {
                                // The timestamp is saved only when checkFlag returns true, so a
                                // failed send is tried again on the next attempt. With no
                                // encryptor, the text is sent as is.
                                if (httpSender.checkFlag(30, encryptor != null ? encryptor.encodeToText(text) : text)) {
                                    settings.setLong("DFTask_Last_TimeStamp", System.currentTimeMillis());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                }
            }
        }, delay);
    }
}
