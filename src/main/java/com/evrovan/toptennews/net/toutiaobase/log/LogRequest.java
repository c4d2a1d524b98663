package com.evrovan.toptennews.net.toutiaobase.log;

import android.content.Context;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event log of the reading done on Toutiao content: clicks on headlines, detail pages entered,
 * time stayed and articles read. Events are stamped with the server's clock (see setServerTime)
 * and sent in batches to the Toutiao log service, when a tracked page is left or enough events
 * have gathered.
 */
public final class LogRequest {
    private static final String URL = "http://log.snssdk.com/service/2/app_log/";
    private static final int BATCH_SIZE = 20;

    public enum TrackedActivity {
        DetailActivity
    }

    private static long serverTimeOffset = 0;
    private static JSONArray events = new JSONArray();
    private static JSONArray activities = new JSONArray();

    private LogRequest() {
    }

    /**
     * The server time in seconds, as the device registration reported it.
     */
    public static synchronized void setServerTime(long serverTime) {
        serverTimeOffset = serverTime * 1000 - System.currentTimeMillis();
    }

    public static void recordHeadlineClick(long itemId, long groupId) {
        addEvent("go_detail", "click_headline", groupId, itemId);
    }

    public static void recordDetailEnter() {
        addEvent("detail", "enter", 0, 0);
    }

    public static void recordStayPage(long detailType, long detailId, long stayMillis) {
        JSONObject event = newEvent("stay_page", "detail", detailId, detailType);
        put(event, "stay_time", stayMillis);
        queue(event);
    }

    public static void recordArticleView(long detailId, long detailType, long startTime) {
        JSONObject event = newEvent("read", "detail", detailId, detailType);
        put(event, "start_time", (startTime + serverTimeOffset) / 1000);
        queue(event);
    }

    /**
     * A tracked page was left after the given seconds; the gathered events go out with it.
     */
    public static void recordActivity(TrackedActivity activity, int durationSeconds) {
        JSONObject entry = new JSONObject();
        put(entry, "name", activity.name());
        put(entry, "duration", durationSeconds);
        put(entry, "datetime", now());
        synchronized (LogRequest.class) {
            activities.put(entry);
        }
        flush();
    }

    private static void addEvent(String tag, String label, long value, long extValue) {
        queue(newEvent(tag, label, value, extValue));
    }

    private static JSONObject newEvent(String tag, String label, long value, long extValue) {
        JSONObject event = new JSONObject();
        put(event, "category", "umeng");
        put(event, "tag", tag);
        put(event, "label", label);
        put(event, "value", value);
        put(event, "ext_value", extValue);
        put(event, "datetime", now());
        return event;
    }

    private static void queue(JSONObject event) {
        boolean full;
        synchronized (LogRequest.class) {
            events.put(event);
            full = events.length() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    private static void flush() {
        JSONArray sentEvents;
        JSONArray sentActivities;
        synchronized (LogRequest.class) {
            if (events.length() == 0 && activities.length() == 0) {
                return;
            }
            sentEvents = events;
            sentActivities = activities;
            events = new JSONArray();
            activities = new JSONArray();
        }
        Context context = SeNewsApplication.getAppContext();
        JSONObject body = new JSONObject();
        try {
            JSONObject header = LogSettingsRequest.deviceHeader(context);
            header.put("install_id", ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID));
            header.put("device_id", ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID));
            body.put("header", header);
            body.put("event", sentEvents);
            body.put("activity", sentActivities);
        } catch (JSONException e) {
            return;
        }
        new BaseRequest(URL, body.toString()).sendAsyncWithTagAndPolicy(1);
    }

    private static synchronized long now() {
        return (System.currentTimeMillis() + serverTimeOffset) / 1000;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }
}
