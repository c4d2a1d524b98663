// Stand-in for the Xiaomi push SDK's MiPushClient (the SDK and its servers are not available here).
// A topic subscription is taken and its result is sent back to the app's receiver as Xiaomi's push
// service sends it: an ACTION_RECEIVE_MESSAGE broadcast with the "subscribe-topic" command result
// (0 and the topic; an empty topic fails with ERROR_INVALID_TOPIC).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final long ERROR_INVALID_TOPIC = 70000001L;

    public static void subscribe(Context context, String topic, String category) {
        boolean valid = !TextUtils.isEmpty(topic);
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_SUBSCRIBE_TOPIC,
                valid ? 0L : ERROR_INVALID_TOPIC,
                valid ? new ArrayList<String>(Collections.singletonList(topic)) : new ArrayList<String>());
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("command", result);
        context.sendBroadcast(intent);
    }
}
