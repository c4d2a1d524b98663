package com.evrovan.toptennews.push;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.evrovan.todayread.push.PushReceiveService;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Umeng push: a custom message carries the app's push payload; it goes to the push receive
 * service as a UPush message, the same way the other channels deliver theirs.
 */
public class PushMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Pair<String, String> appCred = PushStatistics.getAppCredentials(context);
        Intent intent = new Intent(context, PushReceiveService.class);
        intent.setAction("com.evrovan.pushservice.action.message.RECEIVE");
        intent.putExtra("payload", msg.custom);
        intent.putExtra("app_id", appCred.first);
        intent.putExtra("message_id", msg.msg_id);
        intent.putExtra("PushChannel", PushStatistics.PushChannel.UPush.ordinal());
        context.startService(intent);
    }
}
