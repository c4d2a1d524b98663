package com.evrovan.toptennews.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;
import android.widget.RemoteViews;

import com.evrovan.todayread.R;
import com.evrovan.todayread.push.PushReceiveService;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.net.request.BaseRequest;
import com.evrovan.toptennews.common.ui.window.WindowCustom;
import com.evrovan.toptennews.desktopwindow.DesktopPopupWindow;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.push.PushMsgData;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Background service that polls the server for push content and drives three outputs: a
 * pull-channel push message, an ongoing "top news" notification, and a desktop popup window. Work
 * arrives through start commands and through EventBus events posted on the main thread.
 */
public class MsgPullService extends Service {
    private static final String TAG = MsgPullService.class.getSimpleName();
    Timer pullTimer;

    Notification topNewsNotification = null;
    NotificationManager notificationManager = null;

    private int iconColor;
    DesktopPopupWindow desktopPopup = null;
    private WindowMsgEvent pendingWindowMsg;

    private ScreenReceiver screenReceiver;
    private Timer screenWaitTimer;
    private int notificationType;

    /**
     * Icon per rank for the default layout, indexed by the shown news position. There are ten
     * entries, matching the cap of ten titles in PullMsgHandler, so an index above 9 would
     * overflow this array.
     */
    private static final int[] topNewsIcons = new int[] {
            R.drawable.top_1, R.drawable.top_2, R.drawable.top_3,
            R.drawable.top_4, R.drawable.top_5, R.drawable.top_6,
            R.drawable.top_7, R.drawable.top_8, R.drawable.top_9,
            R.drawable.top_10
    };

    /**
     * Only SCREEN_OFF acts: a pending window message is shown once the screen turns off. SCREEN_ON
     * and USER_PRESENT are registered but ignored.
     */
    private class ScreenReceiver extends BroadcastReceiver
    {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
            {
                action = intent.getAction();

                if (Intent.ACTION_SCREEN_ON.equals(action))
                {
                    //screen on
                }
                else if (Intent.ACTION_SCREEN_OFF.equals(action))
                {
                    //screen off
                    showDesktopPopup();
                }
                else if (Intent.ACTION_USER_PRESENT.equals(action))
                {
                    //unlock
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        iconColor = ScreenUtils.getNotificationColors(this)[0];
        // Registration must happen before any timer fires, because pull results and popup triggers
        // reach this service only as events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister first so no event arrives while timers and the popup are being torn down.
        EventBus.getDefault().unregister(this);
        stopPullTimer();
        if(screenWaitTimer != null) {
            screenWaitTimer.cancel();
            screenWaitTimer = null;
        }
        if(desktopPopup != null) {
            desktopPopup.dismiss();
        }
        unregisterScreenReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Every action other than stop keeps the service sticky, so the system restarts it after
        // it is killed.
        int hResult = START_STICKY;
        if(intent != null) {
            String command = intent.getAction();
            if(command != null) {
                switch (command) {
                    case "com.evrovan.todayread.pullservice.start":
                        startPullTimer();
                        break;
                    case "com.evrovan.todayread.pullservice.stop":
                        stopPullTimer();
                        // After an explicit stop the service should not be recreated with a null
                        // intent.
                        hResult = START_NOT_STICKY;
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.open":
                        openTopNews(intent);
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.refresh":
                        PbiReporter.pingTopNotifyClick("refresh", "");
                        refreshTopNews(intent);
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.setting":
                        PbiReporter.pingTopNotifyClick("setting", "");
                        openTopNewsSettings();
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.enable":
                        setTopNewsEnabled(true);
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.disable":
                        setTopNewsEnabled(false);
                        break;
                    case "com.evrovan.todayread.pullservice.topnews.start":
                        startTopNewsService();
                        break;
                }
            }
        }
        return hResult;
    }

    private void startTopNewsService() {
        ScreenUtils.startTopNews(this);
    }

    /**
     * Enabling fetches top news at once with the "t" request type. Disabling cancels the shown
     * notification and clears the cached notification, so the next show builds a new one.
     */
    private void setTopNewsEnabled(boolean enabled) {
        if(enabled) {
            pullNewsFromServer(true);
        }
        else {
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notifyManager != null) {
                notifyManager.cancel(R.id.notification_top_news_id);
            }
            notificationManager = null;
            topNewsNotification = null;
        }
    }

