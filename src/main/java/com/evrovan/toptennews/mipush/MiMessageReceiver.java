package com.evrovan.toptennews.mipush;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.evrovan.todayread.push.PushReceiveService;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Bridges Xiaomi push callbacks to PushReceiveService. Pass-through messages and notification
 * clicks become intents with distinct actions. The other callbacks only defer to the SDK.
 */
public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = MiMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);

        Logger2.debug(TAG, miPushMessage.getContent());
        Pair<String, String> appCred = PushStatistics.getAppCredentials(context);
        Intent intent = new Intent(context, PushReceiveService.class);
        intent.setAction("com.evrovan.pushservice.action.message.RECEIVE");
        intent.putExtra("payload", miPushMessage.getContent());
        intent.putExtra("app_id", appCred.first);
        // Every forwarded message carries the same fixed id, so the service cannot tell two
        // messages apart by it.
        intent.putExtra("message_id", "00000");
        // Sent as the enum's ordinal, so reordering PushChannel changes the value the service
        // reads.
        intent.putExtra("PushChannel", PushStatistics.PushChannel.MiPush.ordinal());
        context.startService(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);

        Logger2.debug(TAG, "Mi Push Clicked!");
        Pair<String, String> appCred = PushStatistics.getAppCredentials(context);
        Intent intent = new Intent(context, PushReceiveService.class);
        intent.setAction("com.evrovan.pushservice.action.message.CLICK");
        intent.putExtra("payload", miPushMessage.getContent());
        intent.putExtra("app_id", appCred.first);
        intent.putExtra("message_id", "00000");
        intent.putExtra("PushChannel", PushStatistics.PushChannel.MiPush.ordinal());
        context.startService(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceiveMessage(context, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);

        String command = miPushCommandMessage.getCommand();
        // Only a successful register command (result code 0) subscribes to the topic and stores
        // the id. Failures and other commands are ignored.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
            List<String> arguments = miPushCommandMessage.getCommandArguments();
            // The topic subscription happens even when no id argument came back.
            MiPushClient.subscribe(context, ScreenUtils.getPushTopic(), null);
            if (arguments != null && arguments.size() >= 1) {
                // The first argument is taken as the registration id, then saved and reported.
                String param = arguments.get(0);
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Push_XiaoMi_Id, param);
                PbiReporter.reportPushId(param);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }
}
