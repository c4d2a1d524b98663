/*
 * Base screen for article detail pages that adds comments, favorites, sharing, reporting and
 * reading rewards on top of DetailActivity. onCreate reads the intent and the pending item first,
 * then registers on EventBus, binds the comment views and starts a comment load. Loaded comment
 * data is posted as a CommentInfo event and applied on the main thread only when its source id
 * matches this screen. Comment drafts move between the comment bar, the composer dialog and the
 * comment list through composeText and the notifier listeners. Reading and share rewards are
 * either sent at once or saved in AppConfig and resent after a login that onIndexChanged starts
 * and onActivityResult completes.
 */
package com.evrovan.toptennews.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.request.callback.GsonCallback;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.StateCallback;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.dialog.ActionDialog;
import com.evrovan.toptennews.base.ui.dialog.CommentComposerDialog;
import com.evrovan.toptennews.comment.CommentActionHandler;
import com.evrovan.toptennews.comment.CommentBarController;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.CommentMeta;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.comment.ui.CommentUpdateNotifier;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.b.h.SafeCallback;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.detail.comment.CommentListActivity;
import com.evrovan.toptennews.event.CommitCommentEvent;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.main.IndexListener;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.gold.DailyReadTaskDialog;
import com.evrovan.toptennews.gold.GoldResponse;
import com.evrovan.toptennews.gold.GoldRewardDialog;
import com.evrovan.toptennews.gold.RewardApi;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for detail screens: subclasses set commentLayout, which getContentLayout returns,
 * and commentsEnabled, which setContentView reads once when it creates the comment bar controller.
 */
