/*
 * Batches app events in memory and delivers them to an API path on a dedicated max-priority
 * HandlerThread. When the network is down or a send fails, it falls back to the file cache.
 * addEvent only queues. reportIfDue and flush post reportTask, which records the report time and
 * runs sendPending. sendPending sends the oldest cached file before any fresh events, and its
 * status decides whether reportTask reschedules itself. Subclasses change the thread name, cache
 * directory, API path, serialization and the onReportReady hook.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.AppEvent;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.LogUtil2;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.util.TaskExecutor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventReporter extends BaseReporter {
    private static final String TAG = EventReporter.class.getCanonicalName();
    private static EventReporter instance;

    /**
     * Only ever builds a plain EventReporter; ExceptionReporter keeps its own separate instance
     * through getReporter.
     */
    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    private EventFileCache eventCache;
    private List<AppEvent> pendingEvents;
    /**
     * The cached file currently being sent, or null if the cache was empty at the last peek. It is
     * kept across runs, so a file is retried until the server accepts it.
     */
    private EventFileCache.CachedEvent cachedEntry;
    Handler handler;
    private Map<String, String> commonParams = new HashMap<String, String>();

    String reportTimeKey = "last_report_time";
    /**
     * With an interval of 0, reportIfDue posts whenever currentTime is not before lastReportTime.
     * Subclasses set the key, the interval and the starting lastReportTime.
     */
    long reportIntervalMs = 0;
    long lastReportTime = 0;

    /**
     * getThreadName and getCacheName are called from this constructor, before any subclass fields
     * are set. Peeking here makes files left from an earlier run the first thing sent.
     */
    EventReporter(Context context) {
        super(context);
        pendingEvents = new ArrayList<AppEvent>();
        HandlerThread thread = new HandlerThread(getThreadName());
        thread.start();
        thread.setPriority(Thread.MAX_PRIORITY);
        handler = new Handler(thread.getLooper());

        eventCache = new EventFileCache(context, getCacheName());
        cachedEntry = eventCache.peekEvent();
        commonParams.put("appId", SogouPlus.getAppId());
        commonParams.put("channel", SogouPlus.getChannel());
        commonParams.put("osName", DeviceHelper.getInfo(context).getOsName());
        commonParams.put("appVer", DeviceHelper.getInfo(context).getAppVer());
        commonParams.put("sdk", DeviceHelper.getInfo(context).getSdk());
    }

    protected String getThreadName() {
        return "EventReportThread";
    }

    protected String getCacheName() {
        return "event_cache";
    }

    protected String getApiPath() {
        return "/api/v1/event";
    }

    protected String serialize(List data) {
        return JsonUtil.toJson2(data);
    }

    /**
     * Writes the whole list as one cache file. If that fails, the events go back to the front of
     * pendingEvents in their original order, to be tried on a later run.
     */
    private void cacheEvents(List<AppEvent> events) {
        if (events != null && !events.isEmpty()) {
            if (!eventCache.save(serialize(events).getBytes())) {
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, events);
                }
                LogUtil2.error(TAG, "failed save events");
            }
        }
    }

    /**
     * Returns 0 when there is no network (events are cached), 1 when a cached file could not be
     * read, 2 when nothing is left to send, and 3 when a send succeeded and more cached files are
     * waiting. Otherwise it returns the server status of a failed send.
     */
    private int sendPending() {
        int status = 0;

        List<AppEvent> events = null;
        // Swapping in a fresh list under the lock lets addEvent keep appending while the old list
        // is handled outside the lock.
        synchronized (pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                events = pendingEvents;
                pendingEvents = new ArrayList<AppEvent>();
            }
        }

        byte[] body;
        if (!client.isNetworkAvailable()) {
            LogUtil2.error(TAG, "network not ok");
            cacheEvents(events);
            // Peeking after caching means the next run with network starts from the oldest file.
            if (cachedEntry == null) {
                cachedEntry = eventCache.peekEvent();
            }
        } else {
            // A cached file always goes first. Fresh events drained above are written to the cache
            // in every outcome of this branch, so they wait behind it.
            if (cachedEntry != null) {
                body = cachedEntry.getData();
                if (body == null) {
                    cacheEvents(events);
                    return 1;
                }
                LogUtil2.debug(TAG, "send event@" + cachedEntry.getFileName());
            } else {
                if (events == null || events.isEmpty()) {
                    LogUtil2.debug(TAG, "no more events");
                    return 2;
                }
                body = serialize(events).getBytes();
                LogUtil2.debug(TAG, "send event@realtime");
            }
            Response response = send(getApiPath(), commonParams, body, "POST");
            status = response.getStatus();
            // 4 is the status treated as accepted. On any other status a realtime batch is turned
            // into a cache file, so it is retried from the cache.
            if (status != 4) {
                cacheEvents(events);
                if (cachedEntry == null) {
                    cachedEntry = eventCache.peekEvent();
                }
            } else {
                if (cachedEntry != null) {
                    // The new events are cached before the sent file is released and the next head
                    // is peeked, so that new file can become the next entry.
                    cacheEvents(events);
                    eventCache.release(cachedEntry);
                    cachedEntry = eventCache.peekEvent();
                }
                // Example: one cached file and no fresh events sent successfully gives a null peek
                // and status 2. If fresh events were cached meanwhile, the peek finds their file
                // and the status is 3.
                status = cachedEntry == null ? 2 : 3;
            }
        }

        return status;

    }

    @Override
    protected Response request(String relativeUrl, Map<String, String> params, byte[] body, String method) {
        // params here is commonParams from sendPending, so these keys are written into that shared
        // map and replaced on every send.
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("udId", deviceId);
        params.put("uid", SogouPlus.getUserId());
        params.put("sgId", SogouPlus.getSgId());
        params.put("token", token);
        Type responseType = new TypeToken<Response<Object>>() {
        }.getType();
        return (Response) client.request(baseUrl + relativeUrl, params, body, responseType, method, apiConfig);
    }

    /**
     * An empty hook in this class; ExceptionReporter overrides it to notify its listener.
     */
    void onReportReady() {
    }

    public void addEvent(AppEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    public void reportIfDue(long currentTime) {
        if (lastReportTime + reportIntervalMs <= currentTime) {
            handler.post(reportTask);
        }
    }

    private TaskExecutor.SafeTask reportTask = new TaskExecutor.SafeTask() {

        @Override
        public void runTask() {
            // The time is saved before sending, so the interval counts from the attempt and not
            // from a success. Status 2 or 0 ends the round. Each retry is another full run that
            // records the time again.
            lastReportTime = System.currentTimeMillis();
            PrefsUtil.putLong2(context, reportTimeKey, lastReportTime);
            int status = sendPending();
            if (status == 2 || status == 0) {
                onReportReady();
            } else {
                // retry soon while cached events remain, otherwise back off
                long delay = status == 3 ? 1 : 10;
                handler.postDelayed(reportTask, delay * 1000);
            }
        }
    };

    /**
     * 发送自身未发送的Event
     */
    public void flush() {
        // Unlike reportIfDue, this ignores lastReportTime and reportIntervalMs.
        handler.post(reportTask);
    }

}
