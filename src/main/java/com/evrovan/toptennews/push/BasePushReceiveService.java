/*
 * Receives push intents and turns them into notifications. onStartCommand first checks whether
 * push is enabled and the channel matches, then dispatches by action. A received payload is
 * parsed, reported and stored off the main thread, with duplicates skipped. The stored message
 * comes back on the main thread through an EventBus event, and its images are downloaded into the
 * cache dir if it has any. It is then shown at once or sent back later by an alarm. Clicks are
 * reported, open the item by id and are recorded.
 */
package com.evrovan.toptennews.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.event.PushMessageHolder;
import com.evrovan.toptennews.event.TimeRange;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.localdata.PushRecordStore;
import com.evrovan.toptennews.notification.NotificationHelper;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.PushHelper;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.udp.push.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasePushReceiveService extends Service {
    private static final String TAG = BasePushReceiveService.class.getSimpleName();
    /**
     * Shared across all notifications and post-incremented for each one, so every notification
     * gets a new id and never replaces an earlier one; the first shown uses 1, the next 2.
     */
    protected static int NOTIFY_ID = 1;
    /**
     * Static so every SaveTask shares it; it makes the "has id, else insert" check atomic, so two
     * parallel saves of the same message cannot both insert and both notify.
     */
    private static Object mLock = new Object();
    /**
     * Filled in onCreate; index 0 is the title colour, 1 the title size in sp, 2 the content
     * colour and 3 the content size in sp; when null, showNotification skips all text styling.
     */
    private int[] textStyles;

    /**
     * Runs on the main thread even though SaveTask posts from a worker thread. The message itself
     * is not passed on; handlePushMessage reads it back from the intent's "PushMsgData" extra that
     * handleReceive attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushMessageHolder pushMessageHolder) {
        if (pushMessageHolder.pushMsg != null && pushMessageHolder.intent != null) {
            handlePushMessage(this, pushMessageHolder.intent, pushMessageHolder.pushSource);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushStatistics.init(PushHelper.isMIUI(), ScreenUtils.getChannel(), this);
        // Needed before onEvent can receive anything; holders posted while the service is not
        // registered have no subscriber here.
        EventBus.getDefault().register(this);
        textStyles = ScreenUtils.getTextStyles(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate so the bus keeps no reference to a destroyed
        // service.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a START_STICKY service gets when the system restarts it, so it is
        // only reported as having no data.
        if (intent == null) {
            PushStatistics.reportPush(null, "", PbiReporter.PushEventType.e_NoData, PushStatistics.PushChannel.Unknown, 0);
            return START_STICKY;
        }

        String action = intent.getAction();
        // The channel travels as an enum ordinal; a missing extra defaults to UPush, and channelOf
        // maps any out-of-range number to UPush as well.
        PushStatistics.PushChannel pushChannel = channelOf(intent.getIntExtra("PushChannel", PushStatistics.PushChannel.UPush.ordinal()));

        // checkState has already sent the statistics report for a rejected intent before the
        // switch below runs.
        ReceiveState state = checkState(action, pushChannel);

        switch (state) {
            case Valid:
                // A null action becomes the empty string so the string switch cannot throw; any
                // action not listed is ignored.
                switch (action == null ? "" : action) {
                    // Arrives when an alarm from scheduleAlarm fires; the intent carries the
                    // PushMsgData with any local image paths already set, so it is shown without
                    // further checks.
                    case "com.evrovan.todayread.push.ALARM_RECEIVER":
                        handleShowPush(this, intent, pushChannel);
                        break;
                    case "com.evrovan.pushservice.action.notification.SHOW_ACK":
                        logShowAck(this, intent);
                        break;
                    case "com.evrovan.pushservice.action.message.RECEIVE":
                        handleReceive(this, intent, pushChannel);
                        break;
                    case "com.evrovan.pushservice.action.message.CLICK":
                        handleClick(this, intent, pushChannel);
                        break;
                    case "com.evrovan.pushservice.action.bind.RECEIVE":
                        // The bind action is the only one checkState lets through while the user
                        // has push turned off.
                        handleClientId(this, intent.getStringExtra("clientid"));
                        break;
                }
                break;
            case StopByUserOff:
                PushStatistics.reportPush(null, "", PbiReporter.PushEventType.e_UserOff, pushChannel, 0);
                break;
            case StopByChannelNotMatch:
                PushStatistics.reportPush(null, "", PbiReporter.PushEventType.e_InValidChannel, pushChannel, 0);
                break;
        }

        return START_STICKY;
    }

    /**
     * Example: ordinal 1 returns the second constant, while -1 or any value at or beyond
     * values().length returns UPush.
     */
    private static PushStatistics.PushChannel channelOf(int ordinal) {
        PushStatistics.PushChannel[] channels = PushStatistics.PushChannel.values();
        if (ordinal < 0 || ordinal >= channels.length) {
            return PushStatistics.PushChannel.UPush;
        }
        return channels[ordinal];
    }

    /**
     * A null or empty client id changes nothing; otherwise the id is saved and the push state flag
     * is set to true together.
     */
    private void handleClientId(Context context, String clientId) {
        Logger2.v(TAG, String.format("Get Bind ClientID: %s", clientId));
        if (!TextUtils.isEmpty(clientId)) {
            AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Push_Client_ID, clientId);
            AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Push_State, true);
        }
    }

    private void handleReceive(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        String payload = intent.getStringExtra("payload");
        // Without a payload there is nothing to parse, so nothing is reported either.
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        String appId = intent.getStringExtra("app_id");
        String clientId = intent.getStringExtra("message_id");
        // message type 1: received
        PushMsgData pushMsgData = PushMsgData.parse(1, clientId, appId, payload);
        // A message meant only for a dark screen is dropped without any report when the screen is
        // on, as is a payload that fails to parse.
        if (pushMsgData == null || (pushMsgData.isScreenOffOnly() && ScreenUtils.isScreenOn(context))) {
            return;
        }

        switch (pushMsgData.getType()) {
            // notification message
            case 0:
                // A message flagged not to be shown is reported as received with the "noshow" tag
                // and is neither stored nor displayed.
                if (!pushMsgData.isShow()) {
                    PushStatistics.reportPush(pushMsgData, "noshow", PbiReporter.PushEventType.e_Receive, pushChannel, 0);
                    break;
                }

                // Both sides are in seconds and a zero or negative expire time means no expiry.
                // Example: expire 1000 with now at 1001 is reported as "expire" and dropped.
                if (pushMsgData.getExpireTime() > 0 && (System.currentTimeMillis() / 1000) > pushMsgData.getExpireTime()) {
                    PushStatistics.reportPush(pushMsgData, "expire", PbiReporter.PushEventType.e_Receive, pushChannel, 0);
                } else {
                    // The last argument is the format: 2 when the message has a big image URL,
                    // otherwise 1, matching the value showNotification later sends as
                    // "notification_formate".
                    PushStatistics.reportPush(
                            pushMsgData, pushMsgData.getId(), PbiReporter.PushEventType.e_Receive, pushChannel,
                            TextUtils.isEmpty(pushMsgData.getBigImageUrl()) ? 1 : 2
                    );
                    // Attaching the parsed message lets saveInBackground and every later handler
                    // read it back from the same intent.
                    intent.putExtra("PushMsgData", pushMsgData);
                    saveInBackground(context, intent, pushChannel);
                }
                break;
            // silence time setting
            case 1:
                // Type 1 carries a silence window; it is only posted on the bus for other
                // subscribers and nothing is shown.
                TimeRange timeRange = new TimeRange();
                timeRange.endTime = pushMsgData.getEndTime();
                timeRange.startTime = pushMsgData.getStartTime();
                EventBus.getDefault().post(timeRange);
                break;
            default:
                break;
        }
    }

    private void handleClick(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        String payload = intent.getStringExtra("payload");
        String appId = intent.getStringExtra("app_id");
        String clientId = intent.getStringExtra("message_id");
        // message type 0: clicked
        PushMsgData pushMsgData = PushMsgData.parse(0, clientId, appId, payload);
        if (pushMsgData == null) {
            return;
        }
        switch (pushMsgData.getType()) {
            case 0:
                PushStatistics.reportPush(pushMsgData, pushMsgData.getId(), PbiReporter.PushEventType.e_Click, pushChannel, 1);
                IntroLauncher.openUrl(context, pushMsgData.getId(), IntroLauncher.StartSource.FromPush);
                AsyncDbOps.saveRecordAsync(pushMsgData.getId(), payload, AsyncDbOps.ExposureAction.Clicked);
                break;
        }
    }

    private void handleShowPush(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        PushMsgData pushMsgData = intent.getParcelableExtra("PushMsgData");
        showNotification(pushMsgData, intent, pushChannel);
    }

    /**
     * Runs on the main thread after the images are downloaded. The delay is worked out again here
     * because the download itself took time, so a show time that passed during it is shown at
     * once.
     */
    private void handleDelayedPush(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        PushMsgData pushMsgData = intent.getParcelableExtra("PushMsgData");
        if (pushMsgData == null || pushMsgData.getMessageType() != 1) {
            return;
        }

        switch (pushMsgData.getType()) {
            case 0:
                long delayTime = remainingMillis(pushMsgData.getShowTime());
                if (delayTime <= 0) {
                    showNotification(pushMsgData, intent, pushChannel);
                } else if (delayTime > 0) {
                    scheduleAlarm(context, intent, delayTime);
                }
                break;
        }
    }

    private void logShowAck(Context context, Intent intent) {
        Logger2.v(TAG, "Notification Show id is " + intent.getIntExtra("message_key", 0));
    }

    /**
     * Takes a show time in epoch seconds and returns milliseconds still to wait. Example: show at
     * 1000 with now at 990 returns 10000; a past or zero show time returns 0, meaning show now.
     */
    private long remainingMillis(long expectShowTimeSec) {
        long ret = 0;
        long curTime = System.currentTimeMillis() / 1000;
        if (expectShowTimeSec > curTime) {
            ret = (expectShowTimeSec - curTime) * 1000;
        }
        return ret;
    }

    private void handlePushMessage(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        PushMsgData pushMsgData = intent.getParcelableExtra("PushMsgData");
        // Only received messages (type 1) that are flagged to be shown get this far; anything else
        // posted on the bus is ignored.
        if (pushMsgData == null || pushMsgData.getMessageType() != 1 || !pushMsgData.isShow()) {
            return;
        }
        switch (pushMsgData.getType()) {
            case 0:
                boolean hasIcon = false;
                boolean hasBigImage = false;
                if (!TextUtils.isEmpty(pushMsgData.getLargeIconUrl())) {
                    hasIcon = true;
                }
                if (!TextUtils.isEmpty(pushMsgData.getSmallIconUrl())) {
                    hasIcon = true;
                }
                // Big pictures are only used from API 16, so on older devices a big image URL
                // neither triggers a download nor changes the style.
                if ((Build.VERSION.SDK_INT >= 16) && !TextUtils.isEmpty(pushMsgData.getBigImageUrl())) {
                    hasBigImage = true;
                }
                long delayTime = remainingMillis(pushMsgData.getShowTime());

                // Without images no network work is needed, so the message is shown now or an
                // alarm is set straight away.
                if (!hasIcon && !hasBigImage) {
                    if (delayTime <= 0) {
                        showNotification(pushMsgData, intent, pushChannel);
                    } else if (delayTime > 0) {
                        scheduleAlarm(context, intent, delayTime);
                    }
                } else {
                    prepareAndDispatch(context, intent, pushChannel);
                }
                break;
        }
    }

    // Downloads the images of the message to the cache dir, then shows or schedules it
    private void prepareAndDispatch(final Context context, final Intent intent, final PushStatistics.PushChannel pushChannel) {
        // execute() runs doInBackground off the main thread and onPostExecute back on it, which is
        // where handleDelayedPush is called.
        AsyncTask<Bundle, Integer, Bundle> task = new AsyncTask<Bundle, Integer, Bundle>() {
            @Override
            protected Bundle doInBackground(Bundle... params) {
                Bundle b = params[0];
                if (b != null) {
                    PushMsgData pushMsgData = (PushMsgData) b.getParcelable("PushMsgData");
                    if (!TextUtils.isEmpty(pushMsgData.getLargeIconUrl())) {
                        // Random names in the cache dir keep concurrent messages from overwriting
                        // each other's files; a failed download leaves the local path unset, so
                        // showNotification falls back to a plainer style.
                        File file = new File(getCacheDir(), UUID.randomUUID().toString());
                        if (BasePushReceiveService.downloadToFile(file, pushMsgData.getLargeIconUrl())) {
                            pushMsgData.setLocalLargeIconPath(file.getAbsolutePath());
                        }
                    }
                    if (!TextUtils.isEmpty(pushMsgData.getSmallIconUrl())) {
                        File file = new File(getCacheDir(), UUID.randomUUID().toString());
                        if (BasePushReceiveService.downloadToFile(file, pushMsgData.getSmallIconUrl())) {
                            pushMsgData.setLocalSmallIconPath(file.getAbsolutePath());
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 16 && !TextUtils.isEmpty(pushMsgData.getBigImageUrl())) {
                        File file = new File(getCacheDir(), UUID.randomUUID().toString());
                        if (BasePushReceiveService.downloadToFile(file, pushMsgData.getBigImageUrl())) {
                            pushMsgData.setLocalBigImagePath(file.getAbsolutePath());
                        }
                    }
                    // Writing the message back makes sure the bundle handed to onPostExecute holds
                    // the object with the local paths filled in.
                    b.putParcelable("PushMsgData", pushMsgData);
                }
                return b;
            }

            @Override
            protected void onPostExecute(Bundle msgBundle) {
                Intent newIntent = new Intent();
                // The new intent has no action and carries only the extras, which is all
                // handleDelayedPush and scheduleAlarm read from it.
                newIntent.putExtras(msgBundle);

                handleDelayedPush(context, newIntent, pushChannel);
                super.onPostExecute(msgBundle);
            }
        };

        // The task gets its own Bundle built from the intent's extras rather than the intent
        // itself.
        task.execute(new Bundle(intent.getExtras()));
    }

    private void showNotification(PushMsgData pushMsgData, Intent intent, PushStatistics.PushChannel pushChannel) {
        Bitmap appIcon = null;
        // Each decoded file is deleted right after decoding, so downloaded images never stay in
        // the cache dir; a file that fails to decode leaves the bitmap null.
        String appIconPath = pushMsgData.getLocalLargeIconPath();
        if (!TextUtils.isEmpty(appIconPath)) {
            File iconFile = new File(appIconPath);
            if (iconFile != null) {
                String filePath = iconFile.getAbsolutePath();
                appIcon = BitmapFactory.decodeFile(filePath);
                iconFile.delete();
            }
        }

        Bitmap bigImage = null;
        String bigImagePath = pushMsgData.getLocalBigImagePath();
        if (!TextUtils.isEmpty(bigImagePath)) {
            File imageFile = new File(bigImagePath);
            if (imageFile != null) {
                String filePath = imageFile.getAbsolutePath();
                bigImage = BitmapFactory.decodeFile(filePath);
                imageFile.delete();
            }
        }

        // The big style needs a big image that really decoded, not just a URL.
        boolean isBigStyle = bigImage != null && Build.VERSION.SDK_INT >= 16;
        // The custom layout is used only when the big style is not, the device supports custom
        // notifications and the large icon decoded; otherwise the plain builder with the optional
        // bitmap is used.
        boolean showCustom = !isBigStyle && ScreenUtils.isCustomNotificationSupported() && appIcon != null;

        Intent clickIntent = new Intent("com.evrovan.todayread.push.NOTIFY_CLICK_RECEIVER");
        // The click broadcast stays inside this package and carries every original extra plus the
        // format, 2 for big style and 1 otherwise.
        clickIntent.putExtras(intent);
        clickIntent.setPackage(getPackageName());
        clickIntent.putExtra("notification_formate", isBigStyle ? 2 : 1);
        // A random request code makes each PendingIntent distinct; with FLAG_UPDATE_CURRENT a
        // repeated code would overwrite the extras of an earlier notification's click.
        PendingIntent actionIntent = PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // icon 使用 default resource and id
        final int smallIcon;
        // From API 21 a different small icon resource is used.
        if (Build.VERSION.SDK_INT >= 21) {
            smallIcon = R.drawable.sg_push_default_small_icon_6;
        } else {
            smallIcon = R.drawable.sg_push_default_small_icon;
        }

        // Bit flags for the notification defaults; 0 means neither vibration nor sound.
        int flag = 0;
        if (pushMsgData.isVibrate()) {
            flag |= Notification.DEFAULT_VIBRATE;
        }
        if (pushMsgData.isSound()) {
            flag |= Notification.DEFAULT_SOUND;
        }

        if (isBigStyle && Build.VERSION.SDK_INT >= 16) {
            // Layout and view ids are looked up by name at runtime through ResourceUtil instead of
            // through R fields.
            RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId("push_notification_custom_big_layout"));

            // 使用 default resource and id
            rv.setImageViewResource(idByName("push_big_icon"), R.drawable.sg_push_default_big_icon);

            rv.setCharSequence(idByName("push_title"), "setText", pushMsgData.getTitle());
            if (textStyles != null) {
                // No API check is needed here, unlike the custom branch, because isBigStyle
                // already implies API 16 or later.
                rv.setTextViewTextSize(idByName("push_title"), TypedValue.COMPLEX_UNIT_SP, textStyles[1]);
            }

            rv.setCharSequence(idByName("push_content"), "setText", pushMsgData.getContent());
            if (textStyles != null) {
                rv.setTextViewTextSize(idByName("push_content"), TypedValue.COMPLEX_UNIT_SP, textStyles[3]);
            }

            // 使用系统的时间
            rv.setCharSequence(idByName("push_time"), "setText", currentTimeText());

            rv.setImageViewBitmap(idByName("big_image_view"), bigImage);

            // NOTIFY_ID++ passes the current value and then raises it for the next notification.
            NotificationHelper.showBigNotification(this, pushMsgData.getTitle(), pushMsgData.getContent(), pushMsgData.getSubtitle(), smallIcon, flag, actionIntent, rv, pushMsgData.isAutoCancel(), NOTIFY_ID++);
        } else if (showCustom) {
            RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), layoutId("push_notification_custom_layout"));
            rv.setImageViewBitmap(idByName("push_big_icon"), appIcon);

            // 使用 default resource and id
            Bitmap smallAppIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.sg_push_default_small_icon);
            rv.setImageViewBitmap(idByName("push_small_icon"), smallAppIcon);

            rv.setCharSequence(idByName("push_title"), "setText", pushMsgData.getTitle());
            if (textStyles != null) {
                rv.setTextColor(idByName("push_title"), textStyles[0]);
                // RemoteViews text sizes can only be set from API 16, so older devices keep the
                // layout's size but still get the colour.
                if (Build.VERSION.SDK_INT >= 16) {
                    rv.setTextViewTextSize(idByName("push_title"), TypedValue.COMPLEX_UNIT_SP, textStyles[1]);
                }
            }
            rv.setCharSequence(idByName("push_content"), "setText", pushMsgData.getContent());
            if (textStyles != null) {
                rv.setTextColor(idByName("push_content"), textStyles[2]);
                if (Build.VERSION.SDK_INT >= 16) {
                    rv.setTextViewTextSize(idByName("push_content"), TypedValue.COMPLEX_UNIT_SP, textStyles[3]);
                }
            }

            // 使用系统的时间
            rv.setCharSequence(idByName("push_time"), "setText", currentTimeText());

            NotificationHelper.showNotificationWithViews(this, pushMsgData.getTitle(), pushMsgData.getContent(), pushMsgData.getSubtitle(), smallIcon, flag, actionIntent, rv, pushMsgData.isAutoCancel(), NOTIFY_ID++);
        } else {
            NotificationHelper.showNotificationWithBitmap(this, pushMsgData.getTitle(), pushMsgData.getContent(), pushMsgData.getSubtitle(), smallIcon, flag, appIcon, actionIntent, pushMsgData.isAutoCancel(), NOTIFY_ID++);
        }

        // The show report uses the same format code, 2 for big style and 1 for the others.
        PushStatistics.reportPush(pushMsgData, pushMsgData.getId(), PbiReporter.PushEventType.e_Show, pushChannel, isBigStyle ? 2 : 1);
    }

    /**
     * Returns without saving when the intent has no parsed message.
     */
    private void saveInBackground(Context context, Intent intent, PushStatistics.PushChannel pushChannel) {
        PushMsgData pushMsgData = intent.getParcelableExtra("PushMsgData");
        if (pushMsgData == null) {
            return;
        }

        SaveTask task = new SaveTask();
        try {
            // The thread pool lets several saves run at once, which is why SaveTask locks; if the
            // pool rejects the task, the message is dropped without being stored or shown.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushMsgData, intent, pushChannel);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Static, so the task holds no reference to the service. Params arrive in the order message,
     * intent, channel, as passed by saveInBackground.
     */
    private static class SaveTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            PushMsgData pushMsgData = (PushMsgData) params[0];
            Intent intent = (Intent) params[1];
            PushStatistics.PushChannel pushChannel = (PushStatistics.PushChannel) params[2];

            // Only a message already stored is skipped
            boolean needNotify = true;
            try {
                synchronized (BasePushReceiveService.mLock) {
                    if (PushRecordStore.hasPushId(pushMsgData.getId())) {
                        needNotify = false;
                    } else {
                        PushRecordStore.insertPushRecord(pushMsgData.getId(), pushMsgData.toJsonString());
                        needNotify = true;
                    }
                }
            } catch (Exception ignored) {
            }

            if (needNotify) {
                PushMessageHolder pushMessageHolder = new PushMessageHolder();
                pushMessageHolder.pushMsg = pushMsgData;
                pushMessageHolder.intent = intent;
                pushMessageHolder.pushSource = pushChannel;
                // Posted from the worker thread; the MAIN thread mode on onEvent moves delivery to
                // the main thread.
                EventBus.getDefault().post(pushMessageHolder);
            }
            return true;
        }
    }

    private int layoutId(String name) {
        return ResourceUtil.getLayoutId(getApplicationContext(), name);
    }

    private int idByName(String name) {
        return ResourceUtil.getId(getApplicationContext(), name);
    }

    /**
     * Formats the current time as 24-hour HH:mm in the default time zone; returns null if
     * formatting throws.
     */
    private String currentTimeText() {
        String ret = null;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            ret = sdf.format(now);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    /**
     * The delay is relative to now on the elapsed-realtime clock, so changing the wall clock does
     * not move it. Example: a time of 10000 fires about ten seconds later. ELAPSED_REALTIME does
     * not wake the device, so delivery can wait until it is awake.
     */
    private void scheduleAlarm(Context context, Intent pushIntent, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.evrovan.todayread.push.ALARM_RECEIVER");
        intent.putExtras(pushIntent);
        intent.setPackage(context.getPackageName());
        // A random request code keeps one alarm from replacing another that is already pending for
        // an earlier message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, pendingIntent);
    }

    /**
     * Returns true only when the whole response body was copied and the file closed. An
     * IOException deletes the partial file; a malformed URL fails before the file is created, so
     * there is nothing to delete.
     */
    public static boolean downloadToFile(File file, String urlString) {
        boolean ret = false;
        InputStream input = null;
        FileOutputStream output = null;
        if (file != null && urlString != null && !urlString.isEmpty()) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, to 60 seconds.
                httpURLConnection.setConnectTimeout(60 * 1000);

                input = httpURLConnection.getInputStream();
                if (input != null) {
                    output = new FileOutputStream(file);
                    byte[] data = new byte[1024];
                    int count = -1;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    // Closing before setting the result means an error while flushing on close
                    // still counts as a failed download.
                    output.close();
                    ret = true;
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                if (file != null) {
                    file.delete();
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Turned-off push stops every action except bind, so a client id can still be stored. The
     * channel check runs afterwards and wins. Example: push off and channel not matching returns
     * StopByChannelNotMatch, with both events reported.
     */
    protected ReceiveState checkState(String action, PushStatistics.PushChannel pushChannel) {
        ReceiveState ret = ReceiveState.Valid;
        if (!AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Push_Enable)) {
            if (action == null || !action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {
                ret = ReceiveState.StopByUserOff;
                PushStatistics.reportPush(null, "", PbiReporter.PushEventType.e_UserOff, pushChannel, 0);
            }
        }

        if (!PushStatistics.isChannelMatch(pushChannel)) {
            ret = ReceiveState.StopByChannelNotMatch;
            PushStatistics.reportPush(null, "", PbiReporter.PushEventType.e_InValidChannel, pushChannel, 0);
        }

        return ret;
    }

    /**
     * Valid lets onStartCommand dispatch by action; the other two values only lead to a statistics
     * report.
     */
    private enum ReceiveState {
        Valid,
        StopByUserOff,
        StopByChannelNotMatch
    }
}
