// Stand-in for the Xiaomi push SDK's PushMessageReceiver (the SDK is not available here). Xiaomi's
// push service reaches the app's receiver with these broadcasts:
//   ACTION_RECEIVE_MESSAGE with the extra "message" (a MiPushMessage) and "message_type"
//     (TYPE_PASS_THROUGH or TYPE_NOTIFICATION_CLICKED), or with the extra "command" (a
//     MiPushCommandMessage: a "register" result goes to onReceiveRegisterResult, others to
//     onCommandResult);
//   ACTION_MESSAGE_ARRIVED with the extra "message" (a notification was shown);
//   ACTION_ERROR with the extra "command" (a failed command).
// The callbacks below are the hooks a receiver overrides; by themselves they do nothing.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_NOTIFICATION_CLICKED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if (ACTION_MESSAGE_ARRIVED.equals(action) && message != null) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(action) && message != null) {
            if (intent.getIntExtra("message_type", TYPE_PASS_THROUGH) == TYPE_NOTIFICATION_CLICKED) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        } else if ((ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_ERROR.equals(action)) && command != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The SDK's older entry for every message; this SDK version calls the specific hooks instead. */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
