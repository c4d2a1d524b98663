/*
 * Builds analytics pingbacks for app lifecycle, article, video, list, push, ad, login and other
 * user events, and hands them to the PingbackExecutor singleton. The reporting methods pack their
 * arguments into a PvPingback. Enums are usually sent as their ordinals. Many also attach a
 * SparseArray from ParamsBuilder, filled either from a NewsItem through fromNewsItem or field by
 * field. The class keeps no state of its own beyond TAG. The two ad-event methods keep per-item
 * state in the item's contentValues under "ping_state" so an in-list show is reported once. The
 * two request-timing reports read static fields of ReportFlags and ReportFlagsExt, which callers
 * must fill first.
 */
package com.evrovan.toptennews.stats;

import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import com.evrovan.toptennews.base.analytics.EventType;
import com.evrovan.toptennews.base.analytics.PvPingback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.article.NewsItem.ItemType;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.pingback.executor.PingbackExecutor;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.timing.DisplayInfo;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.utils.IntroLauncher.StartSource;
import com.evrovan.toptennews.utils.StringUtils;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.video.player.VideoPlayer;

import java.util.Date;

/*
 * This class encapsulates what data will be reported to the back-end server.
 */
public class PbiReporter {
    /**
     * Log tag for the few Logger2 debug lines here (app open, video start, list data). It is taken
     * from the class's simple name, so renaming the class changes it.
     */
    private static final String TAG = PbiReporter.class.getSimpleName();

