package com.evrovan.udp.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.HashMap;

/**
 * The host side of the push connection: turns what ConnectionManager receives into intents for
 * the SGPushMessageService of the app each message is for, and keeps the heartbeat alarm.
 */
public class PushSDK {

    /** message_type of a message the SDK shows as a notification; any other type is passed through. */
    private static final String TYPE_NOTIFICATION = "1";

    private static PushSDK instance;

    private Context context;
    /** app id -> package of the SDK app with that id */
    private HashMap<String, String> appPackages = new HashMap<String, String>();
    private int heartInterval = 300000;

    private PushSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The first call must pass a context; later calls may pass null. */
    public static synchronized PushSDK getInstance(Context context) {
        if (instance == null) {
            instance = new PushSDK(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public HashMap<String, String> getAppPackages() {
        return appPackages;
    }

    /**
     * Acknowledges the message to the server, then hands it to the app it is for. ParseJson fills
     * Message crosswise: getUrl() is the message_type, getTitle() the msg_key (notification id),
     * getContent() the send count (st) and getPack() the payload.
     */
    public void onMessageReceived(Message message) {
        if (message == null) {
            return;
        }
        ConnectionManager.getInstance(context).sendAck(message.getId());
        String packageName = findPackage(message.getAppid());
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.logToFile(context, LogUtil.prefixWithLevel(1, "PushSDK.onMessageReceived()_no_app_" + message.getAppid()));
            return;
        }
        Intent intent;
        if (TYPE_NOTIFICATION.equals(message.getUrl())) {
            intent = new Intent("com.evrovan.pushservice.action.notification.SHOW");
            intent.putExtra("data", message.getData());
            intent.putExtra("message_key", message.getTitle());
        } else {
            intent = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
        }
        intent.putExtra("message_id", message.getId());
        intent.putExtra("app_id", message.getAppid());
        intent.putExtra("payload", message.getPack());
        intent.putExtra("send_times", message.getContent());
        intent.setClassName(packageName, SGPushMessageService.class.getName());
        context.startService(intent);
    }

    /** properties[0]: 1 after login, 0 after the connection dropped; every SDK app is told. */
    public void updateConnectionProperties(Integer[] properties) {
        boolean connected = properties != null && properties.length > 0 && properties[0] == 1;
        for (String packageName : Utils.getPushPackageNames(context)) {
            Intent intent = new Intent(connected ? "com.evrovan.pushservice.action.pushstate.conn"
                    : "com.evrovan.pushservice.action.pushstate.unconn");
            intent.setClassName(packageName, SGPushMessageService.class.getName());
            context.startService(intent);
        }
    }

    /**
     * (Re)schedules the repeating alarm that starts PushService with method "heartbeat": it sends
     * a heartbeat while logged in and reconnects otherwise.
     */
    public void setHeartInterval(int millis) {
        heartInterval = millis;
        Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
        intent.setClass(context, PushService.class);
        intent.putExtra("method", "heartbeat");
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + heartInterval,
                heartInterval, pi);
    }

    /** Tells the app that was bound its client id. */
    public void onBindSuccess(ServerPacket packet) {
        String packageName = findPackage(String.valueOf(packet.getAppId()));
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
        intent.putExtra("clientid", packet.getClientId());
        intent.putExtra("msg", packet.getMsg());
        intent.setClassName(packageName, SGPushMessageService.class.getName());
        context.startService(intent);
    }

    private String findPackage(String appId) {
        String packageName = appPackages.get(appId);
        if (TextUtils.isEmpty(packageName)) {
            packageName = PushSDKUtil.findPackageByAppId(appId, context);
        }
        return packageName;
    }
}
