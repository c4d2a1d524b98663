/*
 * Connects a video page controller to its own player, passes activity lifecycle calls on to the
 * container, and starts or releases playback. `handleIntent` has to run before playback, because
 * it binds the player, installs a `VideoPlaybackListener` and registers for EventBus events, which
 * `onDestroy` unregisters. Progress events arrive through EventBus. Once playback reaches 75% of
 * the duration in a context that matches the app channel, the video counts as watched. If
 * `UserDataManager.isEmpty()`, it is saved to config; otherwise it is sent to `RewardApi`, whose
 * response picks which gold dialog to show. The start time and the last reported and rewarded URLs
 * are static, so every presenter in the process shares them.
 */
package com.evrovan.toptennews.video.impl;

import static com.evrovan.toptennews.utils.config.AppConfig.ConfigKey.Conf_Daily_Read_Task_Info;
import static com.evrovan.toptennews.utils.config.AppConfig.ConfigKey.Conf_First_Two_Article_Info;
import static com.evrovan.toptennews.utils.config.AppConfig.ConfigKey.Conf_Tab_Effective_Video_Info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.request.callback.GsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.detail.video.VideoDetailActivity;
import com.evrovan.toptennews.main.IndexListener;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.gold.DailyReadTaskDialog;
import com.evrovan.toptennews.gold.RewardApi;
import com.evrovan.toptennews.gold.RewardResponse;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.video.impl.data.VideoEntry;
import com.evrovan.toptennews.video.impl.data.VideoInfo;
import com.evrovan.toptennews.video.model.PlayerEventListener;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.VideoPlayer;
import com.evrovan.toptennews.video.view.VideoPageController;
import com.evrovan.toptennews.video.view.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPresenter extends BasePresenter {
    /**
     * Starts at -1 and is passed to `setDisplayMode` in `handleIntent`, so `setStartIndex` only
     * has an effect if called before that.
     */
    private int startIndex;
    private Context context;
    private long controlHideDelay;
    /**
     * Set when `play` starts and reset to 0 once a report is sent; the played time is measured
     * from it.
     */
    private static long lastPlayStartMillis;

    private final VideoPageController videoContainer;

    protected VideoPlayer videoModel;
    private VideoPlaybackListener playbackListener;

    /**
     * The URL of the last video sent to the reward API; the same URL is not sent again until a
     * different one has been reported.
     */
    private static volatile String lastReportedUrl;

    /**
     * The URL of the last video saved by the `isEmpty` branch; it stops the same URL from being
     * saved twice in a row.
     */
    private static volatile String lastRewardedUrl;

    public VideoPresenter(VideoPageController videoPageController, Context ctx, long controlHideDelay, PlayerEventListener listener, int playIndex) {
        super(videoPageController);
        videoContainer = videoPageController;
        startIndex = -1;
        context = ctx;
        this.controlHideDelay = controlHideDelay;
        // The fully qualified name is needed because the imported `VideoPlayer` from the player
        // package hides the class of the same name in this package.
        videoModel = new com.evrovan.toptennews.video.impl.VideoPlayer(playIndex);
        videoModel.setEventListener(listener);
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger2.d("VideoDebug", "VideoPresenter create");
        super.handleIntent(intent);
        // The player is bound and the display mode applied before the listener is created, and the
        // state listener is installed before `init`.
        videoContainer.bindPlayer(videoModel);
        videoContainer.getVideoView().setDisplayMode(startIndex);

        playbackListener = new VideoPlaybackListener(videoContainer, new AudioFocusListener(videoModel), videoModel, controlHideDelay);
        videoModel.setStateListener(playbackListener);
        videoModel.init();
        // EventBus throws if this instance is already registered, so `handleIntent` must not run
        // twice without `onDestroy` in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        Logger2.d("VideoDebug", toString() + "VideoPresenter start");
        super.onStart();
        videoContainer.onStart();
    }

    @Override
    public void onResume() {
        Logger2.d("VideoDebug", toString() + "VideoPresenter resume");
        super.onResume();
        getVideoContainer().onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        Logger2.d("VideoDebug", toString() + "VideoPresenter onPause");
        super.onPause();
        videoContainer.onPause();
    }

    @Override
    public void onStop() {
        Logger2.d("VideoDebug", toString() + "VideoPresenter onStop");
        super.onStop();
        videoContainer.onStop();
    }

    @Override
    public void onDestroy() {
        Logger2.d("VideoDebug", toString() + "VideoPresenter onDestroy");
        super.onDestroy();
        videoContainer.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void play(VideoMetadata video) {
        // Resolves the video, leaves any container back state, switches to full screen, then
        // loads, announces the start with a `VideoEntry` event and records the start time used for
        // the played-time check.
        videoModel.resolveVideo(video);
        getVideoContainer().onBackPressed();
        videoContainer.setFullScreen(true);
        videoModel.loadVideo(video);
        EventBus.getDefault().post(new VideoEntry(true, video));
        lastPlayStartMillis = System.currentTimeMillis();
    }

    public void release(VideoPlayer.PauseReason reason) {
        // `onAttach` runs only if the container is in full screen, and happens before the flag is
        // cleared and the player released.
        if(getVideoContainer().isFullScreen()) {
            getVideoContainer().onAttach();
        }
        getVideoContainer().setFullScreen(false);
        videoModel.canStopFor(reason);
        videoModel.release();
        getVideoContainer().onHomePressed();
    }

    /**
     * Action 1 blurs or focuses the window depending on `isVisible`, and action 2 releases the
     * container. Every action, including unknown codes, ends with `onDetach`.
     */
    public void handleControlAction(int action, boolean isVisible) {
       if (videoContainer != null && videoModel != null) {
            if (action == 1) {
                if (!isVisible) {
                    videoContainer.onWindowBlur();
                } else {
                    videoContainer.onWindowFocus();
                }
            } else if (action == 2) {
                videoContainer.onRelease();
            }
            videoContainer.onDetach();
       }
    }

    public void showDataInvalid() {
        videoContainer.getVideoView().showError(true, VideoView.ErrorType.DataInvalid);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public VideoPageController getVideoContainer() {
        return videoContainer;
    }

    public MediaInfo getCurrentArticle() {
        MediaInfo article = null;
        try {
            article = videoModel.getCurrentVideo().getPlaybackStatus();
        } catch (Exception e) {}
        return article;
    }

    public boolean onBackPressed() {
        // Returns true when the container is detached or has just left full screen. It returns
        // false only when the container is attached and not full screen, so the caller handles
        // back itself.
        boolean handled = true;
        if(!videoContainer.isDetached()) {
            if(videoContainer.isFullScreen()) {
                videoContainer.onAttach();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    public void showExtraBonusDialog(final int goldNum)
    {
        try {
            final Dialog bonusDialog = new Dialog(context);
            bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogContentView = LayoutInflater.from(context).inflate(R.layout.effective_reading_extra_bonus_dialog, null);
            bonusDialog.setContentView(dialogContentView);
            bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bonusDialog.setCanceledOnTouchOutside(false);
            bonusDialog.setCancelable(false);

            TextView goldNumTextView = (TextView)dialogContentView.findViewById(R.id.effective_read_gold_num);
            // Fills the gold count into the `effective_read_gold` string resource.
            String goldInfo = String.format(context.getResources().getString(R.string.effective_read_gold), goldNum);
            goldNumTextView.setText(goldInfo);

            TextView extraGoldInfo = (TextView)dialogContentView.findViewById(R.id.extra_gold_info);
            String extraGoldInfoStr = "已完成当天阅读任务，额外获得" + goldNum + "金币！<font color='#ff5555'>继续分享</font>收到徒弟后可获得<font color='#ff5555'>3000金币</font>奖励哦~";
            // `Html.fromHtml` turns the font colour tags in the message into coloured spans.
            extraGoldInfo.setText(Html.fromHtml(extraGoldInfoStr));

            Button share_btn = (Button)dialogContentView.findViewById(R.id.share_btn);
            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any other kind of context gets no share; the dialog still closes.
                    if (context instanceof VideoDetailActivity) {
                        ((VideoDetailActivity) context).onItemChanged(getCurrentArticle(), 5);
                    } else if (context instanceof MainTabActivity) {
                        ((MainTabActivity) context).shareArticle(getCurrentArticle(), 5);
                    }
                    bonusDialog.cancel();
                    PbiReporter.pingDetailReadTask("none", "click");
                }
            });

            ImageView cancelBonusDlgBtn = (ImageView)dialogContentView.findViewById(R.id.bonus_dlg_close_btn);
            cancelBonusDlgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bonusDialog.cancel();
                    PbiReporter.pingDetailReadTask("none", "close");
                }
            });
            bonusDialog.show();
            PbiReporter.pingDetailReadTask("none", "show");
        }
        catch(Throwable tr)
        {

        }
    }

    private void showBonusDialog(final int goldNum)
    {
        if(context != null) {
            try {
                final Dialog bonusDialog = new Dialog(context);
                bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogContentView = LayoutInflater.from(context).inflate(R.layout.effective_reading_bonus_dialog, null);
                bonusDialog.setContentView(dialogContentView);
                bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bonusDialog.setCanceledOnTouchOutside(false);
                bonusDialog.setCancelable(false);

                TextView goldNumTextView = (TextView)dialogContentView.findViewById(R.id.effective_read_gold_num);
                String goldInfo = String.format(context.getResources().getString(R.string.effective_read_gold), goldNum);
                goldNumTextView.setText(goldInfo);

                Button share_btn = (Button)dialogContentView.findViewById(R.id.share_btn);
                share_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof VideoDetailActivity) {
                            ((VideoDetailActivity) context).onItemChanged(getCurrentArticle(), 5);
                        } else if (context instanceof MainTabActivity) {
                            ((MainTabActivity) context).shareArticle(getCurrentArticle(), 5);
                        }
                        bonusDialog.cancel();
                    }
                });

                ImageView cancelBonusDlgBtn = (ImageView)dialogContentView.findViewById(R.id.bonus_dlg_close_btn);
                cancelBonusDlgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bonusDialog.cancel();
                    }
                });
                bonusDialog.show();
            }
            catch (Throwable tr) {

            }
        }

    }

    private void showDailyReadTaskDialog(int goldNum) {
        // A missing or malformed config value makes the parsing throw, which the catch below
        // absorbs, so no dialog is shown.
        String taskInfo = AppConfig.getInstance().getString(Conf_Daily_Read_Task_Info);
        try {
            JSONObject taskInfoJsonObj = new JSONObject(taskInfo);
            // `optInt` yields 0 for any absent key.
            int totalCnt = taskInfoJsonObj.optInt("total_cnt");
            int needReadCnt = taskInfoJsonObj.optInt("need_read_cnt");
            // The dialog is built with the application context and shows the counts as they were
            // before this read.
            new DailyReadTaskDialog(SeNewsApplication.getAppContext(), goldNum, totalCnt, needReadCnt).show();

            // One fewer read is needed, floored at 0, and the read count is derived from it.
            // Example: total 5 and need 2 are shown, then need 1 and read 4 are stored.
            int newNeedReadCnt = needReadCnt - 1;
            newNeedReadCnt = newNeedReadCnt < 0 ? 0 : newNeedReadCnt;

            int newReadedCnt = totalCnt - newNeedReadCnt;
            taskInfoJsonObj.put("need_read_cnt", newNeedReadCnt);
            taskInfoJsonObj.put("readed_cnt", newReadedCnt);
            AppConfig.getInstance().setString(Conf_Daily_Read_Task_Info, taskInfoJsonObj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean tryConsumeFirstTwoBonus() {
        // Counts how many rewards used the first-two dialog. Calls return true while the count
        // goes 0→1 and 1→2, then false from 2 onward.
        int bonusTimes = AppConfig.getInstance().getInt(Conf_First_Two_Article_Info);
        if (bonusTimes >= 2)
            return false;

        AppConfig.getInstance().setInt(Conf_First_Two_Article_Info, bonusTimes + 1);
        return true;
    }

    protected void saveEffectiveVideo(int duration, String tempUrl, long playedTimeInMs) {
        // Only one entry is kept; each call overwrites the previous saved video.
        JSONObject obj = new JSONObject();
        try {
            obj.put("duration", duration);
            obj.put("url", tempUrl);
            obj.put("time", playedTimeInMs);
            AppConfig.getInstance().setString(Conf_Tab_Effective_Video_Info, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Delivered on the main thread, so the dialogs and view calls below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayingProgressUpdated(VideoInfo progressUpdatedEvent) {
        // Events with an empty URL, or arriving with no context, are ignored entirely.
        if (context == null || TextUtils.isEmpty(progressUpdatedEvent.url)) {
            return;
        }

        // The event's stream is updated on every event with a URL, before the threshold check.
        progressUpdatedEvent.stream.onItemAction(this.videoModel, progressUpdatedEvent.width);

        long playedTimeInMs = System.currentTimeMillis() - lastPlayStartMillis;
        // Needs the channel to name the same activity class as the context, progress of at least
        // 75% of the duration, and a URL other than the last reported one. Example: duration 200
        // with width 150 gives 15000 >= 15000 and passes.
        if (
                ((TextUtils.equals(SeNewsApplication.getChannel(), "VideoDetailActivity") && context instanceof VideoDetailActivity) ||
                    (TextUtils.equals(SeNewsApplication.getChannel(), "MainTabActivity") && context instanceof MainTabActivity)) &&
                (progressUpdatedEvent.width * 100 >= progressUpdatedEvent.duration * 75) &&
                 !progressUpdatedEvent.url.equals(lastReportedUrl)) {

            // When UserDataManager.isEmpty() is true, the URL is only saved and the index is
            // switched to 1001, and this happens once per URL in a row. Otherwise the reward
            // request is sent.
            if (UserDataManager.isEmpty() && !TextUtils.equals(progressUpdatedEvent.url, lastRewardedUrl)) {
                // Recorded before saving, so a later event for the same URL skips this branch.
                lastRewardedUrl = progressUpdatedEvent.url;
                saveEffectiveVideo(progressUpdatedEvent.duration, progressUpdatedEvent.url, playedTimeInMs);

                // Only a context that implements `IndexListener` is switched to index 1001.
                if(context instanceof IndexListener) {
                    ((IndexListener) context).onIndexChanged(1001);
                }
            } else if (!UserDataManager.isEmpty()) {
                reportEffectiveVideo(progressUpdatedEvent.duration, progressUpdatedEvent.url, playedTimeInMs);
            }
        }
    }

    public void reportEffectiveVideo(int duration, String url, long playedTimeInMs) {
        // The URL is recorded before the request is sent, so a failed request is not retried for
        // that URL.
        if (!url.equals(lastReportedUrl)) {
            lastReportedUrl = url;
            RewardApi.reportVideoEvent(duration, playedTimeInMs, url, new GsonCallback<RewardResponse>(RewardResponse.class) {
                @Override
                public void onResponse(RewardResponse response, int responseCode) {
                    super.onResponse(response, responseCode);
                    // Dialogs appear only for a "success" status with gold above 0. The first two
                    // such rewards use the bonus dialog, and later ones use the daily task dialog.
                    if (response != null && "success".equals(response.getStatus())) {
                        if (response.getGold() > 0) {
                            if (tryConsumeFirstTwoBonus()) {
                                showBonusDialog(response.getGold());
                            } else {
                                showDailyReadTaskDialog(response.getGold());
                            }
                            if (response.getExtraGold() > 0) {
                                // Posted 800 ms later, so the extra-gold dialog opens after the
                                // main one.
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showExtraBonusDialog(response.getExtraGold());
                                    }
                                }, 800L);
                            }
                            // Reports the gold amount with the user id.
                            PbiReporter.pingGetGold(String.valueOf(response.getGold()), UserDataManager.getUserId(), 1);
                        }
                    }
                }
            });

            // Reset as soon as the request is sent, without waiting for the response.
            lastPlayStartMillis = 0;
        }
    }
}
