// Stand-in for the Meizu (Flyme) push SDK's MzPushMessageReceiver (the SDK is not available here).
// Flyme's push service reaches the app's receiver with these broadcasts:
//   ACTION_MESSAGE: the message, given as the string extra "message" (to onMessage(Context, String))
//     or as the intent's extras (to onMessage(Context, Intent));
//   ACTION_REGISTER_FEEDBACK with the extra "registerId": onRegister and onRegisterStatus;
//   ACTION_UNREGISTER_FEEDBACK with the extra "isUnRegisterSuccess": onUnRegister and
//     onUnRegisterStatus.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    public void onHandleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                onMessage(context, message);
            } else {
                onMessage(context, intent);
            }
        } else if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            String pushId = intent.getStringExtra("registerId");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            boolean success = intent.getBooleanExtra("isUnRegisterSuccess", false);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus(success));
        }
    }

    /** Hook for a message given as intent extras; by itself it does nothing. */
    public void onMessage(Context context, Intent intent) {
    }

    public abstract void onMessage(Context context, String message);

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);
}
