package com.evrovan.plus;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.plus.model.AppEvent;
import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.InvalidFormatException;
import com.evrovan.plus.model.report.ActivityItem;
import com.evrovan.plus.model.report.EventRecord;
import com.evrovan.plus.model.report.PageRecord;
import com.evrovan.plus.model.report.SessionRecord;
import com.evrovan.plus.report.CrashHandler;
import com.evrovan.plus.report.EventReporter;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.LogUtil2;
import com.evrovan.plus.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Entry point of the report SDK. Setting the app id initialises it; the first call that passes a
 * context keeps the application context and installs the crash handler.
 */
public class SogouPlus {
    private static final String TAG = SogouPlus.class.getCanonicalName();
    private static final int EVENT_SESSION = 1;
    private static final int EVENT_PAGE = 2;
    private static final int EVENT_CUSTOM = 3;
    /**
     * A resume more than this long after the last pause starts a new session.
     */
    private static final long SESSION_TIMEOUT = 30000L;

    private static Context appContext;
    private static String appId;
    private static String channel;
    private static String userId;
    private static String sgId;

    private static SessionRecord session;
    private static PageRecord page;
    private static long lastPause = 0;

    public static boolean hasInitialized() {
        return !TextUtils.isEmpty(appId);
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * The device id used in reports; null until a context has been passed in.
     */
    public static String getUdId() {
        return appContext == null ? null : DeviceHelper.getInfo(appContext).getSoftId();
    }

    public static String getUserId() {
        return userId;
    }

    public static String getSgId() {
        return sgId;
    }

    public static void setUserId(Context context, String id) {
        attach(context);
        userId = id;
        PrefsUtil.putString2(appContext, "uid", id);
    }

    public static void setSgId(Context context, String id) {
        attach(context);
        sgId = id;
        PrefsUtil.putString2(appContext, "sgId", id);
    }

    /**
     * Exceptions are collected only once an app id is set, since reports need one.
     */
    public static boolean willCollectException() {
        return hasInitialized();
    }

    /**
     * The user and sgId saved by an earlier process are restored here.
     */
    private static synchronized void attach(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            userId = PrefsUtil.getString2(appContext, "uid", null);
            sgId = PrefsUtil.getString2(appContext, "sgId", null);
            CrashHandler.getInstance(appContext);
        }
    }

    private static void checkApp(Context context) {
        if (!hasInitialized()) {
            throw new InvalidAppException("app id not set, call SogouPlus.setAppId first");
        }
        attach(context);
    }

    private static void report(int type, Object data) {
        long now = System.currentTimeMillis();
        EventReporter reporter = EventReporter.getInstance(appContext);
        reporter.addEvent(new AppEvent(type, now, DeviceHelper.getInfo(appContext).getAppVer(), data));
        reporter.reportIfDue(now);
    }

    /**
     * Starts the page record; the previous session is reported and a new one begun when the app
     * comes back after SESSION_TIMEOUT. Crashes stored earlier are sent here when due.
     */
    public static void onResume(Context context) {
        checkApp(context);
        long now = System.currentTimeMillis();
        Long interval = lastPause == 0 ? null : now - lastPause;
        if (session == null || (interval != null && interval > SESSION_TIMEOUT)) {
            if (session != null) {
                report(EVENT_SESSION, session);
            }
            session = new SessionRecord();
            session.start = now;
            session.interval = interval;
            session.activities = new ArrayList<ActivityItem>();
        }
        page = new PageRecord();
        page.page = context.getClass().getName();
        page.start = now;
        page.interval = interval;
        CrashHandler.getInstance(appContext).sendEventsIfDue(now);
    }

    /**
     * Reports the page that was shown since onResume and adds it to the session.
     */
    public static void onPause(Context context) {
        checkApp(context);
        long now = System.currentTimeMillis();
        page.duration = now - page.start;
        session.activities.add(new ActivityItem(page.page, page.duration));
        session.duration = now - session.start;
        lastPause = now;
        report(EVENT_PAGE, page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        checkApp(context);
        if (TextUtils.isEmpty(eventId)) {
            throw new InvalidFormatException("event id is empty");
        }
        EventRecord record = new EventRecord();
        record.id = eventId;
        record.attribs = attrs;
        report(EVENT_CUSTOM, record);
    }

    /**
     * Stores a caught exception like a crash and sends stored crashes when due. Before any context
     * has been passed in, it is only logged.
     */
    public static void onException(Throwable e) {
        if (appContext == null) {
            LogUtil2.error(TAG, "exception before SogouPlus has a context", e);
            return;
        }
        long now = System.currentTimeMillis();
        CrashHandler handler = CrashHandler.getInstance(appContext);
        handler.reportException(Thread.currentThread(), e, null, now);
        handler.sendEventsIfDue(now);
    }
}