public abstract class DetailCommentActivity extends DetailActivity
        implements StateCallback, CommentActionHandler, CommentUpdateNotifier.OnCommentChangedListener,
        com.evrovan.toptennews.comment.ui.RefreshNotifier.OnRefreshListener, StatusBarOwner,
        IndexListener {
    private static final String TAG = DetailCommentActivity.class.getSimpleName();

    /**
     * Filled from the "url" extra; getOriginalUrl falls back to the item's url when this is empty.
     */
    private String originalUrl;
    /**
     * Draft comment text shared by the comment bar, the composer dialog and the comment list (sent
     * as "input_text"); reset to an empty string after a successful post.
     */
    protected String composeText;
    /**
     * Non-null only while a composer is open: the dismiss listener and dismissComposer both reset
     * it, and onHide opens a new composer only when it is null.
     */
    protected CommentComposerDialog composerDialog;
    /**
     * Read and cleared by the next CommitCommentEvent, which then submits or refocuses the
     * composer instead of just resuming it.
     */
    private boolean pendingCompose;
    /**
     * Starts from the "cmt_count" extra and is replaced by each matching CommentInfo, except on TT
     * articles where the current value is kept.
     */
    private int commentCount;
    /**
     * Set by markStartTime and stays zero until then; the effective-read methods measure elapsed
     * time from it, so subclasses should mark it before reporting a read.
     */
    private long startTime;
    /**
     * Shared by sendEffectiveRead and sendEffectiveReadWithTime, so at most one read report goes
     * out per activity instance.
     */
    private boolean effectiveReadSent;
    private String referrer;
    private String title;
    /**
     * Set in initCommentViews; updateCommentCounter dereferences it, so setCommentCount and
     * loadComments must run after initCommentViews.
     */
    private TextView commentCounter;
    /**
     * Created once in setContentView; most comment-bar calls here dereference it without a null
     * check, so they need setContentView to have run first.
     */
    protected CommentBarController commentView;
    /**
     * Null when the layout has no comment_list_wrapper view.
     */
    protected ViewGroup commentListWrapper = null;
    /**
     * Ordinal snapshot of the font setting taken in readIntentExtras and sent with
     * trackCommentView; a later font change does not update it.
     */
    protected int prefTextSize;
    protected int prefTheme;
    /**
     * Layout id returned by getContentLayout; subclasses must assign it.
     */
    protected int commentLayout;
    /**
     * Created in onCreate; onActivityResult and onItemChanged use it without a null check, and
     * onDestroy releases it.
     */
    private SharePlatformOperation shareOperation;
    /**
     * Taken from the application's pending-share slot in readIntentExtras and may be null, in
     * which case the getters below return empty or default values.
     */
    protected NewsItem newsItem;
    /**
     * Comment loader bound to one source id; loadComments replaces it when its sid no longer
     * matches getSourceId().
     */
    protected CommentMeta commentLoader;
    protected boolean commentInitialized;
    /**
     * Set by trackEnterEvent so the read-detail ping goes out at most once per instance.
     */
    boolean statsReported = false;
    /**
     * Read only when setContentView first builds the comment bar controller; changing it
     * afterwards has no effect on the bar.
     */
    protected boolean commentsEnabled;

    /**
     * Stores the count and refreshes the counter view at once, so it needs commentCounter to be
     * bound.
     */
    public void setCommentCount(int count) {
        commentCount = count;
        updateCommentCounter(commentCount);
    }

    public void setReferrer(String referer) {
        this.referrer = referer;
    }

    public String getRefer() {
        return referrer;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayTitle() {
        // Precedence: explicit title, then the item's title, then an empty string when there is no
        // item.
        return !TextUtils.isEmpty(title) ? title : newsItem == null ? "" : newsItem.title;
    }

    protected void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        // Same precedence as getDisplayTitle: explicit url from the intent, then the item's url,
        // then an empty string.
        return !TextUtils.isEmpty(originalUrl) ? originalUrl : newsItem == null ? "" : newsItem.url;
    }

    /** The item's wap url (feed "wapurl"); WebActivity loads it in place of the original url. */
    public String getChannelName() {
        return newsItem == null ? "" : newsItem.sourceName;
    }

    public NewsItem.ItemType getArticleType() {
        return newsItem == null ? NewsItem.ItemType.Normal : newsItem.articleType;
    }

    public String getSourceName() {
        // A non-empty custom source wins; otherwise the item's publisher, or an empty string
        // without an item.
        return !TextUtils.isEmpty(getCustomSource()) ? getCustomSource() : newsItem != null ? newsItem.publisher : "";
    }

    public String getShareTitle() {
        return newsItem == null ? "" : newsItem.title;
    }

    public String getShareDescription() {
        // Empty string both without an item and when the item has no summary.
        return newsItem == null || newsItem.summary == null ? "" : newsItem.summary.content;
    }

    /**
     * Returns the item's tag text, which setShareText writes and which the article pings carry as
     * extra info.
     */
    public String getExtraInfo() {
        return newsItem == null ? "" : newsItem.getTagText();
    }

    public void setShareText(String share) {
        // Without an item the text is dropped silently.
        if (newsItem != null) {
            newsItem.setTagText(share);
        }
    }

    /** List and detail trans labels of the current item, sent with content requests. */
    public String getLeftLabel() {
        return newsItem == null ? "" : newsItem.getLeftLabel();
    }

    public String getRightLabel() {
        return newsItem == null ? "" : newsItem.getRightLabel();
    }

    public String getPrimaryIdText() {
        return newsItem == null ? "" : newsItem.getPrimaryIdText();
    }

    public String getSecondaryIdText() {
        return newsItem == null ? "" : newsItem.getSecondaryIdText();
    }

    public String getAuthor() {
        return newsItem == null ? "" : newsItem.authorName;
    }

    public void setPendingCompose(boolean pendingCompose) {
        this.pendingCompose = pendingCompose;
    }

    public void setComposeText2(String text) {
        // Needs commentView; onCommentChanged routes draft edits from the comment list through
        // here so the bar shows the same text.
        composeText = text;
        commentView.getCommentBar().setComposeText(composeText);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and both notifiers so no event or callback reaches this screen
        // after it is destroyed; clearHandler detaches the bar controller's handler as well.
        super.onDestroy();
        commentInitialized = false;
        if (shareOperation != null) {
            shareOperation.release();
        }
        EventBus.getDefault().unregister(this);
        com.evrovan.toptennews.comment.ui.RefreshNotifier.getInstance().removeListener(this);
        CommentUpdateNotifier.getInstance().removeListener(this);
        if (commentView != null) {
            commentView.clearHandler();
        }
    }

    @Override
    public void onShow() {
        Intent intent = new Intent(DetailCommentActivity.this, JuBaoActivity.class);
        String url = getOriginalUrl();
        intent.putExtra(JuBaoActivity.EXTRA_URL, url);
        SeNewsApplication.setPendingShare(getNewsItem());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void onCommentHidden() {

    }

    @Override
    public void setExpanded(boolean expanded) {
        NewsItem newsItem = getNewsItem();
        if (newsItem == null) {
            ToastCustom.makeText(this, R.string.fav_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (expanded) {
            ToastCustom.makeText(this, R.string.fav_add_suc, Toast.LENGTH_SHORT).show();
            ApiConfig.getInstance().addFavorite(newsItem);
            AsyncDbOps.loadNewsAsync(SeNewsApplication.getTabContent(), newsItem);
        } else {
            ToastCustom.makeText(this, R.string.cancel_already, Toast.LENGTH_SHORT).show();
            ApiConfig.getInstance().removeFavorite(newsItem);
        }
        commentView.getCommentBar().setAlreadyFav(expanded);
    }

    @Override
    public void onItemRangeChanged(NewsItem newsItem, int configSettings, int navigationBar) {
        if (!TextUtils.isEmpty(getOriginalUrl()) && getNewsItem() != null) {
            shareOperation.onItemRangeChanged(getNewsItem(), configSettings, navigationBar);
        }
    }

    @Override
    public void onItemChanged(NewsItem newsItem, int backgroundRect) {
        shareOperation.onItemChanged(newsItem, backgroundRect);
        PbiReporter.pingClickShareAllBtn(getNewsItem());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        shareOperation.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                submitSavedReadInfo();
            } else if (requestCode == 1001) {
                onRewardLoginResult();
            } else if (requestCode == 1002) {
                submitSavedShareInfo();
            }
        }
    }

    private void loadReadTaskInfo() {
        // Runs on every onResume: posts the user id to domain 35 and hands the JSON reply to
        // applyReadTaskInfo through ReadTaskCallback.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setUrl(DomainConfig.getDomain(35))
                .addString("user_id", UserDataManager.getUserId());
        BaseRequest request =
                new BaseRequest(requestBuilder, new ReadTaskCallback(this));
        request.sendAsyncWithPolicy(1);
    }

    /**
     * Holds the activity weakly, so a reply that arrives after the activity is gone is simply
     * ignored instead of keeping it in memory.
     */
    private static class ReadTaskCallback extends JsonCallback {
        private WeakReference<DetailCommentActivity> activityRef;

        ReadTaskCallback(DetailCommentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Object response, int statusCode) {
            super.onResponse(response, statusCode);
            if (activityRef.get() != null) {
                activityRef.get().applyReadTaskInfo((JSONObject) response);
            }
        }

        @Override
        public void onError(Call request, Exception exception) {
            super.onError(request, exception);
        }
    }

    private void applyReadTaskInfo(JSONObject info) {
        // A null reply changes nothing; otherwise the remaining count goes to the bar and the
        // whole object is cached for showDailyBonusDialog to read and decrement later.
        if (info != null) {
            final int needReadCnt = info.optInt("need_read_cnt");
            if (commentView != null) {
                commentView.setReadTaskNum(needReadCnt);
            }
            AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info, info.toString());
        }
    }

    private void submitSavedShareInfo() {
        // Resends share info saved under the logged-out share key after a login with request code
        // 1002; the saved JSON gets the now-known user id added before it is posted to domain 31.
        String savedShareJson = AppConfig.getInstance()
                .getString(AppConfig.ConfigKey.Conf_Tab_Unlogin_Share_Info);
        if (!TextUtils.isEmpty(savedShareJson)) {
            try {
                JSONObject savedShareInfo = new JSONObject(savedShareJson);
                savedShareInfo.put("user_id", UserDataManager.getUserId());
                RequestBuilder requestBuilder =
                        new RequestBuilder();
                requestBuilder.setUrl(DomainConfig.getDomain(31))
                        .setBody(savedShareInfo.toString());
                (new BaseRequest(requestBuilder, new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int statusCode) {
                        super.onResponse(response, statusCode);
                        JSONObject reward = (JSONObject) response;
                        if (reward != null) {
                            int gold = reward.optInt("gold");
                            // Any positive gold shows a reward dialog on the application context;
                            // zero or a null reply shows nothing.
                            if (gold > 0) {
                                GoldRewardDialog dialog = new GoldRewardDialog(SeNewsApplication.getAppContext(), gold);
                                dialog.show();
                            }
                        }
                    }
                })).sendAsyncAuto();
                // The key is cleared as soon as the request is sent, not when the reply arrives;
                // on a parse error it is left as it was.
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Unlogin_Share_Info, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
        commentView.getCommentBar().applyBlackFilter();
    }

    private void onCommentPosted(long result, String text) {
        // A negative result means the post failed: the composer is re-enabled so the user can send
        // again and the draft is kept.
        if (result < 0) {
            ToastCustom.makeText(this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
            if (composerDialog != null) {
                composerDialog.setSending(false);
            }
        } else {
            // Notifies listeners with an empty text, which lets screens such as the comment list
            // clear their copy of the draft.
            CommentUpdateNotifier.getInstance().notifyListeners("");
            ToastCustom.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
            // TT articles go to onCommentPostedExtra; others reload comments after 100 ms with the
            // count notification on.
            if (isTTArticle()) {
                onCommentPostedExtra(text);
            } else {
                // 提交后，sleep 100毫秒，之后刷新
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the reload is moved back to
                        // the UI thread because loadComments touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadComments(true);
                            }
                        });
                    }
                }, 100);
            }
            // On success the composer is closed and both the field and the bar's draft are
            // cleared.
            dismissComposer();
            composeText = "";
            commentView.getCommentBar().setComposeText(composeText);
        }
    }

    /**
     * Empty here; called with the posted text after a successful post on TT articles.
     */
    protected void onCommentPostedExtra(String text) {

    }

    @Override
    public void setTitle2(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.composeText = text;
        commentView.getCommentBar().setComposeText(composeText);
        String newsJson = null;
        try {
            // With no item the NullPointerException is caught and newsJson stays null, so the
            // reply is still submitted without item JSON.
            JSONObject newsItem = getNewsItem().toJson();
            newsJson = newsItem != null ? newsItem.toString() : null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
        SocialLoginLauncher.submitReply(this, getCommentTopicId(), getOriginalUrl(), text, 0, null, 0, newsJson,
                new CommentProgressCallback(this, text), getNewsItem());
    }

    /**
     * The field named sourceId holds the submitted comment text, which is passed back to
     * onCommentPosted.
     */
    private static class CommentProgressCallback extends SafeCallback<DetailCommentActivity>
            implements CommentLoginHelper.VoteCallback {
        String sourceId;

        public CommentProgressCallback(DetailCommentActivity activity, String sourceId) {
            super(activity);
            this.sourceId = sourceId;
        }

        @Override
        public void onVote(long current, long estimate) {
            DetailCommentActivity activity = getActivity();
            if (activity != null) {
                activity.onCommentPosted(estimate, sourceId);
            }
        }
    }

    public void showComposeOptions() {
        // Shows the action dialog with this screen as its handler and logs the click.
        new ActionDialog(this, this).show();
        PbiReporter.pingClickMoreBtn(getNewsItem());
    }

    @Override
    public void onHide() {
        if (composerDialog == null) {
            // Starting a comment is reported each time a new composer opens, not when an existing one is
            // reused.
            PbiReporter.pingStartComment(getNewsItem(), getEnterSource());
            composerDialog = new CommentComposerDialog(this);
            composerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next onHide create a fresh composer.
                    composerDialog = null;

                }
            });
            composerDialog.setCommentText(composeText);
            composerDialog.show();
        }
    }

    protected void initCommentViews() {
        // Applies skin tags to the whole tree before binding listeners and the counter, then shows
        // the initial count from the intent.
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

        bindCommentListeners();

        // Comment count indicator
        commentCounter = (TextView) findViewById(R.id.comment_counter);
        // The long extra is cast to int, so values beyond the int range wrap.
        setCommentCount((int) getIntent().getLongExtra("cmt_count", 0));
    }

    protected void bindCommentListeners() {
        // The click only logs a jump to comments, and only when isCommentButtonEnabled returns
        // true, which it never does here; subclasses decide.
        findViewById(R.id.btn_show_all_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCommentButtonEnabled(v)) {
                    PbiReporter.pingJumpToComment(getNewsItem(), getEnterSource());
                }
            }
        });

        commentListWrapper = (ViewGroup) findViewById(R.id.comment_list_wrapper);
        // The no-comment sign is optional; when present, a throttled tap opens the composer.
        View sign = (commentListWrapper == null) ? null : commentListWrapper.findViewById(R.id.no_comment_sign);
        if (sign != null) {
            sign.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    onHide();
                }
            });
        }

        // Creates the comment loader for the current source id; loadComments later asserts it is
        // set.
        commentLoader = CommentMeta.obtain(this, getSourceId());
    }


    /**
     * Returns false here, so the show-all button does nothing unless a subclass overrides this.
     */
    protected boolean isCommentButtonEnabled(View v) {
        return false;
    }

    /**
     * Empty here; called from onCommentInfoReceived only when the CommentInfo asked for count
     * notification.
     */
    protected void onCommentCountUpdated(int count) {

    }

    protected void openCommentList() {
        // Returns early when the comment list is already the top activity, so repeated taps do not
        // stack copies of it.
        if (EventRegistry.getInstance().getTopActivity() instanceof CommentListActivity) {
            return;
        }

        SeNewsApplication.setPendingShare(getNewsItem());
        // Registers for draft changes made in the comment list; they come back through
        // onCommentChanged and are removed in onDestroy.
        CommentUpdateNotifier.getInstance().addListener(this);

        Intent intent = new Intent(DetailCommentActivity.this, CommentListActivity.class);
        intent.putExtra("topic_id", commentTopicId);
        intent.putExtra("sourceID", sourceId);
        intent.putExtra("cmt_count", commentCount);
        intent.putExtra("status_bar_color", getColor());
        intent.putExtra("input_text", composeText);
        intent.putExtra("cmt_count", commentCount);
        intent.putExtra("news_type", getNewsType().ordinal());
        intent.putExtra("group_id", getNewsGroupId());
        intent.putExtra("item_id", getNewsItemId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * EventBus payload carrying one load result; sourceId lets each detail screen ignore results
     * meant for another.
     */
    public static class CommentInfo {

        public String topicId;
        public int count;
        public CommentList comment;
        public CommentList parent;
        public boolean notifyCount;
        public String sourceId;
    }

    public void loadComments(final boolean notifyCount) {
        // Requires bindCommentListeners to have created the loader.
        assert (commentLoader != null);

        // The counter is hidden until the result event shows the new count.
        commentCounter.setText("");
        commentCounter.setVisibility(View.INVISIBLE);

        // Replaces the loader when it has no sid or belongs to a different source, then registers
        // it under the current source id.
        if (TextUtils.isEmpty(commentLoader.getSid()) || !commentLoader.getSid().equals(getSourceId())) {
            commentLoader = CommentMeta.obtain(this, getSourceId());
        }
        CommentMeta.put(getSourceId(), commentLoader);

        if (!isTTArticle()) {
            // Captured when the request starts, so a meta reply that arrives after the source
            // changed is dropped by onCommentInfoReceived; the TT branch instead reads the source
            // id when the reply arrives.
            final String sourceId = getSourceId();
            commentLoader.loadMeta(getOriginalUrl(), getDisplayTitle(),
                    new CommentMeta.MetaCallback() {
                @Override
                public void onMetaLoaded(String topicId, int count, CommentList comment, CommentList parent) {
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.topicId = topicId;
                    commentInfo.count = count;
                    commentInfo.comment = comment;
                    commentInfo.parent = parent;
                    commentInfo.notifyCount = notifyCount;
                    commentInfo.sourceId = sourceId;
                    EventBus.getDefault().post(commentInfo);
                }
            });
        } else {
            // TT articles request comment data by topic, group and item id with a page size of 10;
            // the parent list is always null for them.
            commentLoader.requestComments(this, getCommentTopicId(), getNewsGroupId(), getNewsItemId(), 10, 0, 0,
                    1, 0, new CommentLoginHelper.CommentListCallback() {
                        @Override
                        public void onCommentsLoaded(String topicId, CommentList comment, int count) {
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.topicId = topicId;
                            commentInfo.count = count;
                            commentInfo.comment = comment;
                            commentInfo.parent = null;
                            commentInfo.notifyCount = notifyCount;
                            commentInfo.sourceId = getSourceId();
                            EventBus.getDefault().post(commentInfo);
                        }
                    });
        }
    }

    protected void readIntentExtras() {
        // Called from onCreate before the base class, so every field is filled before the base
        // onCreate runs.
        originalUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("subject");
        referrer = getIntent().getStringExtra("refer");
        // Takes the item that the previous screen placed with setPendingShare.
        newsItem = SeNewsApplication.takePendingShare();
        prefTextSize = SkinBinder.getFont().ordinal();
        prefTheme = SkinBinder.getMode().ordinal();
        skinMode = SkinBinder.getMode();
        skinStyle = SkinBinder.getFont();

        String refer = getIntent().getStringExtra("sourceID");

        setSourceId(refer);

        groupId = getIntent().getLongExtra("group_id", 0);
        itemId = getIntent().getLongExtra("item_id", 0);
        // Ordinal extras index straight into the enum's values(), so an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        newsType = DetailType.values()[getIntent().getIntExtra("news_type", 0)];
        newsBucket = getIntent().getStringExtra("news_bucket");
        // A missing disp_type falls back to DISPLAY_TYPE_COUNT.
        displayType = DisplayType.values()[getIntent().getIntExtra("disp_type", DisplayType.DISPLAY_TYPE_COUNT.ordinal())];

        int startInt = getIntent().getIntExtra("web_st", IntroLauncher.StartSource.UserStart.ordinal());
        setStartSource(IntroLauncher.StartSource.values()[startInt]);

        // When no item was handed over, subclasses can react through onNewsItemMissing; all item
        // getters here already return defaults.
        if (newsItem == null) {
            onNewsItemMissing();
        }
    }

    protected void onNewsItemMissing() {

    }

    @Override
    protected int getContentLayout() {
        return commentLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent fields and the item must be read before the base onCreate runs.
        readIntentExtras();

        super.onCreate(savedInstanceState);
        // Registered before the views ask for their content and comments, so a reply that comes
        // back while onCreate is still running is not posted to no one. CommentInfo events are
        // matched against getSourceId(), which readIntentExtras has already set.
        EventBus.getDefault().register(this);

        // The comment views, the share operation and the bar filter need commentView, which
        // setContentView creates, so they come after the base onCreate; the first comment load
        // does not notify the count.
        initCommentViews();
        shareOperation = SharePlatformOperation.createWithItem(this, getNewsItem());
        commentView.getCommentBar().applyBlackFilter();
        loadComments(false);
        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing for the keyboard; setTitle2 and
        // onResume set it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The controller is created only after the layout is set and only once, so later
        // setContentView calls reuse it with its first commentsEnabled value.
        super.setContentView(layoutResID);
        if (commentView == null) {
            commentView = new CommentBarController();
            commentView.setShowComment(commentsEnabled);
            commentView.attach(this);
        }
    }

    public void dismissComposer() {
        // Clears the field even though the dismiss listener would, so callers see null at once.
        if (composerDialog != null) {
            composerDialog.dismiss();
            composerDialog = null;
        }
    }

    @Override
    public void openReply(String prefix, CommentList.CommentInfo comment) {
        SeNewsApplication.setPendingShare(getNewsItem());

        Intent intent = new Intent(DetailCommentActivity.this, CommentReplyActivity.class);
        intent.putExtra("comment_info", comment);
        intent.putExtra("topic_id", getCommentTopicId());
        intent.putExtra("url", getOriginalUrl());
        intent.putExtra("prefix", prefix);
        intent.putExtra("status_bar_color", getColor());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        PbiReporter.pingClickCommentItem(getNewsItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitCommentEvent(CommitCommentEvent event) {
        if (event != null) {
            handleCommitEvent();
        }
    }

    private void handleCommitEvent() {
        // The pending flag is consumed once: when logged in the open composer submits its text,
        // otherwise its input is refocused after 100 ms; with no composer open the flag is just
        // cleared.
        if (pendingCompose) {
            pendingCompose = false;
            if (composerDialog != null) {
                if (SocialLoginLauncher.isLoggedIn()) {
                    composerDialog.submitComment();
                } else {
                    composerDialog.focusEditTextDelayed(100);
                }
            }
        } else {
            // Without a pending compose the event only refocuses an open, idle composer.
            resumeComposer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // The read-task count is fetched again on every resume.
        loadReadTaskInfo();
    }

    private void resumeComposer() {
        // Refocuses only a composer that is showing and not sending, so a post in progress is not
        // disturbed.
        if (composerDialog != null && composerDialog.isShowing() && !composerDialog.isSending()) {
            composerDialog.focusEditTextDelayed(100);
        }
    }

    private void pauseComposer() {
        // Hides the keyboard only for a showing, idle composer; a sending one is left alone.
        if (composerDialog != null && composerDialog.isShowing() && !composerDialog.isSending()) {
            composerDialog.hideKeyboard();
        }
    }

    @Override
    protected void onPause() {
        // Hides the composer keyboard, logs the timed article-hide ping, then calls onReadPaused.
        super.onPause();
        pauseComposer();
        trackReadEvent();
        onReadPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void hideCommentBar() {
        Logger2.d(TAG, "hideCommentBar");
        // INVISIBLE keeps the bar's space in the layout, so content does not shift.
        commentView.getCommentBar().setVisibility(View.INVISIBLE);
    }

    public void showCommentBar() {
        Logger2.d(TAG, "showCommentBar");
        commentView.getCommentBar().setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentInfoReceived(CommentInfo info) {
        // Events for other source ids, or any event when this screen has no source id, are
        // ignored.
        if (getSourceId() != null && getSourceId().equals(info.sourceId)) {
            setCommentTopicId(info.topicId);
            if (getNewsType() == DetailType.TT) {
                // TT articles keep their existing count, and the event is overwritten too so
                // onCommentInfo sees the same value.
                info.count = commentCount;
            }
            commentCount = info.count;
            updateCommentCounter(commentCount);
            // Only loads started with notifyCount true reach onCommentCountUpdated; the first load
            // in onCreate does not.
            if (info.notifyCount) {
                onCommentCountUpdated(commentCount);
            }
            onCommentInfo(info);
        }
    }

    /**
     * Empty here; receives every CommentInfo that matched this screen's source id.
     */
    protected void onCommentInfo(CommentInfo info) {

    }

    @Override
    public void onRefresh() {
        // Reloads comments without count notification.
        loadComments(false);
    }

    @Override
    public void onCommentChanged(String text) {
        setComposeText2(text);
    }

    protected void updateCommentCounter(int count) {
        // Zero or a negative count hides the counter instead of showing 0; for example 3 shows
        // "3", 0 clears and hides it.
        if (count > 0) {
            this.commentCounter.setText(String.valueOf(count));
            this.commentCounter.setVisibility(View.VISIBLE);
        } else {
            this.commentCounter.setText("");
            this.commentCounter.setVisibility(View.INVISIBLE);
        }
    }

    public String getChannelId() {
        // Same value as getPrimaryIdText.
        return newsItem == null ? "" : newsItem.getPrimaryIdText();
    }

    public String getTopicId() {
        // The item's topic when set, otherwise the source id, otherwise an empty string.
        return newsItem == null || TextUtils.isEmpty(newsItem.topic)
                ? (TextUtils.isEmpty(sourceId) ? "" : sourceId) : newsItem.topic;
    }

    protected int getGroupId() {
        // -1 when there is no item.
        return newsItem == null ? -1 : newsItem.topRank;
    }

    protected int getItemId() {
        return newsItem == null ? -1 : newsItem.slot;
    }

    protected String getBucket() {
        // Empty string both without an item and when the bucket is empty or null.
        return newsItem == null ? "" : TextUtils.isEmpty(newsItem.bucket) ? "" : newsItem.bucket;
    }

    /** The doc trans label, sent in the docTrans slot of the article pings. */
    protected String getDispType() {
        return newsItem == null ? "" : TextUtils.isEmpty(newsItem.rightLabel) ? "" : newsItem.rightLabel;
    }

    public DisplayType getDisplayType() {
        // DISPLAY_TYPE_NOPIC when there is no item or it has no display type.
        return newsItem == null || null == newsItem.displayType ? DisplayType.DISPLAY_TYPE_NOPIC : newsItem.displayType;
    }

    protected void trackCommentView() {
        // The first argument is true only for TT detail pages; text size and theme are the
        // ordinals captured in readIntentExtras.
        PbiReporter.pingArticleViewDetail(getNewsType() == DetailType.TT, getOriginalUrl(), getArticleType(),
                getEnterSource(), getChannelId(), getTopicId(), getGroupId(), getItemId(),
                getBucket(), getDispType(), getExtraInfo(), prefTextSize, prefTheme,
                getAuthor(), getDisplayType().ordinal());
    }

    /**
     * Returns true here; subclasses may override it.
     */
    public boolean allowComments() {
        return true;
    }

    protected boolean shouldTrackRead() {
        // Returns true here; subclasses can return false to skip the timed hide ping in onPause.
        return true;
    }

    protected void trackReadEvent() {
        if (shouldTrackRead()) {
            PageType type = (PageType) getIntent().getSerializableExtra("list_type");
            // A missing list_type counts as online; only the offline list type skips the ping.
            if (type == null || type != PageType.e_type_offline) {
                PbiReporter.pingArticleHideTimed(
                        getResumeTime(), getNewsType() == DetailType.TT, getOriginalUrl(),
                        getArticleType(), getEnterSource(), getChannelId(), getTopicId(), getGroupId(),
                        getItemId(), getBucket(), getDispType(), getExtraInfo(), getAuthor());
            }
        }
    }

    protected void trackEnterEvent() {
        // report only once
        if (!statsReported) {
            statsReported = true;

            PbiReporter.pingArticleReadDetail(getNewsType() == DetailType.TT,
                    getOriginalUrl(), getArticleType(), getEnterSource(),
                    getChannelId(), getTopicId(), getGroupId(), getItemId(),
                    getBucket(), getDispType(), getExtraInfo(), getAuthor());
        }
    }

    protected void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Counts the first two articles ever shown with the first-articles dialog: with a stored count
     * of 0 or 1 it writes count + 1 and returns true; from 2 on it returns false and stops
     * incrementing. Example: 1 becomes 2 and returns true, and the next call sees 2 and returns
     * false.
     */
    private boolean checkFirstTwoArticles() {
        int readCount = AppConfig.getInstance().getInt(AppConfig.ConfigKey.Conf_First_Two_Article_Info);
        if (readCount >= 2) {
            return false;
        } else {
            AppConfig.getInstance()
                    .setInt(AppConfig.ConfigKey.Conf_First_Two_Article_Info, readCount + 1);
            return true;
        }
    }

    private void showGoldDialog(int gold, int totalCnt, int unReadCnt) {
        // Uses the application context, so the dialog is not tied to this activity's window.
        DailyReadTaskDialog dlg =
                new DailyReadTaskDialog(SeNewsApplication.getAppContext(), gold, totalCnt, unReadCnt);
        dlg.show();
    }

    public void showExtraBonusDialog(final int gold, final Context context) {
        // Builds a dialog that only its own buttons can close; any failure while building or
        // showing it is swallowed, so no dialog and no ping follow.
        try {
            final Dialog bonusDialog = new Dialog(context);
            bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.effective_reading_extra_bonus_dialog, null);
            bonusDialog.setContentView(contentView);
            bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bonusDialog.setCanceledOnTouchOutside(false);
            bonusDialog.setCancelable(false);

            TextView goldNum = (TextView) contentView.findViewById(R.id.effective_read_gold_num);
            goldNum.setText(String.format(context.getResources().getString(R.string.effective_read_gold), gold));
            TextView extraInfo = (TextView) contentView.findViewById(R.id.extra_gold_info);
            extraInfo.setText(Html.fromHtml("已完成当天阅读任务，" +
                    "额外获得" + gold + "金币！" +
                    "<font color='#ff5555'>继续分享</font>收到徒弟后可获得" +
                    "<font color='#ff5555'>3000金币</font>奖励哦~"));
            Button shareBtn = (Button) contentView.findViewById(R.id.share_btn);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share button starts sharing through onItemChanged with 5 and logs the
                    // click before closing.
                    onItemChanged(getNewsItem(), 5);
                    bonusDialog.cancel();
                    PbiReporter.pingDetailReadTask("none", "click");
                }
            });
            ImageView closeBtn = (ImageView) contentView.findViewById(R.id.bonus_dlg_close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bonusDialog.cancel();
                    PbiReporter.pingDetailReadTask("none", "close");
                }
            });
            bonusDialog.show();
            PbiReporter.pingDetailReadTask("none", "show");
        } catch (Throwable ignored) {
        }
    }

    public void showDailyBonusDialog(final int gold, final Context context) {
        // Reads the read-task info cached by applyReadTaskInfo; if it is missing or not valid
        // JSON, the exception is caught and no dialog is shown.
        try {
            final String todayReadInfo = AppConfig.getInstance()
                    .getString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info);
            JSONObject jsonReadInfo = new JSONObject(todayReadInfo);
            final int totalCnt = jsonReadInfo.optInt("total_cnt");
            int unReadCnt = jsonReadInfo.optInt("need_read_cnt");

            // The first two calls ever show the custom bonus dialog; later calls show
            // DailyReadTaskDialog with the total and remaining counts.
            if (checkFirstTwoArticles()) {
                final Dialog bonusDialog = new Dialog(context);
                bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.effective_reading_bonus_dialog, null);
                bonusDialog.setContentView(contentView);
                bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bonusDialog.setCanceledOnTouchOutside(false);
                bonusDialog.setCancelable(false);

                TextView goldNum = (TextView) contentView.findViewById(R.id.effective_read_gold_num);
                goldNum.setText(String.format(context.getResources().getString(R.string.effective_read_gold), gold));
                Button shareBtn = (Button) contentView.findViewById(R.id.share_btn);
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemChanged(getNewsItem(), 5);
                        bonusDialog.cancel();
                    }
                });
                ImageView closeBtn = (ImageView) contentView.findViewById(R.id.bonus_dlg_close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bonusDialog.cancel();
                    }
                });
                bonusDialog.show();
            } else {
                showGoldDialog(gold, totalCnt, unReadCnt);
            }

            // Counts this read as done and clamps at zero. Example: total_cnt 5 and need_read_cnt
            // 3 store need_read_cnt 2 and readed_cnt 3.
            if (commentView != null) {
                --unReadCnt;
                commentView.setReadTaskNum(unReadCnt >= 0 ? unReadCnt : 0);
            }
            jsonReadInfo.put("need_read_cnt", unReadCnt >= 0 ? unReadCnt : 0);
            jsonReadInfo.put("readed_cnt", totalCnt - unReadCnt);
            AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info, jsonReadInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void reportEffectiveRead(final int length, IntroLauncher.StartSource extra) {
        // Saves the read instead of sending it, so it can be sent after a login with request code
        // 1000; needs a non-null item because only JSONException is caught.
        long timeInterval = System.currentTimeMillis() - startTime;
        JSONObject reportInfo = new JSONObject();
        try {
            reportInfo.put("length", length);
            reportInfo.put("time", timeInterval);
            // The start source is stored as its ordinal, and submitSavedReadInfo maps it back
            // through values().
            reportInfo.put("startType", extra.ordinal());
            reportInfo.put("url", newsItem.url);
            AppConfig.getInstance()
                    .setString(AppConfig.ConfigKey.Conf_Tab_Effective_Reading_Info,
                            reportInfo.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Weakly held so a slow reward reply does not keep a closed activity alive; it acts only while
     * the activity is still registered in EventRegistry and not finishing.
     */
    private static class BonusResultCallback extends GsonCallback<GoldResponse> {
        private WeakReference<DetailCommentActivity> activityRef;

        BonusResultCallback(DetailCommentActivity activity) {
            super(GoldResponse.class);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(final GoldResponse reward, int statusCode) {
            super.onResponse(reward, statusCode);
            final DetailCommentActivity activity = activityRef.get();
            if (activity != null && EventRegistry.getInstance().containsActivity(activity) && !activity.isFinishing()) {
                // Positive gold shows the daily bonus dialog; positive extra gold shows the extra
                // bonus dialog 800 ms later, after checking again that the activity is still
                // alive.
                if (reward.getGold() > 0) {
                    activityRef.get().showDailyBonusDialog(reward.getGold(), activity);
                }
                if (reward.getExtraGold() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                                activityRef.get().showExtraBonusDialog(reward.getExtraGold(), activityRef.get());
                            }
                        }
                    }, 800);
                }
            }
        }

        @Override
        public void onError(Call request, Exception exception) {
            super.onError(request, exception);
        }
    }

    protected void sendEffectiveRead(final int length, IntroLauncher.StartSource extra) {
        // Sends once per instance, with the time elapsed since markStartTime and the item's url;
        // needs a non-null item.
        if (!effectiveReadSent) {
            effectiveReadSent = true;
            long timeInterval = System.currentTimeMillis() - startTime;
            RewardApi.reportReadEvent(length, timeInterval, newsItem.url, extra, new BonusResultCallback(this));
        }
    }

    protected void sendEffectiveReadWithTime(final int length, final long time, IntroLauncher.StartSource extra,
                                             String url) {
        if (!effectiveReadSent) {
            effectiveReadSent = true;
            RewardApi.reportReadEvent(length, time, url, extra, new BonusResultCallback(this));
        }
    }

    protected void submitSavedReadInfo() {
        // Resends the read saved by reportEffectiveRead after a login with request code 1000, then
        // clears it.
        String savedDetailInfo = AppConfig.getInstance()
                .getString(AppConfig.ConfigKey.Conf_Tab_Effective_Reading_Info);
        if (!TextUtils.isEmpty(savedDetailInfo)) {
            try {
                JSONObject jsonInfo = new JSONObject(savedDetailInfo);
                int len = jsonInfo.optInt("length");
                long time = jsonInfo.optLong("time");
                int eventTypeInt = jsonInfo.optInt("startType");
                String url = jsonInfo.optString("url");
                // When a read was already sent in this instance the one-shot guard skips the send,
                // but the saved info is still cleared below.
                sendEffectiveReadWithTime(len, time, IntroLauncher.StartSource.values()[eventTypeInt], url);
                AppConfig.getInstance()
                        .setString(AppConfig.ConfigKey.Conf_Tab_Effective_Reading_Info, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onIndexChanged(int newsId) {
        final Dialog loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View loginView = LayoutInflater.from(this).inflate(R.layout.unlogin_effective_read_dialog, null);
        TextView hintInfo = (TextView) loginView.findViewById(R.id.unlogin_red_packet_tv);

        if (newsId == 1000) {
            hintInfo.setText("阅读红包已到账");
        } else if (newsId == 1001) {
            hintInfo.setText("阅读红包已到账");
        } else if (newsId == 1002) {
            hintInfo.setText("分享红包已到账");
        }
        View loginBtn = loginView.findViewById(R.id.mid_login_btn);
        View closeBtn = loginView.findViewById(R.id.effective_close_btn);
        SkinBinder.applyTagStringTree(loginView);
        loginDialog.setContentView(loginView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailCommentActivity.this, SmsLoginActivity.class);
                // With any other newsId no login screen starts, but the dialog still closes.
                if (newsId == 1000) {
                    startActivityForResult(intent, 1000);
                } else if (newsId == 1001) {
                    startActivityForResult(intent, 1001);
                } else if (newsId == 1002) {
                    startActivityForResult(intent, 1002);
                }
                overridePendingTransition(R.anim.slide_bottom_in, 0);
                loginDialog.cancel();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.cancel();
            }
        });
        loginDialog.show();
    }

    /**
     * Empty here; called after a successful login started with request code 1001.
     */
    public void onRewardLoginResult() {
    }
}