    /**
     * Calling this again while a timer exists does nothing, so repeated start commands do not
     * stack timers. The first pull fires immediately, then once every interval.
     */
    protected void startPullTimer() {
        if(pullTimer == null) {
            pullTimer = new Timer();
            pullTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer thread; posting an event moves the pull onto the
                    // main thread.
                    EventBus.getDefault().post(new DownloadPushEvent());
                }
            }, 0, getPullInterval() * 1000);

            // Layout choice is read once per timer start; a later change in cloud config takes
            // effect only after a stop and restart.
            notificationType = CloudConfig.getIntValue(CloudConfigKey.TopNotificationType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDldPushNews(DownloadPushEvent event) {
        // Stored in seconds. An int holds epoch seconds until 2038.
        int lastTime = (int)(new Date().getTime() / 1000);
        AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_LastPullMsg, lastTime);
        pullNewsFromServer(false);
    }

    int getPullInterval() {
        return 1800;
    }

    private void pullNewsFromServer(boolean top) {
        // "t" is used for an explicit enable and "tp" for periodic pulls; both go through the same
        // handler.
        String url = top ? "t" : "tp";
        long lastWindowMsgIndex = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Window_Msg_Index);
        long latestOpenTimestamp = AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Latest_Open_Timestamp);
        ContentRequest request = new ContentRequest().buildPushRequest(SeNewsApplication.getAppContext(),
                lastWindowMsgIndex, latestOpenTimestamp, url);
        BaseRequest baseRequest = new BaseRequest(request, new PullMsgHandler());
        baseRequest.execute();
    }

    protected void stopPullTimer() {
        if(pullTimer != null) {
            pullTimer.cancel();
            pullTimer = null;
        }
    }

    private void openTopNews(Intent intent) {
        if(intent != null) {
            ArrayList<PushMsgData> newsArray = intent.getParcelableArrayListExtra("PushMsgDataList");
            int index = intent.getIntExtra("PushMsgDataIndex", 0);
            if(newsArray != null) {
                // An out-of-range index wraps to the first item. An empty list would still throw
                // here, because get(0) fails on it.
                if(index >= newsArray.size()) {
                    index = 0;
                }
                PushMsgData newsData = newsArray.get(index);
                IntroLauncher.openUrl(this, newsData.getUrl(), IntroLauncher.StartSource.FromTopPush);
                showNextTopNews(newsArray, index);
                ScreenUtils.notifyTopNewsChanged(this);
                PbiReporter.pingTopNotifyClick("news", newsData.getUrl());
            }
        }
    }

    private void refreshTopNews(Intent intent) {
        if(intent != null) {
            ArrayList<PushMsgData> newsArray = intent.getParcelableArrayListExtra("PushMsgDataList");
            int index = intent.getIntExtra("PushMsgDataIndex", 0);
            if(newsArray != null) {
                showNextTopNews(newsArray, index);
            }
        }
    }

    /**
     * Advances cyclically; for a list of size 3, index 2 goes to 0.
     */
    private void showNextTopNews(ArrayList<PushMsgData> array, int index) {
        if(array != null) {
            index = (index + 1 >= array.size()) ? 0 : index + 1;
            showTopNewsNotification(array, index, false);
        }
    }

    private void openTopNewsSettings() {
        IntroLauncher.openProfile(this);
        ScreenUtils.notifyTopNewsChanged(this);
    }

    public static class WindowMsgEvent {
        public PushMsgData newsData;
        public float ratio;
        public String mUrl;

        public WindowMsgEvent(PushMsgData data, float ratio, String mUrl) {
            this.ratio = ratio;
            this.newsData = data;
            this.mUrl = mUrl;
        }
    }

    private static class PopupShowEvent {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void windowMsgEvent(WindowMsgEvent event) {
        if(event != null) {
            // Only the latest window message is kept; a newer one replaces any message not yet
            // shown.
            pendingWindowMsg = event;
            PushStatistics.report(pendingWindowMsg.newsData, pendingWindowMsg.newsData.getUrl(),
                    PbiReporter.PushEventType.e_Receive, PushStatistics.PushChannel.AppPull, 3);
            // Before Lollipop, the popup waits for an unlocked screen by polling. On Lollipop and
            // above, it is shown at once when the popup-permission check fails. Otherwise it waits
            // for the next SCREEN_OFF broadcast.
            if(!isLollipopOrAbove()) {
                waitForScreenUnlock();
            }
            else if(!ScreenUtils.canShowDesktopPopup(this)) {
                showDesktopPopup();
            }
            else if(screenReceiver == null)
            {
                screenReceiver = new ScreenReceiver();
                registerScreenReceiver();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void windowPopShow(PopupShowEvent event) {
        if(event != null && pendingWindowMsg != null) {
            showDesktopPopup();
        }
    }

    /**
     * Clearing pendingWindowMsg at the end makes each message show at most once, whichever trigger
     * fires first.
     */
    private void showDesktopPopup() {
        if(pendingWindowMsg != null) {
            if(desktopPopup != null && desktopPopup.isShowing()) {
                desktopPopup.dismiss();
            }
            desktopPopup = new DesktopPopupWindow(this);
            desktopPopup.setWindowMsg(pendingWindowMsg);
            desktopPopup.setOnDismissListener(new WindowCustom.OnDismissListener() {
                @Override
                public void onDismiss(WindowCustom window) {
                    // Compares the window identity so that dismissing an older popup does not
                    // clear the reference to a newer one.
                    if(desktopPopup == window) {
                        desktopPopup = null;
                    }
                }
            });
            desktopPopup.show();
            PushStatistics.report(pendingWindowMsg.newsData, pendingWindowMsg.newsData.getUrl(),
                    PbiReporter.PushEventType.e_Show, PushStatistics.PushChannel.AppPull, 3);
            pendingWindowMsg = null;
        }
    }

    /**
     * Polls every 2 s on the timer thread and hands off to the main thread through PopupShowEvent
     * once the screen is unlocked. The timer cancels itself, so only one poller exists.
     */
    private void waitForScreenUnlock() {
        if(screenWaitTimer == null) {
            screenWaitTimer = new Timer();
            screenWaitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if(ScreenUtils.isScreenUnlocked(MsgPullService.this)) {
                        EventBus.getDefault().post(new PopupShowEvent());
                        screenWaitTimer.cancel();
                        screenWaitTimer.purge();
                        screenWaitTimer = null;
                    }
                }
            }, 0, 2000);
        }
    }

    public static class TopNewsEvent {
        public List<String> titles;
        public int mIndex;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void topMsgEvent(TopNewsEvent event) {
        if(event != null && AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Top_Notify)) {
            ArrayList<PushMsgData> newsArray = null;
            PushMsgData newsData;
            for(String title: event.titles) {
                newsData = PushMsgData.create(2, "", "", title);
                if(newsData != null) {
                    if(newsArray == null) {
                        newsArray = new ArrayList<PushMsgData>();
                    }
                    newsArray.add(newsData);
                }
            }
            if(newsArray != null && !newsArray.isEmpty()) {
                int index = event.mIndex;
                if(index >= newsArray.size()) {
                    index = 0;
                }
                PbiReporter.pingTopNotifyClick("show", "");
                showTopNewsNotification(newsArray, index, true);
            }
        }
    }

    /**
     * forceNew rebuilds the notification from scratch and replays the ticker. Otherwise the cached
     * RemoteViews are updated in place, and only the open and refresh targets and the content
     * change.
     */
    private void showTopNewsNotification(ArrayList<PushMsgData> newsArray, int index, boolean forceNew) {
        if(newsArray != null && !newsArray.isEmpty()) {
            if(index >= newsArray.size()) {
                index = 0;
            }
            String title;
            int layoutID;
            if(notificationType == 1) {
                layoutID = R.layout.notification_top_news_layout2;
            }
            else {
                layoutID = R.layout.notification_top_news_layout;
            }
            title = newsArray.get(index).getTitle();
            if(topNewsNotification == null || notificationManager == null || forceNew) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(forceNew) {
                    // Cancel before reposting so the rebuilt notification alerts again instead of
                    // silently replacing the old one.
                    notificationManager.cancel(R.id.notification_top_news_id);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(SeNewsApplication.getAppContext().getResources().getString(R.string.pread_domain) + "热门新闻");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.sg_push_default_small_icon_6);
                }
                else {
                    builder.setSmallIcon(R.drawable.sg_push_default_small_icon);
                }
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(title);
                builder.setPriority(Notification.PRIORITY_MAX);

                Intent intent = new Intent(this, MsgPullService.class);
                intent.setAction("com.evrovan.todayread.pullservice.topnews.start");
                // A random request code gives each PendingIntent its own identity, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of other buttons.
                builder.setContentIntent(PendingIntent.getService(this,
                        UUID.randomUUID().hashCode(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT));

                RemoteViews content = new RemoteViews(getPackageName(), layoutID);
                builder.setContent(content);

                topNewsNotification = builder.build();
                topNewsNotification.flags |= Notification.FLAG_ONGOING_EVENT;

                content.setInt(R.id.top_news_icon, "setColorFilter", iconColor);
                content.setInt(R.id.news_refresh, "setColorFilter", iconColor);
                content.setInt(R.id.news_setting, "setColorFilter", iconColor);
                if(layoutID == R.layout.notification_top_news_layout) {
                    // Brief text uses the icon color at half alpha; for example, alpha 255 becomes
                    // 127.
                    content.setTextColor(R.id.news_brief, Color.argb(Color.alpha(iconColor) / 2, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor)));
                }
                else if(layoutID == R.layout.notification_top_news_layout2) {
                    content.setTextColor(R.id.news_brief, iconColor);
                }

                // The settings button is bound only when the notification is built; it carries the
                // list and index from that moment.
                bindTopNewsAction("com.evrovan.todayread.pullservice.topnews.setting", R.id.news_setting, newsArray, index);
            }
            if(forceNew) {
                topNewsNotification.tickerText = title;
            }
            bindTopNewsAction("com.evrovan.todayread.pullservice.topnews.open", R.id.news_title_wrapper, newsArray, index);
            bindTopNewsAction("com.evrovan.todayread.pullservice.topnews.refresh", R.id.news_refresh, newsArray, index);

            topNewsNotification.contentView.setTextViewText(R.id.news_brief, newsArray.get(index).getTitle());

            if(layoutID == R.layout.notification_top_news_layout) {
                // Index must be below 10 to stay within topNewsIcons.
                topNewsNotification.contentView.setImageViewResource(R.id.news_icon, topNewsIcons[index]);
                topNewsNotification.contentView.setInt(R.id.news_icon, "setColorFilter", iconColor);
            }
            else if(layoutID == R.layout.notification_top_news_layout2) {
                // Displayed rank is one-based: index 0 is shown as TOP1.
                topNewsNotification.contentView.setTextViewText(R.id.news_icon, "TOP" + (index + 1));
            }

            notificationManager.notify(R.id.notification_top_news_id, topNewsNotification);
        }
    }

    private void bindTopNewsAction(String action, int id, ArrayList<PushMsgData> array, int index) {
        Intent intent = new Intent(this, MsgPullService.class);
        intent.setAction(action);
        intent.putParcelableArrayListExtra("PushMsgDataList", array);
        intent.putExtra("PushMsgDataIndex", index);
        PendingIntent pendingIntent = PendingIntent.getService(this,
                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        topNewsNotification.contentView.setOnClickPendingIntent(id, pendingIntent);
    }

    public static class PushMsgEvent
    {
        public String payload;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushMsgEvent(PushMsgEvent event) {
        Intent intent = new Intent(this, PushReceiveService.class);
        intent.setAction("com.evrovan.pushservice.action.message.RECEIVE");
        // The pulled payload is forwarded to the shared push receiver as if it came from a push
        // channel, tagged as AppPull.
        Pair appInfo = PushStatistics.getPushAppInfo(this);
        intent.putExtra("payload", event.payload);
        intent.putExtra("app_id", (String) appInfo.first);
        intent.putExtra("message_id", "00000");
        intent.putExtra("PushChannel", PushStatistics.PushChannel.AppPull.ordinal());
        startService(intent);
    }

    private static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static class DownloadPushEvent {

    }

    private void registerScreenReceiver()
    {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);
    }

    private void unregisterScreenReceiver()
    {
        if (screenReceiver != null)
        {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }
}
