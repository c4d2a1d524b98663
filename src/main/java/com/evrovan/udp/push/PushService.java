package com.evrovan.udp.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.UUIDUtil;

/**
 * Runs the push connection for the SDK apps. METHOD requests (extra "method": start_push,
 * bind_push, activity, in_activity, unbind_push, heartbeat) and click receipts drive
 * ConnectionManager.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonInfo.getInstance().init(this);
        PushSDK.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            handleIntent(intent);
        } catch (Exception e) {
            LogUtil.logToFile(this, LogUtil.prefixWithLevel(0, "PushService.onStartCommand()-" + LogUtil.formatException(e)));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ConnectionManager.getInstance(this).cancelHandlerMessages();
        ConnectionManager.getInstance(this).disconnect();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ConnectionManager connectionManager = ConnectionManager.getInstance(this);
        String action = intent.getAction();
        long appId = parseAppId(intent.getStringExtra("app_id"));
        if ("com.evrovan.pushservice.action.METHOD".equals(action)) {
            String method = intent.getStringExtra("method");
            String appKey = intent.getStringExtra("app_key");
            String packageName = intent.getStringExtra("package");
            if ("start_push".equals(method)) {
                rememberPackage(appId, packageName);
                if (!connectionManager.isLogined()) {
                    connectionManager.sendLogin(UUIDUtil.getUdid(this), null, appId, appKey);
                }
                connectionManager.startConnect2(intent.getBooleanExtra("direct_connect", false));
            } else if ("bind_push".equals(method)) {
                rememberPackage(appId, packageName);
                connectionManager.sendBind(appId, intent.getStringExtra("app_version"), intent.getStringExtra("sdk_version"),
                        packageName, intent.getStringExtra("sg_push_channel"), appKey);
            } else if ("activity".equals(method)) {
                connectionManager.sendActive(appId, appKey, packageName);
            } else if ("in_activity".equals(method)) {
                connectionManager.sendInactive(appId, appKey, packageName);
            } else if ("unbind_push".equals(method)) {
                PushSDK.getInstance(this).getAppPackages().values().remove(packageName);
                connectionManager.sendUnbind(appId, appKey, packageName);
            } else if ("heartbeat".equals(method)) {
                if (connectionManager.isLogined()) {
                    connectionManager.sendHeartbeat();
                } else {
                    connectionManager.startConnect2(false);
                }
            }
        } else if ("com.evrovan.pushservice.action.payload.CLICK_ACK".equals(action)
                || "com.evrovan.pushservice.action.notification.CLICK_ACK".equals(action)) {
            connectionManager.sendClick(appId, intent.getStringExtra("message_id"));
        }
    }

    private void rememberPackage(long appId, String packageName) {
        if (appId > 0 && !TextUtils.isEmpty(packageName)) {
            PushSDK.getInstance(this).getAppPackages().put(String.valueOf(appId), packageName);
        }
    }

    private static long parseAppId(String appId) {
        try {
            return Long.parseLong(appId);
        } catch (Exception e) {
            return 0;
        }
    }
}
