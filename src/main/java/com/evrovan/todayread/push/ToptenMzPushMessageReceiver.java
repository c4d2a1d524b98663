/*
 * Handles callbacks from the Meizu push SDK. Registration results report the push id to
 * PbiReporter. Incoming messages, either intent extras converted to JSON or plain strings, go
 * through deliverPayload, which starts PushReceiveService with a RECEIVE action tagged with the
 * Flyme channel and the app key. The switch, unregister, tag and alias callbacks do nothing.
 */
package com.evrovan.todayread.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

public class ToptenMzPushMessageReceiver extends MzPushMessageReceiver {

    private static final String TAG = ToptenMzPushMessageReceiver.class.getSimpleName();

    /**
     * Bound to the main looper, so deliverPayload builds and sends the service intent on the main
     * thread whichever thread the SDK calls from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRegister(Context context, final String pushId) {
        // The push id is reported from both this callback and onRegisterStatus.
        PbiReporter.reportPushId(pushId);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        super.onHandleIntent(context, intent);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        // The SDK's own handling runs before the extras are forwarded.
        super.onMessage(context, intent);

        if (intent != null) {
            String message = ScreenUtils.bundleToJson(intent.getExtras());
            // When the extras cannot be turned into JSON, nothing is delivered.
            if (message != null) {
                deliverPayload(context, message);
            }
        }
    }

    private void deliverPayload(final Context context, final String payload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Credentials are read when the runnable runs, and only their first element is
                // sent, as the app id.
                Pair sgappId = PushStatistics.getAppCredentials(context);
                String sgappKey = (String) sgappId.first;
                Intent pushIntent = new Intent(context, PushReceiveService.class);
                pushIntent.setAction("com.evrovan.pushservice.action.message.RECEIVE");
                pushIntent.putExtra("payload", payload);
                pushIntent.putExtra("app_id", sgappKey);
                // Every message from this channel carries the same fixed message id.
                pushIntent.putExtra("message_id", "00000");
                // The channel travels as an enum ordinal, so reordering PushStatistics.PushChannel
                // changes how the receiving side reads it.
                pushIntent.putExtra("PushChannel", PushStatistics.PushChannel.Flyme.ordinal());
                context.startService(pushIntent);
            }
        });
    }

    @Override
    public void onMessage(Context context, String s) {
        // String messages skip the JSON conversion and are passed on as they are.
        deliverPayload(context, s);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // A null status is ignored.
        if (registerStatus != null) {
            PbiReporter.reportPushId(registerStatus.getPushId());
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