    /**
     * Reports an app open with the plan value, a mode string ("start" when isStart, otherwise
     * "background") and two clock readings taken at call time. The first comes from the boot-based
     * real-time clock. The second comes from SystemClock.uptimeMillis, which does not count time
     * spent in deep sleep.
     */
    public static void pingAppOpen(int plan, boolean isStart) {
        Logger2.d(TAG, "App Open");
        final long time1;
        // elapsedRealtimeNanos exists only from API level 17, so older devices must not call it.
        if (Build.VERSION.SDK_INT >= 17) {
            // The nanosecond reading is cut to whole milliseconds and then scaled by 1000, giving
            // a microsecond-sized number with millisecond resolution: 5,123,456,789 ns becomes
            // 5123 ms and then 5,123,000.
            time1 = (SystemClock.elapsedRealtimeNanos() / 1000000) * 1000;
        } else {
            // Below API 17 the first clock field is sent as 0, while the uptime reading is still
            // sent.
            time1 = 0;
        }
        long time2 = SystemClock.uptimeMillis();
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_OPEN, plan,
                isStart ? "start" : "background", time1, time2));
    }

    /**
     * Reports an app hide, passing the caller's duration through unchanged; no unit conversion
     * happens here.
     */
    public static void pingAppHide(int duration) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_HIDE, duration));
    }

    /**
     * Reports the last hide interval as two raw values; no difference is computed here, so start
     * and end go out exactly as given.
     */
    public static void pingAppLastHide(long start, long end) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_LAST_HIDE, start, end));
    }

    /**
     * Flattens a NewsItem into the long-form article-view report; a null item sends nothing. The
     * item's loaded flag becomes is_update and the source is always StartSource.UserStart. A null
     * display type is sent as 0, which the server cannot tell apart from the first DisplayType
     * constant's ordinal.
     */
    public static void pingArticleView(NewsItem item, ItemType action, int ret, int statusCode) {
        if (item != null) {
            pingArticleViewDetail(
                    item.loaded,
                    item.url,
                    action,
                    StartSource.UserStart,
                    item.getPrimaryIdText(),
                    item.getSecondaryIdText(),
                    item.topRank,
                    item.slot,
                    item.leftLabel,
                    item.rightLabel,
                    item.getTagText(),
                    ret,
                    statusCode,
                    item.sourceName,
                    item.getDisplayType() == null ? 0 : item.getDisplayType().ordinal());
        }
    }
    
    /**
     * Builds the article-view parameter set field by field and queues one PBI_ARTICLE_VIEW
     * pingback with loadingTime and ret as its values. type and source must be non-null because
     * their ordinals are read. The strings are handed to ParamsBuilder as they are.
     */
    public static void pingArticleViewDetail(boolean is_update,
            String url, ItemType type, StartSource source,
            String listId, String docId, int listIndex, int docIndex,
            String listTrans, String docTrans, String contentTrans, 
            int loadingTime, int ret, String curUrl, int newsDisplayType) {
        // ItemType and StartSource travel as ordinals, so reordering their constants changes what
        // the server receives for the same action.
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans)
                .setWapUrl(curUrl)
                .setNewsDisType(newsDisplayType)
                .getParams();
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_ARTICLE_VIEW, loadingTime, ret).withParams(params));
    }

    /**
     * Reports how long an article was open: the wall-clock difference in milliseconds between now
     * and openTime. For example, opened at 10,000 ms and hidden at 25,500 ms gives 15,500. A null
     * openTime sends nothing. The action ordinal is set after the item's fields are copied by
     * fromNewsItem.
     */
    public static void pingArticleHide(Date openTime, NewsItem item, ItemType action) {
        if (openTime != null) {
            Date articleHideDate = new Date();
            long durationTime = articleHideDate.getTime() - openTime.getTime();

            PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_ARTICLE_HIDE, durationTime).withParams(new ParamsBuilder()
                    .fromNewsItem(item).setAction(action.ordinal()).getParams()));
        }
    }

    /**
     * Same hide-duration report as pingArticleHide, but every field is passed in explicitly
     * instead of read from a NewsItem. The parameter layout matches pingArticleReadDetail's and
     * has no display type.
     */
    public static void pingArticleHideTimed(Date openTime,
            boolean is_update, String url, ItemType type, StartSource source,
            String listId, String docId, int listIndex, int docIndex,
            String listTrans, String docTrans, String contentTrans, String curUrl) {
        if (openTime != null) {
            Date articleHideDate = new Date();
            long durationTime = articleHideDate.getTime() - openTime.getTime();
            
            SparseArray params = new ParamsBuilder()
                    .setSourceType(is_update)
                    .setUrl(url)
                    .setAction(type.ordinal())
                    .setAbout(source.ordinal())
                    .setListId(listId)
                    .setDocId(docId)
                    .setListIndex(listIndex)
                    .setDocIndex(docIndex)
                    .setListTrans(listTrans)
                    .setDocTrans(docTrans)
                    .setContentTrans(contentTrans)
                    .setWapUrl(curUrl).getParams();
            
            PingbackExecutor.getInstance().execute(
                    new PvPingback(EventType.PBI_ARTICLE_HIDE, durationTime)
                            .withParams(params));
        }
    }
    
    /**
     * Reports that an article was read. The event carries no values of its own; all context rides
     * in the params built from the item plus the action ordinal.
     */
    public static void pingArticleRead(NewsItem item, ItemType action) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_ARTICLEREADED).withParams(new ParamsBuilder()
                .fromNewsItem(item).setAction(action.ordinal()).getParams()));
    }
    
    /**
     * Field-by-field form of the read report. It builds the same parameter layout as
     * pingArticleHideTimed, including the wap URL, and queues PBI_APP_ARTICLEREADED.
     */
    public static void pingArticleReadDetail(boolean is_update,
            String url, ItemType type, StartSource source,
            String listId, String docId, int listIndex, int docIndex,
            String listTrans, String docTrans, String contentTrans, String curUrl) {
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans)
                .setWapUrl(curUrl).getParams();
        PingbackExecutor.getInstance().execute(
                new PvPingback(EventType.PBI_APP_ARTICLEREADED).withParams(params));
    }

    /**
     * Reports a video start with the trigger's ordinal and the duration as values. Its parameter
     * set stops at contentTrans, so no wap URL or display type is attached. The click argument is
     * not part of the start event; it reaches the server only through the article view sent below.
     */
    public static void pingVideoStart(VideoPlayer.PlayTrigger trigger, int duration,
            boolean is_update, String url, ItemType type, StartSource source,
            String listId, String docId, int listIndex, int docIndex,
            String listTrans, String docTrans, String contentTrans, int click) {
        Logger2.d(TAG, "pingVideoStart");
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans).getParams();
        // The start event is queued before the optional article view, so for a user click the two
        // pingbacks are handed to the executor in that order.
        PingbackExecutor.getInstance().execute(
                new PvPingback(EventType.PBI_VIDEO_START, trigger.ordinal(),
                        duration).withParams(params));
        
        // Only a UserClick start also counts as an article view. In that call the last X and Y
        // from DisplayInfo fill the loadingTime and ret slots, curUrl is passed empty, and click
        // fills the newsDisplayType slot.
        if(trigger == VideoPlayer.PlayTrigger.UserClick){
            pingArticleViewDetail(is_update, url, type, source,
                    listId, docId, listIndex, docIndex,
                    listTrans, docTrans, contentTrans, DisplayInfo.getLastX(),
                    DisplayInfo.getLastY(), "", click);
        }
    }

    /**
     * Reports a video pause. The reason ordinal, duration, position and initDuration are sent as
     * values in that order, followed by the video parameter set shared with start, load and error
     * reports.
     */
    public static void pingVideoPause(VideoPlayer.PauseReason reason, int duration,
            int position, int initDuration, boolean is_update, String url,
            ItemType type, StartSource source, String listId, String docId,
            int listIndex, int docIndex, String listTrans, String docTrans,
            String contentTrans) {
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans).getParams();
        PingbackExecutor.getInstance().execute(
                new PvPingback(EventType.PBI_VIDEO_PAUSE, reason.ordinal(),
                        duration, position, initDuration).withParams(params));
    }
    
    /**
     * Reports how long a video took to load: duration, the long consumeTime and position, in that
     * order, with the shared video parameter set.
     */
    public static void pingVideoLoadConsumeTime(int duration, long consumeTime,
            int position, boolean is_update, String url,
            ItemType type, StartSource source, String listId, String docId,
            int listIndex, int docIndex, String listTrans, String docTrans,
            String contentTrans) {
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans).getParams();
        PingbackExecutor.getInstance().execute(
                new PvPingback(EventType.PBI_VIDEO_LOAD_CONSUME_TIME, duration,
                        consumeTime, position).withParams(params));
    }
    
    /**
     * Reports a playback error with duration, errorCode and position as values, plus the same
     * video parameter set as the other video reports.
     */
    public static void pingVideoError(int duration, int errorCode, int position, 
            boolean is_update, String url, ItemType type, StartSource source,
            String listId, String docId, int listIndex, int docIndex,
            String listTrans, String docTrans, String contentTrans) {
        SparseArray params = new ParamsBuilder()
                .setSourceType(is_update)
                .setUrl(url)
                .setAction(type.ordinal())
                .setAbout(source.ordinal())
                .setListId(listId)
                .setDocId(docId)
                .setListIndex(listIndex)
                .setDocIndex(docIndex)
                .setListTrans(listTrans)
                .setDocTrans(docTrans)
                .setContentTrans(contentTrans).getParams();
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_VIDEO_ERROR, duration, errorCode, position).withParams(params));
    }
    
    /**
     * Reports a failure to create the player with only its error code; no article context is
     * attached.
     */
    public static void pingPlayerCreateError(int errorCode) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_VIDEO_PLAYER_CREATE_ERROR, errorCode));
    }

    /**
     * Reports a free-form analytics type string with the item's params; a null item sends nothing.
     */
    public static void pingAnalytics(String type, NewsItem item) {
        if (item != null) {
            PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_ANALYTICS, type).withParams(new ParamsBuilder()
                    .fromNewsItem(item).getParams()));
        }
    }

    /**
     * Same as pingAnalytics, but sets the start source's ordinal as the about field after the
     * item's fields. A null item sends nothing; source must be non-null because its ordinal is
     * read.
     */
    public static void pingAnalyticsWithSource(String type, NewsItem item, StartSource source) {
        if (item != null) {
            PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_ANALYTICS, type).withParams(new ParamsBuilder()
                    .fromNewsItem(item).setAbout(source.ordinal()).getParams()));
        }
    }
    
    /**
     * Reports a picture scroll inside the list for the given item; a null item sends nothing.
     */
    public static void pingListPicScroll(NewsItem item){
        if (item != null) {
            PingbackExecutor.getInstance().execute(new PvPingback(
                    EventType.PBI_LIST_PICSCROLL).withParams(new ParamsBuilder()
                    .fromNewsItem(item).getParams()));
        }
    }
    
    public static void pingCategorySelect() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CATEGORY_SELECT));
    }
    
    /**
     * The list URL goes in the pingback's values, while is_update goes into the params as the
     * source type.
     */
    public static void pingListStartUpdate(boolean is_update, String url) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LIST_START_UPDATE, url).withParams(new ParamsBuilder()
                .setSourceType(is_update).getParams()));
    }
    
    /**
     * Reports a refresh action: is_update is stored as the source type and the action int as the
     * refresh type.
     */
    public static void pingNewsRefreshAction(boolean is_update, int action) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_NEWS_REFRESH_ACTION).withParams(new ParamsBuilder()
                .setSourceType(is_update).setRefreshType(action).getParams()));
    }
    
    /**
     * Same shape as pingListStartUpdate, used for load-more requests.
     */
    public static void pingListStartLoadMore(boolean is_update, String url) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LIST_START_LOAD_MORE, url).withParams(new ParamsBuilder()
                .setSourceType(is_update).getParams()));
    }
    
    /**
     * Reports a finished list request. is_update picks the mode string "update" or "loadmore", and
     * url, size and ret follow as values. In the params, success is stored through setSourceType
     * and loadTime through setListIndex, so those two arrive in the source-type and list-index
     * fields.
     */
    public static void pingGetList(boolean is_update, String url,
            boolean success, String id, String listTrans, int loadTime,
            int size, int ret) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_GET_LIST, is_update ? "update" : "loadmore", url,
                size, ret).withParams(new ParamsBuilder()
                .setSourceType(success).setListIndex(loadTime).setListTrans(listTrans)
                .setListId(id).getParams()));
    }
    
    /**
     * Failure form of pingGetList: same mode string, but ret comes before url in the values, and
     * only success is set in the params, through setSourceType.
     */
    public static void pingGetListError(boolean is_update, String url,
            boolean success, int ret) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_GET_LIST_ERROR, is_update ? "update" : "loadmore",
                ret, url).withParams(new ParamsBuilder()
                .setSourceType(success).getParams()));
    }
    
    /**
     * Reports the result code of fetching article content, with is_update and the URL carried in
     * the params.
     */
    public static void pingGetContentResult(boolean is_update, String url,
            int ret) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_GET_CONTENT_RESULT, ret).withParams(new ParamsBuilder()
                .setSourceType(is_update).setUrl(url).getParams()));
    }
 
    public static void pingAppUpgradeShow() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_UPGRADE_SHOW));
    }
    
    /**
     * Upgrade dialog dismissal; the new version is sent before the old one, the same order
     * pingAppUpgradeConfirm uses.
     */
    public static void pingAppUpgradeClose(int new_app_version, int old_app_version) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_UPGRADE_CLOSE, new_app_version, old_app_version));
    }
    
    public static void pingAppUpgradeConfirm(int new_app_version, int old_app_version) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_UPGRADE_CONFIRM, new_app_version, old_app_version));
    }

    public static void pingAppFirstRun() {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_FIRST_RUN));
    }

    /**
     * Reports entering an item's page while offline, with only the item's params.
     */
    public static void pingAppOfflineEnterPage(NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_APP_OFFLINE_ENTER_PAGE)
                .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }

    /**
     * Reports a user complaint about an item: reason code, free-text detail, context and category
     * as values, then the item's params.
     */
    public static void pingReportUnpleasantNews(int reason, String reasonDetail, String context, String category, NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_REPORT_UNPLEASANT_NEWS, reason, reasonDetail, context, category)
                .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }

    /**
     * Reports a push lifecycle event. The event and the PushChannel are sent as ordinals, next to
     * the raw push_channel int and client_type, so the report carries two separate channel values.
     */
    public static void pingPushMessage(int push_id, int push_uid, PushEventType push_event,
                                       String push_target, int push_channel, String push_msg,
                                       PushStatistics.PushChannel channel, int client_type) {
        // Target and message are URL-encoded as UTF-8 before queueing; the ids and ints are sent
        // as given.
        String encodedTarget = StringUtils.urlEncode(push_target, "utf-8");
        String encodedMsg = StringUtils.urlEncode(push_msg, "utf-8");
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_PUSH_MESSAGE, push_id, push_uid, push_event.ordinal(),
                encodedTarget, push_channel, encodedMsg, channel.ordinal(), client_type));
    }

    /**
     * Reports the push switch as "on" or "off". The second value is the current wall-clock time in
     * milliseconds, written as a decimal string.
     */
    public static void pingPushStateChange(boolean on) {
        String push_state = on ? "on" : "off";
        String age = String.valueOf(new Date().getTime());
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_PUSH_STATE_CHANGE, push_state, age));
    }

    /**
     * Reports adding ("a") or removing ("r") a favorite, chosen by flag, with the item's params.
     */
    public static void pingArticleAddFav(boolean flag, NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_ARTICLE_ADD_FAV, flag ? "a" : "r")
                .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }

    /**
     * Maps the share channel to a short code and reports it with the text size and the item's
     * params. Unknown matches no case and keeps the initial value.
     */
    public static void pingArticleShare(ShareChannel action, NewsItem item, int textSize) {
        String share_channel = "";
        switch (action) {
        case Pengyouquan:
            share_channel = "p";
            break;
        case Weixin:
            share_channel = "wx";
            break;
        case Weibo:
            share_channel = "wb";
            break;
        case QZONE:
            share_channel = "qz";
            break;
        // This case has no break, but it falls only into the empty default, so the code stays
        // "qq".
        case QQ:
            share_channel = "qq";
        default:
            break;
        }

        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_ARTICLE_SHARE, share_channel, textSize)
                .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    /**
     * Like pingAppUnapproved, carries no values, only the item's params.
     */
    public static void pingAppApproved(NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_APPROVED).withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    public static void pingAppUnapproved(NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_UNAPPROVED).withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    /**
     * Reports the clicked tag string with the item's params; pingBeautyStarClick has the same
     * shape for a star name.
     */
    public static void pingBeautyTagClick(String tag, NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_BEAUTY_TAG_CLICK, tag).withParams(
                new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    public static void pingBeautyStarClick(String star, NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_BEAUTY_STAR_CLICK, star).withParams(new ParamsBuilder()
                .fromNewsItem(item).getParams()));
    }
    
    /**
     * Maps the activity the news list was entered from to a short code and reports it. Unkown
     * matches no case and keeps the initial value.
     */
    public static void pingEnterNewsList(ActivityType activity) {
        String activityName = "";
        switch (activity) {
        case Detail_Activity:
            activityName = "web";
            break;
        case Profile_Activity:
            activityName = "prf";
            break;
        case Start_Activity:
            activityName = "stt";
            break;
        // Falls through only into the empty default, so the name stays "cate".
        case CategroyEdit_Activity:
            activityName = "cate";
        default:
            break;
        }

        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_ENTER_NEWS_LIST, activityName));
    }
    
    /**
     * Reports leaving the news list with the current text size as its only value.
     */
    public static void pingAppLeaveNewsList(int txt_size) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_LEAVE_NEWS_LIST, txt_size));
    }
    
    /**
     * Reports the copied text as given; unlike the feedback and push reports, nothing is
     * URL-encoded here.
     */
    public static void pingAppCopyText(String data) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_COPY_TEXT, data));
    }
    
    /**
     * Reports opening the comment editor, with the item's params and the source ordinal as the
     * about field.
     */
    public static void pingStartComment(NewsItem item, StartSource source) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_START_COMMENT).withParams(new ParamsBuilder().fromNewsItem(item).setAbout(source.ordinal()).getParams()));
    }
    
    /**
     * Reports the comment result and its content as values, plus the item's params.
     */
    public static void pingCompleteComment(String result, String content, NewsItem item) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_COMPLETE_COMMENT, result, content).withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    /**
     * Same shape as pingStartComment, for jumping to an item's comments.
     */
    public static void pingJumpToComment(NewsItem item, StartSource source) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_JUMP_TO_COMMENT).withParams(new ParamsBuilder().fromNewsItem(item).setAbout(source.ordinal()).getParams()));
    }
    
    /**
     * Reports article scrolling with six integer measures passed through in the order dy, rd, pd,
     * ped, ft, bt, plus the item's params and the source ordinal.
     */
    public static void pingArticleScroll(NewsItem item, StartSource source, int dy,
            int rd, int pd, int ped, int ft, int bt) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_ARTICLE_SCROLL, dy, rd, pd, ped, ft, bt).withParams(
                new ParamsBuilder().fromNewsItem(item).setAbout(source.ordinal()).getParams()));
    }
    
    /**
     * Logs the raw result, then queues it with the mode string through the constructor that takes
     * a leading boolean and an Object array. pingAppList, pingRunningAppList and
     * pingCommercialTtEvent also use that constructor.
     */
    public static void pingToutiaoListData(String result, boolean isUpdate) {
        Logger2.d(TAG, String.format("pingToutiaoListData: %s", result));
        
        PingbackExecutor.getInstance().execute(new PvPingback(true,
                EventType.PBI_APP_TOUTIAO_LIST_DATA, new Object[]{result,
                (isUpdate ? "update" : "loadmore")}));
    }
    
    public static void pingAppInitOk() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_APP_INIT_OK));
    }

    /**
     * Reports user feedback; title and content are both URL-encoded as UTF-8 first.
     */
    public static void pingFeedBack(final String title, final String content) {
        String encodedTitle = StringUtils.urlEncode(title, "utf-8");
        String encodedContent = StringUtils.urlEncode(content, "utf-8");

        PingbackExecutor.getInstance().execute(
            new PvPingback(EventType.PBI_FEED_BACK, encodedTitle, encodedContent)
        );
    }

    /**
     * Reports the reason and detailed reason given for banning an item, followed by the item's
     * params.
     */
    public static void pingBanNews(final NewsItem item, final String reason,
                                   final String detailReason) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_BAN_NEWS, reason, detailReason).withParams(
                new ParamsBuilder().fromNewsItem(item).getParams()));
    }
    
    /**
     * Same on/off plus millisecond-timestamp shape as pingPushStateChange, used for the top
     * notification.
     */
    public static void pingTopNotifyState(boolean open) {
        String enable = open ? "on" : "off";
        String ts = String.valueOf(new Date().getTime());
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_TOP_NOTIFY_STATE, enable, ts));
    }

    /**
     * Both strings are URL-encoded as UTF-8 before they are queued.
     */
    public static void pingTopNotifyClick(final String situation, final String type) {
        String encodedSituation = StringUtils.urlEncode(situation, "utf-8");
        String encodedType = StringUtils.urlEncode(type, "utf-8");
        PingbackExecutor.getInstance().execute(
            new PvPingback(EventType.PBI_TOP_NOTIFY_CLICK, encodedSituation, encodedType)
        );
    }
    
    /**
     * Reports the given news id as the only value.
     */
    public static void pingActivated(String newsId) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_ACTIVITED, newsId));
    }
    
    
    /**
     * Sends the installed-app string as the single array element; pingRunningAppList does the same
     * for running apps.
     */
    public static void pingAppList(String apps) {
        PingbackExecutor.getInstance().execute(new PvPingback(true,
                EventType.PBI_APP_LIST, new Object[]{apps}));
    }
    
    
    public static void pingRunningAppList(String runningApps) {
        PingbackExecutor.getInstance().execute(new PvPingback(true,
                EventType.PBI_RUNNING_APP_LIST, new Object[]{runningApps}));
    }
    
    
    
    
    /**
     * Reports an ad event without a NewsItem. The values are the event ordinal, the click ordinal,
     * adId, source, errorPkg, a constant 1 and fromWhere. pingCommercialClick uses the same
     * layout, with item.mFrom in the fromWhere slot and ad_ext appended.
     */
    public static void pingCommercialEvent(CommercialEventType eventType, long adId,
            int source, ClickType clickType, String errorPkg, int fromWhere) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_COMMERCIAL_EVENT, eventType.ordinal(),
                clickType.ordinal(), adId, source, errorPkg, 1, fromWhere));
    }
    
    /**
     * Reports an ad event for a commercial item. item must be non-null because isCommercial is
     * called on it. A non-commercial item, or one without contentValues, sends nothing. All ad
     * fields are read from contentValues.
     */
    public static void pingCommercialClick(CommercialEventType eventType,
            ClickType clickType, NewsItem item) {
        if (!item.isCommercial() || item.contentValues == null) {
            return;
        }
        
        Integer adIdValue = item.contentValues.getAsInteger("ad_id");
        // A missing ad_id is sent as -1; pkg_name and ad_ext may come back null and are sent as
        // they are.
        long adId = adIdValue == null ? -1 : adIdValue;
        String errorPkg = item.contentValues.getAsString("pkg_name");
        String dangerVersion = item.contentValues.getAsString("ad_ext");
        // source is 1 for Commercial1, 2 for Commercial2, and 0 for Commercial0 or any other
        // article type.
        int source = 0;
        if(item.articleType == ItemType.Commercial0) {
            source = 0;
        }else if(item.articleType == ItemType.Commercial1) {
            source = 1;
        }else if(item.articleType == ItemType.Commercial2) {
            source = 2;
        }
        
        
        // Every event type other than Show_In_List is always reported; only the in-list show is
        // gated on the stored ping_state.
        boolean shouldPing = true;
        Integer pingState = item.contentValues.getAsInteger("ping_state");
        switch (eventType) {
        case Show_In_List:
            // the in-list show event is reported only once per item
            if (pingState == null || pingState < ShowInListPingState.Show_In_List_Pinged.ordinal()) {
                // ping_state is compared with the ordinal of Show_In_List_Pinged, which is 0. A
                // null state passes and is then set to 0. The next Show_In_List for the same item
                // sees 0 < 0 as false and is skipped.
                shouldPing = true;
                // The flag is written into the item's own contentValues. pingCommercialTtEvent
                // reads and writes the same key, so the two methods share this once-only gate.
                item.contentValues.put("ping_state", ShowInListPingState.Show_In_List_Pinged.ordinal());
                String show_url = item.contentValues.getAsString("ad_show_url");
                // Only the first in-list show sends the request to the item's ad_show_url. Later
                // shows skip both this request and the pingback.
                new BaseRequest(show_url).sendAsyncWithPolicy(1);
            }else {
                shouldPing = false;
            }
            break;

        default:
            break;
        }

        
        // The item's mFrom and ad_ext follow the constant 1, and the item's params are attached.
        if (shouldPing) {
            PingbackExecutor.getInstance().execute(
                    new PvPingback(EventType.PBI_COMMERCIAL_EVENT, eventType
                    .ordinal(), clickType.ordinal(), adId, source, errorPkg, 1, item.mFrom, dangerVersion)
                    .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
        }
    }
    
    /**
     * Second form of the ad report for the TT event. It has the same early return, ad_id default,
     * source mapping and once-only Show_In_List gate as pingCommercialClick, but sends no show-URL
     * request. Its values also carry the item's url, title, summary content and first three image
     * URLs.
     */
    public static void pingCommercialTtEvent(CommercialEventType eventType,
            ClickType clickType, NewsItem item) {
        if (!item.isCommercial() || item.contentValues == null) {
            return;
        }
        
        Integer adIdValue = item.contentValues.getAsInteger("ad_id");
        long adId = adIdValue == null ? -1 : adIdValue;
        String errorPkg = item.contentValues.getAsString("pkg_name");
        String dangerVersion = item.contentValues.getAsString("ad_ext");
        int source = 0;
        if(item.articleType == ItemType.Commercial0) {
            source = 0;
        }else if(item.articleType == ItemType.Commercial1) {
            source = 1;
        }else if(item.articleType == ItemType.Commercial2) {
            source = 2;
        }
        
        
        boolean shouldPing = true;
        Integer pingState = item.contentValues.getAsInteger("ping_state");
        switch (eventType) {
        case Show_In_List:
            // Shares the ping_state key with pingCommercialClick, so whichever method reports an
            // item's in-list show first suppresses the other's in-list show for that item.
            if (pingState == null || pingState < ShowInListPingState.Show_In_List_Pinged.ordinal()) {
                shouldPing = true;
                item.contentValues.put("ping_state", ShowInListPingState.Show_In_List_Pinged.ordinal());
            }else {
                shouldPing = false;
            }
            break;

        default:
            break;
        }

        
        if (shouldPing) {
            // item.imageUrls must hold at least three entries or the indexing throws. A null
            // summary is sent as null content.
            PingbackExecutor.getInstance().execute(
                    new PvPingback(true, EventType.PBI_COMMERCIAL_TT_EVENT, new Object[]{eventType
                    .ordinal(), clickType.ordinal(), adId, source, errorPkg, 1, item.mFrom, item.url,
                    item.title, item.summary == null ? null : item.summary.content, item.imageUrls[0], item.imageUrls[1], item.imageUrls[2], dangerVersion})
                    .withParams(new ParamsBuilder().fromNewsItem(item).getParams()));
        }
    }

    /**
     * Reports a night-mode switch with the caller's auto value.
     */
    public static void pingSwitchNightMode(int auto) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SWITCH_NIGHT_MODE, auto));
    }

    public static void pingSavePicture() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SAVE_PICTURE));
    }

    /**
     * Reports a tag click with the click type's ordinal, the tag and the item's params.
     */
    public static void pingClickTag(TagClickType type, String tag, NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_TAG, type.ordinal(), tag)
                .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    /**
     * Reports a tag-search page action with its ordinal and the tag; first_loaded is stored as the
     * source type.
     */
    public static void pingTagSearchPageAction(TagSearchPageAction type, String tag, boolean first_loaded) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_TAG_SEARCH_PAGE_ACTION, type.ordinal(), tag)
                .withParams(new ParamsBuilder().setSourceType(first_loaded).getParams()));
    }

    /**
     * Reports a more-content click with the MoreContentType ordinal (MoreJoke is 0, MoreGif is 1)
     * and the item's params.
     */
    public static void pingClickMoreGifOrJoke(MoreContentType type, NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_MORE_GIF_OR_JOKE, type.ordinal())
                .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    public static void pingClickLogo() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_LOGO));
    }

    /**
     * Reports the refresh tip's Show, Click or Dismiss as ordinal 0, 1 or 2.
     */
    public static void pingNewsRefreshTip(RefreshTipAction action) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_NEWS_REFRESH_TIP, action.ordinal()));
    }

    /**
     * Reports a login action as its LoginAction ordinal plus the channel string.
     */
    public static void pingLogAction(LoginAction action, String channel) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LOG_ACTION, action.ordinal(), channel));
    }

    /**
     * Reports reactivation. The value is the cloud-config reactivation interval read at call time,
     * not anything measured here.
     */
    public static void pingReactiveApp() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REACTIVE_APP, CloudConfig.getLongValue(CloudConfigKey.REACTIVIE_INTERVAL)));
    }

    /**
     * Like the click reports below it, sends no values, only the params built from the news item.
     */
    public static void pingClickRelativeNews(NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_RALATIVE_NEWS)
                .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    public static void pingClickCommentItem(NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_COMMENT_ITEM)
                .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    public static void pingClickShareAllBtn(NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_CLICK_SHARE_ALL_BTN)
        .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    public static void pingClickMoreBtn(NewsItem news) {
        PingbackExecutor.getInstance().execute(new PvPingback(EventType.PBI_CLICK_MORE_BTN)
                .withParams(new ParamsBuilder().fromNewsItem(news).getParams()));
    }

    // These three report nothing.
    public static void pingNoOpText(String str) {
    }

    public static void pingNoOpMessage(String str) {
    }

    public static void pingNoOpDetail(String str) {
    }

    /**
     * The umeng push service's device token, once registered.
     */
    public static void reportDeviceToken(String deviceToken) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_UMENG_PUSH_ID, deviceToken));
    }

    /**
     * A vendor push registration id: Flyme's while the Flyme channel is the active one, Xiaomi's
     * otherwise.
     */
    public static void reportPushId(String pushId) {
        // The stored PushChannel int from ItemStore is compared with a PushChannel constant's
        // ordinal, so it must have been saved as an ordinal for the event choice to hold. Any
        // other stored value selects the second event.
        boolean flyme = ItemStore.getInstance().getInt(ItemStore.ItemKey.PushChannel)
                == PushStatistics.PushChannel.Flyme.ordinal();
        PingbackExecutor.getInstance().execute(new PvPingback(
                flyme ? EventType.PBI_FLYME_PUSH_ID : EventType.PBI_XIAOMI_PUSH_ID, pushId));
    }

    /**
     * Reports the share result as 1 for success and 0 otherwise.
     */
    public static void pingShareResult(boolean success) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SHARE_RESULT, success ? 1 : 0));
    }

    /**
     * Reports timing of a news-list request from the static fields of ReportFlagsExt. Those fields
     * must be filled before this call, since it reads whatever they hold at that moment. success
     * becomes 1 or 0, and this form includes parseTime.
     */
    public static void pingRequestNewsList() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REQUEST_NEWS_LIST, 
                ReportFlagsExt.type,
                ReportFlagsExt.startTime,
                ReportFlagsExt.endTime,
                ReportFlagsExt.connectTime,
                ReportFlagsExt.parseTime,
                ReportFlagsExt.responseTime,
                ReportFlagsExt.success ? 1 : 0
        ));
    }

    /**
     * Content-request counterpart reading ReportFlags. It has no parse time, so it sends one value
     * fewer than the list report.
     */
    public static void pingRequestNewsContent() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REQUEST_NEWS_CONTENT,
                ReportFlags.type,
                ReportFlags.startTime,
                ReportFlags.endTime,
                ReportFlags.connectTime,
                ReportFlags.responseTime,
                ReportFlags.success ? 1 : 0
        ));
    }

    /**
     * Sends a constant 0 first, then position, state and the text resource id;
     * pingPushDialogAction uses the same layout.
     */
    public static void pingShortcutDialogAction(int position, int state, int textResId) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SHORTCUT_DIALOG_ACTION, 0, position, state, textResId
        ));
    }

    public static void pingPushDialogAction(int position, int state, int textResId) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_PUSH_DIALOG_ACTION, 0, position, state, textResId
        ));
    }

    /**
     * Show events for the shortcut and push dialogs carry no values.
     */
    public static void pingShortcutDialogShow() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SHORTCUT_DIALOG_SHOW
        ));
    }

    public static void pingPushDialogShow() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_PUSH_DIALOG_SHOW
        ));
    }

    /**
     * Passes the sensor data string through as given; the gyroscope and scroll-position reports
     * below do the same.
     */
    public static void pingLightsenData(String context) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LIGHTSEN_DATA, context
        ));
    }

    public static void pingGyrosenData(String context) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_GYROSEN_DATA, context
        ));
    }

    public static void pingScrollPosition(String context) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SCROLL_POSITION, context
        ));
    }

    /**
     * Registration and login steps report caller-supplied ints unchanged.
     */
    public static void pingRegisterInputPhone(int state) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REGISTER_INPUT_PHONE, state
        ));
    }

    public static void pingRegisterGetSms(int getError, int unfocused) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REGISTER_GET_SMS, getError, unfocused
        ));
    }

    public static void pingRegisterAction(int name, int psw) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_REGISTER_ACTION, name, psw
        ));
    }

    public static void pingLoginAction(int account, int psw) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LOGIN_ACTION, account, psw
        ));
    }

    public static void pingEnterIncomePage(String level, String point) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_ENTER_INCOME_PAGE, level, point
        ));
    }

    /**
     * Reports the gold type, info string and amount, in that order.
     */
    public static void pingGetGold(String type, String info, int gold) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_GET_GOLD, type, info, gold
        ));
    }

    public static void pingBigRedPacketShow() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_BIG_RED_PACKET_SHOW
        ));
    }

    public static void pingBottomTabClicked(String tag) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_BOTTOM_TAB_CLICKED, tag
        ));
    }
    
    public static void pingLoginYkAction(int state) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LOGIN_YK_ACTION, state
        ));
    }
    
    public static void pingShareAction(int shareType) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SHARE_ACTION, shareType
        ));
    }
    
    public static void pingProfileClickAction(int action_id) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_PROFILE_CLICK_ACTION, action_id
        ));
    }
    
    public static void pingSearchDau() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SEARCH_DAU
        ));
    }
    
    public static void pingSearchActivation() {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SEARCH_ACTIVATION
        ));
    }

    /**
     * Phone number and type are sent as given, without URL encoding.
     */
    public static void pingSmsLoginAction(String phoneNumber, String type) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SMS_LOGIN_ACTION, phoneNumber, type
        ));
    }

    /**
     * Like pingSmsLoginAction, sends the phone number unencoded, followed by position and action.
     */
    public static void pingSmsLoginGuide(String phoneNumber, String position, String action) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SMS_LOGIN_GUIDE, phoneNumber, position, action
        ));
    }

    public static void pingListReadTask(String title) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_LIST_READ_TASK, title
        ));
    }

    public static void pingDetailReadTask(String title, String time) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_DETAIL_READ_TASK, title, time
        ));
    }

    public static void pingWifiList(String wifiInfo) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_WIFI_LIST, wifiInfo
        ));
    }

    /**
     * SMS send errors carry an int type and a text detail; pingSmsLoginErr uses the same layout.
     */
    public static void pingSmsSendErr(int err_type, String err_detail) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SMS_SEND_ERR, err_type, err_detail
        ));
    }

    public static void pingSmsLoginErr(int err_type, String err_detail) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_SMS_LOGIN_ERR, err_type, err_detail
        ));
    }

    public static void pingYkServerLoginErr(String err_msg) {
        PingbackExecutor.getInstance().execute(new PvPingback(
                EventType.PBI_YK_SERVER_LOGIN_ERR, err_msg
        ));
    }

    /**
     * Both commercial report methods send these as ordinals, so constant order is part of the
     * reported format. Unknown is 0 and Show_In_List is 2, and inserting a constant shifts every
     * later code.
     */
    public enum CommercialEventType {
        Unknown, 
        Get, 
        Show_In_List, 
        Hide_In_List, 
        Click_Download, 
        Click_Cancel, 
        Auto_Install, 
        Click_Install, 
        Click_Launch, 
        NotShow_Already_Installed, 
        Click_Page, 
        Click_Phone,
        Click_Skip,
        Click_Screen_ad,
        Show_In_Screen
    }

    /**
     * Sent by ordinal in every ad report; NotClick is 0.
     */
    public enum ClickType {
        NotClick, ClickItem, ClickActionButton, ClickNotificationActionButton
    }
    
    /**
     * Only Show_In_List_Pinged is used here; its ordinal, 0, is the value written to ping_state.
     */
    public enum ShowInListPingState {
        Show_In_List_Pinged, Hide_In_List_Pinged
    }
    
    /**
     * Used only to choose the share code string; its ordinal is never sent.
     */
    public enum ShareChannel {
        Pengyouquan, Weixin, Weibo, QZONE, QQ, Unknown
    }

    // to indicate which activity the app enters the news list.
    public enum ActivityType {
        Unkown, 
        Detail_Activity, 
        Profile_Activity,
        Start_Activity,
        CategroyEdit_Activity
    }
    
    /**
     * Sent by ordinal in pingPushMessage, so e_Receive is 0 and e_ClickCancel is 7; order must
     * stay fixed.
     */
    public enum PushEventType {
        e_Receive, e_Show, e_Click, e_NoData, e_InValidChannel, e_UserOff, 
        e_PushSrcConfig, e_ClickCancel
    }

    /**
     * Sent by ordinal in pingClickTag: DetailPage is 0, DetailTagArea is 1.
     */
    public enum TagClickType {
        DetailPage, DetailTagArea
    }

    /**
     * Sent by ordinal in pingTagSearchPageAction: ClickChannel is 0, ClickNews is 1.
     */
    public enum TagSearchPageAction {
        ClickChannel, ClickNews
    }

    public enum MoreContentType {
        MoreJoke, MoreGif
    }

    public enum RefreshTipAction {
        Show, Click, Dismiss
    }

    /**
     * Sent by ordinal in pingLogAction, from ClickLogin as 0 to ClickLogout as 6.
     */
    public enum LoginAction {
        ClickLogin, ClickLoginQQ, ClickLoginWeixin, ClickLoginWeibo, 
        ClickLoginPhone, LoginResult, ClickLogout
    }
}
