/*
 * Handles push broadcasts only while pushes are enabled in AppConfig. It dispatches on the intent
 * action: connection-state actions are only logged, while alarm and notification-click actions are
 * re-sent to PushReceiveService. Each forwarded intent carries every extra of the broadcast plus
 * an action that the service dispatches on.
 */
package com.evrovan.todayread.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.utils.config.AppConfig;

public class MessageReceiver extends BroadcastReceiver {

    public static String TAG = MessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;
        // With push disabled, every action is dropped, including clicks on notifications that are
        // already showing.
        if (!AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Push_Enable))
            return;

        // A null action becomes empty, so the equals checks below match nothing instead of
        // throwing.
        final String action = intent.getAction() == null ? "" : intent.getAction();
        final String type = intent.getStringExtra("type");
        Logger2.d(TAG, String.format("action: %s, type: %s", action, type));

        if (action.equals("com.evrovan.pushservice.action.pushstate.conn")) {
            handlePushState(context, true);
        } else if (action.equals("com.evrovan.pushservice.action.pushstate.unconn")) {
            handlePushState(context, false);
        } else if (action.equals("com.evrovan.todayread.push.ALARM_RECEIVER")) {
            forwardAlarm(context, intent);
        } else if (action.equals("com.evrovan.todayread.push.NOTIFY_CLICK_RECEIVER")) {
            // A tap on a shown push goes to PushReceiveService as a click.
            Intent clickIntent = new Intent(context, PushReceiveService.class);
            // Copies every extra of the broadcast, so the service sees the same payload fields the
            // notification carried.
            clickIntent.putExtras(intent);
            clickIntent.setAction("com.evrovan.pushservice.action.message.CLICK");
            context.startService(clickIntent);
        }
    }

    private void handlePushState(Context context, boolean isConnected) {
        // The state is only logged, and the context is not used.
        Logger2.v(TAG, "Push State " + (isConnected ? "Conn" : "Unconn"));
    }

    private void forwardAlarm(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, PushReceiveService.class);
        alarmIntent.putExtras(intent);
        // Keeps the alarm action name, so the service can tell alarms apart from clicks and
        // received messages.
        alarmIntent.setAction("com.evrovan.todayread.push.ALARM_RECEIVER");
        context.startService(alarmIntent);
    }
}
