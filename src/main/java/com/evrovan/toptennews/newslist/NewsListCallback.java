/*
 * Routes clicks on news-list rows to the matching detail screen and records each click. Each row's
 * root view carries a Boolean marker tag and its NewsItem, so findItemParent and findItemInfo can
 * climb from any clicked child back to the item. itemClickListener then picks one open or handle
 * method from the item's class or articleType, and that method usually marks the title read and
 * starts an activity on the held Activity. Afterwards the listener flags the item topped, deletes
 * its url through AsyncDbOps and reports the click. The PageType given at construction changes
 * several branches, and two static fields throttle repeated joke-picture view pings across all
 * instances.
 */
package com.evrovan.toptennews.newslist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.callback.ItemActionListener;
import com.evrovan.toptennews.base.callback.ListCallback;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.ArticleInfo;
import com.evrovan.toptennews.base.model.identified.CommercialItem;
import com.evrovan.toptennews.base.model.identified.LinkItem;
import com.evrovan.toptennews.base.model.identified.IdentifiedBeautyItem;
import com.evrovan.toptennews.base.model.identified.VideoFeedItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.ui.dialog.HateDialog;
import com.evrovan.toptennews.base.ui.popupwindow.HatePopup;
import com.evrovan.toptennews.base.ui.view.StateTextView;
import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;
import com.evrovan.toptennews.city.view.SelectCityActivity;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.DetailNavigator;
import com.evrovan.toptennews.detail.NewsCategoryContentActivity;
import com.evrovan.toptennews.detail.beauty.BeautyDetailActivity;
import com.evrovan.toptennews.detail.joke.JokePicsActivity;
import com.evrovan.toptennews.detail.pickcollection.PicturesActivity;
import com.evrovan.toptennews.detail.pickcollection.ToutiaoPictureActivity;
import com.evrovan.toptennews.detail.specialtopic.TopicActivity;
import com.evrovan.toptennews.detail.video.VideoDetailActivity;
import com.evrovan.toptennews.detail.video.VideoPlayableActivity;
import com.evrovan.toptennews.detail.wap.FeatureWebActivity;
import com.evrovan.toptennews.detail.web.ReportingResultCallback;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.detail.web.WebLauncher;
import com.evrovan.toptennews.event.ActivityTypeHolder;
import com.evrovan.toptennews.event.UpdatePosEvent;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newscontent.toutiao.ToutiaoAdEventRequest;
import com.evrovan.toptennews.net.toutiaobase.log.LogRequest;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.streategy.JokeOnePicFrameLayout;
import com.evrovan.toptennews.newsitem.streategy.JokeRcmdItemStrategy;
import com.evrovan.toptennews.report.ReportDispatcher;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.timing.DisplayInfo;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

public class NewsListCallback implements ClickProvider {

    /**
     * Shared by every instance, so a joke picture reopened from another list or activity still
     * falls inside the same ping throttle window.
     */
    private static String lastJokeUrl;
    private static long lastJokeTime;

    private String categoryName;
    private Activity activity;
    private PageType listType;

    /**
     * On an approve toggle, recovers the row's item from the ApproveView and updates it through
     * setApproved. Only ArticleItem rows are changed. On the e_type_fav list it also posts an
     * ActivityTypeHolder event so that subscribers can refresh.
     */
    private ApproveView.ApproveState approveListener = new ApproveView.ApproveState() {
        @Override
        public void onApproveChanged(ApproveView approveView, boolean on, int position) {
            NewsItem newsInfo = NewsListCallback.findItemInfo(approveView);
            if (newsInfo != null && newsInfo instanceof ArticleItem) {
                NewsListCallback.setApproved(on, (ArticleItem) newsInfo);
                if (NewsListCallback.this.listType == PageType.e_type_fav) {
                    ActivityTypeHolder encode = new ActivityTypeHolder(PageType.e_type_fav);
                    EventBus.getDefault().post(encode);
                }
            }
        }
    };
    /**
     * Central click dispatcher shared by every row; any child view of a tagged row may be the
     * clicked view.
     */
    private View.OnClickListener itemClickListener = new ClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Read before any early return so that openFeatureWeb receives the gap since the
            // previous click.
            long delta = DisplayInfo.elapsedSinceLastClick();
            // 在稍后阅读页面，点击条目删除后不作反应
            if (listType == PageType.e_type_fav) {
                // Searches the whole window from the root view, so a visible delete icon anywhere
                // on the page puts the list into delete mode and suppresses opening.
                View imageView = v.getRootView().findViewById(R.id.del_news_image);
                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            // A click from a view outside any tagged row yields null; the method returns without
            // opening or reporting anything.
            NewsItem newsInfo = findItemInfo(v);
            if (newsInfo == null) {
                assert false;
                return;
            }

            // The ban and share buttons sit inside the row, and their clicks reach this listener
            // too; when either helper consumes the click, nothing is opened and none of the read,
            // database or report steps below run.
            if (handleBan(newsInfo, v) || handleShare(newsInfo, v)) {
                return;
            }

            // Captured before dispatch so the offline ping below can skip update-position rows.
            DisplayType displayType = newsInfo.displayType;
            // LinkItem is checked before articleType, so a LinkItem always opens the picture
            // viewer whatever its articleType says.
            if (LinkItem.class.isInstance(newsInfo)) {
                openToutiaoPictures(v, (LinkItem) newsInfo);
            } else {
                switch (newsInfo.articleType) {
                    case Joke:
                    case Gif:
                        openJokePics(v, (ArticleItem) newsInfo);
                        break;
                    case JokeInToutiao:
                    case GifInToutiao:
                        handleJokeClick(v, newsInfo);
                        break;
                    case Beauty:
                        openBeautyDetail(v, (BeautyItem) newsInfo, true);
                        break;
                    case BeautyInToutiao:
                        openBeautyDetail(v, (BeautyItem) newsInfo, false);
                        break;
                    case PicCollection:
                    case PicCollectionInToutiao:
                        openPictures(v, (BeautyItem) newsInfo);
                        break;
                    case Video:
                    case VideoInToutiao:
                        openVideo(v, (MediaInfo) newsInfo);
                        break;
                    case UpdatePos:
                        handleUpdatePos(v, newsInfo);
                        break;
                    case SpecialTopic:
                        openTopic(v, newsInfo);
                        break;
                    case TTVideo:
                        openTTVideo(v, (VideoFeedItem) newsInfo);
                        break;
                    case Commercial0:
                    case Commercial1:
                    case Commercial2:
                        openFeatureWeb(v, newsInfo, delta);
                        break;
                    default:
                        openWebDetail(v, newsInfo);
                        break;
                }
            }
            // Offline entry pings are sent for every opened item except the update-position row,
            // which only triggers a refresh.
            if (listType == PageType.e_type_offline &&
                    displayType != DisplayType.DISPLAY_TYPE_UPDATE_POS) {
                PbiReporter.pingAppOfflineEnterPage(newsInfo);
            }
            // These steps run after every dispatched open, including update-position and "view
            // more" clicks. An empty or null url skips only the database delete.
            newsInfo.topped = true;
            String url = newsInfo.url;
            if (!TextUtils.isEmpty(url)) {
                AsyncDbOps.deleteCategoryAsync(url);
            }
            ReportDispatcher.getDispatcher().reportClick(activity, newsInfo);
        }
    };
    /**
     * The clicked view must carry an Integer under news_list_item_position; that index is removed
     * from the ApiConfig singleton's collection.
     */
    private View.OnClickListener positionClickListener = new ClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Integer pos = (Integer) v.getTag(R.id.news_list_item_position);
            ApiConfig.getInstance().removeCollectionAt(pos);
        }
    };
    /**
     * Opens the city picker for a result with request code 2; the result is delivered to the
     * hosting activity, not to this class.
     */
    private View.OnClickListener cityClickListener = new ClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent(activity, SelectCityActivity.class);
            activity.startActivityForResult(intent, 2);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    };

    /**
     * Climbs from v through its parents until a view has a Boolean under
     * news_list_item_parent_view, the marker every row root carries. Returns v itself when v is
     * the row root, and null if the loop walks off a null parent.
     */
    public static View findItemParent(View v) {
        View parent = v;
        while (parent != null) {
            Object tag = parent.getTag(R.id.news_list_item_parent_view);
            if (tag != null && tag instanceof Boolean) {
                break;
            } else {
                parent = (View) parent.getParent();
            }
        }
        return parent;
    }

    /**
     * Reads the NewsItem stored on the row root under news_list_item_tag_info, or returns null
     * when no tagged ancestor is found.
     */
    public static NewsItem findItemInfo(View v) {
        View parent = findItemParent(v);
        return parent == null ? null :
                (NewsItem) parent.getTag(R.id.news_list_item_tag_info);
    }

    /**
     * Finds the title StateTextView for the clicked item and sets it read; the search strategy
     * depends on the item's display type because joke layouts nest their titles differently.
     */
    public static void markAsRead(View v, NewsItem news) {
        if (news == null) {
            return;
        }
        switch (news.getDisplayType()) {
            case DISPLAY_TYPE_RECOMMENDED_JOKE:
                // Recommended-joke groups show one visible child at a time. Only the first visible
                // child's title is marked, and the loop stops there even if that child has no
                // StateTextView title.
                for (int i = 0; (v instanceof ViewGroup) && i < ((ViewGroup) v).getChildCount(); i++) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    if (child != null && child.getVisibility() == View.VISIBLE) {
                        child = child.findViewById(R.id.news_title);
                        if (child != null && child instanceof StateTextView) {
                            ((StateTextView) child).setRead(true);
                        }
                        break;
                    }
                }
                break;
            case DISPLAY_TYPE_JOKE:
            case DISPLAY_TYPE_GIF:
                TextView textView = null;
                boolean found = false;
                View parent = v;
                // Climbs from v upward, calling findViewById on each ancestor, until some subtree
                // holds a StateTextView titled news_title. For a picture view inside a joke row,
                // the first ancestor whose subtree contains the title wins.
                while (!found) {
                    textView = (TextView) parent.findViewById(R.id.news_title);
                    if (textView != null && textView instanceof StateTextView) {
                        ((StateTextView) textView).setRead(true);
                        found = true;
                        break;
                    }
                    parent = (View) parent.getParent();
                    if (parent == null) break;
                }
                if (found) {
                    ((StateTextView) textView).setRead(true);
                }
                break;
            default:
                // Other rows have one title under the row root, so the search starts at the
                // marker-tagged ancestor rather than at the clicked view.
                ViewGroup parentViewGroup = (ViewGroup) findItemParent(v);
                if (parentViewGroup != null) {
                    View child = parentViewGroup.findViewById(R.id.news_title);
                    if (child != null && child instanceof StateTextView) {
                        ((StateTextView) child).setRead(true);
                    }
                }
                break;
        }
    }

    /**
     * activity is used for every launch and dialog; listType selects the ban callback, offline
     * URLs, start-source codes and the delete-mode check.
     */
    public NewsListCallback(Activity activity, PageType listType) {
        this.activity = activity;
        this.listType = listType;
    }

    /**
     * Consumes the click only when the clicked view is news_ban_btn, it lies inside a row, and the
     * item is flagged. Otherwise it returns false so that normal opening proceeds.
     */
    private boolean handleBan(NewsItem info, View v) {
        boolean handled = false;
        if (v.getId() == R.id.news_ban_btn) {
            View parent = findItemParent(v);
            if (parent != null && info.flagged) {
                String tabContent = SeNewsApplication.getTabContent();
                ListCallback listener;
                // Web detail pages get a reporting callback; lists get an ItemReadHandler bound to
                // the row.
                if (listType == PageType.e_type_webview) {
                    listener = new ReportingResultCallback(parent, tabContent, info);
                } else {
                    listener = new ItemReadHandler(parent, tabContent);
                }
                // Items without tag reasons get the anchored HatePopup shown over the decor view;
                // items with reasons get a HateDialog listing them.
                if (info.tagList == null || info.tagList.isEmpty()) {
                    new HatePopup(activity).setListener(listener).setAnchorView(v)
                            .showAtAnchor(activity.getWindow().getDecorView().getRootView());
                } else {
                    HateDialog dlg = new HateDialog(activity).setHateReasons(info.tagList).setHateListener(listener).setAnchor(v);
                    dlg.show();
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Returns true for any extra_share click inside a row, even when the activity is not an
     * ItemActionListener and nothing is notified, so a share tap never opens the article.
     */
    private boolean handleShare(NewsItem info, View v) {
        boolean handled = false;
        if (v.getId() == R.id.extra_share && findItemParent(v) != null) {
            if (activity != null && activity instanceof ItemActionListener) {
                ((ItemActionListener) activity).onItemChanged(info, 3);
            }
            handled = true;

        }
        return handled;
    }

    /**
     * Each getter returns one of the fields built at construction, so all rows share the same
     * listener instances.
     */
    @Override
    public View.OnClickListener getLikeClickListener() {
        return itemClickListener;
    }

    @Override
    public View.OnClickListener getCommentClickListener() {
        return cityClickListener;
    }

    @Override
    public View.OnClickListener getShareClickListener() {
        return positionClickListener;
    }

    @Override
    public ApproveView.ApproveState getApproveState() {
        return approveListener;
    }

    /**
     * Opens a generic article in the web detail screen, filling a WebLauncher from the item and
     * adjusting it for the hosting activity and list type.
     */
    private void openWebDetail(View v, NewsItem info) {
        markAsRead(v, info);
        String url = info.url;
        String subject = info.title;
        String source = info.publisher;
        // A null or empty url falls back to a fixed portal address so the launcher always receives
        // a URL.
        if (url == null || url.isEmpty()) {
            url = "http://www.newsportal.example";
        }
        WebLauncher builder = new WebLauncher()
                .setItem(info)
                .setUrl(url)
                .setTitle(source)
                .setSubject(subject)
                .setWapUrl(info.sourceName)
                .setSourceId(info.sourceId)
                .setTopic(info.topic)
                .setListType(listType);
        // When the click comes from inside a WebActivity, the start-source code follows that
        // activity's own start type. For example, FromPush becomes AboutFromPush, and any other
        // type becomes FromAbout. The page's original URL is passed on as the referrer.
        if (activity != null && activity instanceof WebActivity) {
            if (((WebActivity) activity).getStartType() == IntroLauncher.StartSource.FromPush) {
                builder.setWebSt(IntroLauncher.StartSource.AboutFromPush.ordinal());
            } else if (((WebActivity) activity).getStartType() == IntroLauncher.StartSource.FromTopPush) {
                builder.setWebSt(IntroLauncher.StartSource.AboutFromTopPush.ordinal());
            } else {
                builder.setWebSt(IntroLauncher.StartSource.FromAbout.ordinal());
            }
            builder.setRefer(((WebActivity) activity).getOriginalUrl());
        } else {
            if (listType == PageType.e_type_special_topic) {
                builder.setWebSt(IntroLauncher.StartSource.NewsFromTopic.ordinal());
            }
        }

        // CommercialItem rows open as the TT detail type with their root and child ids and comment
        // count, and a headline click is logged with the same ids.
        if (CommercialItem.class.isInstance(info)) {
            builder.setGroupId(((CommercialItem) info).rootId)
                    .setItemId(((CommercialItem) info).childId)
                    .setCmtCount(((CommercialItem) info).commentCount)
                    .setNewsType(DetailActivity.DetailType.TT);
            LogRequest.recordHeadlineClick(((CommercialItem) info).childId,
                    ((CommercialItem) info).rootId);
        }

        // Offline lists render from a bundled HTML page whose fragment carries the skin and font
        // size. In night mode with text size 2, for example, the fragment becomes
        // "#?mode=night&fontsize=2".
        if (listType == PageType.e_type_offline) {
            String offlineUrl = "file:///android_asset/local_pages/offline_page/index.html";
            if (SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE) {
                offlineUrl += "#?mode=night&fontsize=";
            } else {
                offlineUrl += "#?fontsize=";
            }
            offlineUrl += SkinBinder.getTextSize();
            builder.setWapUrl(offlineUrl);
        } else {
            builder.setWapUrl(info.sourceName);
        }

        // publishTime is in seconds, so it is scaled to milliseconds. A publish time of March 7 at
        // 09:05 in the local zone formats as "3-7 09:05", because Calendar months are zero-based
        // and get + 1.
        if (listType == PageType.e_type_offline && info.summary != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(info.publishTime * 1000L));
            String time = String.format("%d-%d %02d:%02d", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            builder.setContent(info.summary.content)
                    .setTime(time)
                    .setSource(info.publisher);
        } else {
            // Online lists and offline items without a summary show the relative elapsed text
            // instead of an absolute time.
            builder.setSource(info.publisher);
            builder.setTime(info.getElapsedText());
        }

        // All web launches go through launchWebBuilder so that the category label rule is applied
        // in one place.
        launchWebBuilder(builder);
    }

    /**
     * Handles the recommended-joke and GIF rows. The "view more" button opens a category list, and
     * any other part of the row opens the joke in the web detail screen.
     */
    private void handleJokeClick(View v, NewsItem info) {
        if (v.getId() == R.id.view_more_joke) {
            String target = null;
            PbiReporter.MoreContentType type = null;
            // Only tag 5 (GIF) and tag 4 map to a category. Any other tag leaves target empty, so
            // no screen opens, yet the ping below is still sent with a null type.
            if (info.tag == 5) {
                target = "GIF";
                type = PbiReporter.MoreContentType.MoreGif;
            } else if (info.tag == 4) {
                target = "笑话";
                type = PbiReporter.MoreContentType.MoreJoke;
            }
            if (!TextUtils.isEmpty(target)) {
                Intent intent = new Intent(activity, NewsCategoryContentActivity.class);
                intent.putExtra("category", target);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            PbiReporter.pingClickMoreGifOrJoke(type, info);
        } else {
            markAsRead(v, info);
            String url = info.url;
            String subject = info.title;
            String source = info.publisher;
            if (url == null || url.isEmpty()) {
                url = "http://www.newsportal.example";
            }
            // setUla(true) and the fixed label are always set here. launchWebBuilder replaces that
            // label only on a category-content list with a non-empty categoryName.
            WebLauncher builder = new WebLauncher()
                    .setItem(info)
                    .setContentType(info.displayType)
                    .setUrl(url)
                    .setTitle(source)
                    .setSubject(subject)
                    .setWapUrl(info.sourceName)
                    .setSourceId(info.sourceId)
                    .setUla(true)
                    .setTopic(info.topic)
                    .setListType(listType)
                    .setLabel("推荐")
                    .setSource(info.publisher);

            // Always uses the absolute "M-D HH:mm" time, unlike openWebDetail's online branch,
            // which uses elapsed text.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(info.publishTime * 1000L));
            String time = String.format("%d-%d %02d:%02d", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            builder.setTime(time);

            launchWebBuilder(builder);

            // The row can carry a MoreStateListener under joke_rcmd_more_state_listener. It is
            // told which url was opened, after the launch call.
            JokeRcmdItemStrategy.MoreStateListener listener = (JokeRcmdItemStrategy.MoreStateListener) v.getTag(R.id.joke_rcmd_more_state_listener);
            if (listener != null) {
                listener.setCurrentUrl(info.url);
            }
        }
    }

    /**
     * Clicks on a single joke picture open the full-screen picture viewer; clicks elsewhere in the
     * row open the joke in the web detail screen.
     */
    private void openJokePics(View v, ArticleItem info) {
        markAsRead(v, info);
        if (v instanceof JokeOnePicFrameLayout) {
            // info.url must be non-null here because equals is called on it. A new url always
            // pings. The same url pings again only when more than 20000 ms have passed since the
            // last ping: clicks at 0 s, 15 s and 25 s produce pings at 0 s and 25 s.
            long now = System.currentTimeMillis();
            boolean shouldPing = false;
            if (!info.url.equals(lastJokeUrl)) {
                shouldPing = true;
                lastJokeUrl = info.url;
                lastJokeTime = now;
            } else if (now > lastJokeTime + 20000L) {
                shouldPing = true;
            }
            if (shouldPing) {
                lastJokeTime = now;
                PbiReporter.pingArticleView(info,
                        info.articleType == NewsItem.ItemType.Joke ?
                                NewsItem.ItemType.JokePic : NewsItem.ItemType.GifPic,
                        DisplayInfo.getLastX(), DisplayInfo.getLastY());
            }

            // The picture's position inside the joke becomes the viewer's starting index.
            int imgIdx = ((JokeOnePicFrameLayout) v).getIndex();
            Intent intent = new Intent(activity, JokePicsActivity.class);
            // Both arrays are sized from getItemCount and filled in iteration order, so urls[i]
            // and types[i] describe the same image.
            String[] urls = new String[info.getItemCount()];
            int[] types = new int[info.getItemCount()];
            int idx = 0;
            for (ArticleItem.ArticleImage image : info) {
                urls[idx] = image.getAlt();
                types[idx] = image.getType().getValue();
                idx++;
            }
            // The item is parked on the application before startActivity so that the viewer can
            // share it without passing it through the Intent.
            SeNewsApplication.setPendingShare(info);
            intent.putExtra("idx", imgIdx);
            intent.putExtra("urls", urls);
            intent.putExtra("types", types);
            intent.putExtra("list_type", listType);
            intent.putExtra("url", info.url);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            // The publisher names the page title. A null or empty publisher is replaced by a fixed
            // label.
            String subject = info.publisher;
            if (subject == null || TextUtils.isEmpty(subject)) {
                subject = "段子详情";
            }
            WebLauncher builder = new WebLauncher()
                    .setItem(info)
                    .setContentType(info.displayType)
                    .setUrl(info.url)
                    .setTitle(subject)
                    .setSubject(info.title)
                    .setWapUrl(info.sourceName)
                    .setSourceId(info.sourceId)
                    .setTopic(info.topic)
                    .setListType(listType)
                    .setSource(info.publisher);

            // ArticleInfo items open as the TT detail type with their ids and comment count, the
            // same fields openWebDetail sets for CommercialItem.
            if (info instanceof ArticleInfo) {
                ArticleInfo toutiaoItem = (ArticleInfo) info;
                builder.setNewsType(DetailActivity.DetailType.TT)
                        .setGroupId(toutiaoItem.rootId)
                        .setItemId(toutiaoItem.childId)
                        .setCmtCount(toutiaoItem.commentCount);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(info.publishTime * 1000L));
            String time = String.format("%d-%d %02d:%02d", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            builder.setTime(time);
            // A click on the comment area asks the detail screen to open at the comments.
            if (v.getId() == R.id.comment_area) {
                builder.setJtc(true);
            }

            launchWebBuilder(builder);
        }
    }

    /**
     * Opens the beauty gallery. isMedia is true for Beauty rows and false for BeautyInToutiao
     * rows, and it decides both the opening animation and which view's screen bounds are sent.
     */
    private void openBeautyDetail(View v, BeautyItem info, boolean isMedia) {
        markAsRead(v, info);
        int imgIdx = 0;
        if (isMedia) {
            // The starting image index comes from the clicked view's tag. Without that tag, the
            // row's img0 is used as the animation source only if it is a SimpleDraweeView, and the
            // index stays 0.
            if (v.getTag(R.id.tag_image_idx) != null) {
                imgIdx = (Integer) v.getTag(R.id.tag_image_idx);
            } else {
                View parent = NewsListCallback.findItemParent(v);
                if (parent != null) {
                    v = parent.findViewById(R.id.img0);
                    if (v != null && v instanceof SimpleDraweeView) {
                        imgIdx = 0;
                    } else {
                        v = null;
                    }
                } else {
                    v = null;
                }
            }
        } else {
            // Non-media rows send no source bounds, so the gallery gets no location extras.
            v = null;
        }
        Intent intent = new Intent(activity, BeautyDetailActivity.class);
        SeNewsApplication.setPendingShare(info);
        intent.putExtra("url", info.url);
        intent.putExtra("selectIdx", imgIdx);
        intent.putExtra("subject", info.title);
        intent.putExtra("sourceID", info.sourceId);
        intent.putExtra("list_type", listType);
        intent.putExtra("animate", isMedia);
        if (info instanceof IdentifiedBeautyItem) {
            IdentifiedBeautyItem itemInfo = (IdentifiedBeautyItem) info;
            intent.putExtra("news_type", DetailActivity.DetailType.TT.ordinal());
            intent.putExtra("group_id", itemInfo.getRootId());
            intent.putExtra("item_id", itemInfo.getChildId());
            intent.putExtra("cmt_count", itemInfo.commentCount);
        }
        // Two parallel arrays, URLs and captions, are built from the same image list, so index i
        // in both refers to the same entry.
        String[] images_url = new String[info.images.size()];
        int idx = 0;
        for (BeautyItem.ImageEntry se : info.images) {
            images_url[idx] = se.imageUrl;
            idx++;
        }
        String[] images_content = new String[info.images.size()];
        idx = 0;
        for (BeautyItem.ImageEntry se : info.images) {
            images_content[idx] = se.content;
            idx++;
        }
        intent.putExtra("images_url", images_url);
        intent.putExtra("images_content", images_content);

        // The clicked view's screen position and size let BeautyDetailActivity animate from the
        // thumbnail.
        if (v != null) {
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            BeautyDetailActivity.putLocationExtras(intent, loc[0], loc[1], v.getWidth(), v.getHeight());
        }
        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing gallery when it is already on top instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Media opens turn off the window transition, because the gallery animates from the passed
        // bounds itself; other opens slide in.
        if (isMedia) {
            activity.overridePendingTransition(0, 0);
        } else {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void openPictures(View v, BeautyItem info) {
        markAsRead(v, info);
        int imgIdx = 0;
        if (v.getTag(R.id.tag_image_idx) != null) {
            imgIdx = (Integer) v.getTag(R.id.tag_image_idx);
        }
        // An empty refer means startPicturesActivity leaves out the web_st extra.
        startPicturesActivity(activity, info, imgIdx, listType, "");
    }

    /**
     * Public so that other screens can open a picture collection with their own referrer. A
     * non-empty refer also marks the start source as FromAbout.
     */
    public static void startPicturesActivity(Activity activity, BeautyItem info,
                                             int imgIdx, PageType listType, String refer) {
        Intent intent = new Intent(activity, PicturesActivity.class);
        SeNewsApplication.setPendingShare(info);
        intent.putExtra("url", info.url);
        intent.putExtra("selectIdx", imgIdx);
        intent.putExtra("subject", info.title);
        intent.putExtra("sourceID", info.sourceId);
        intent.putExtra("list_type", listType);
        intent.putExtra("news_bucket", info.topic);
        intent.putExtra("refer", refer);
        if (!TextUtils.isEmpty(refer)) {
            intent.putExtra("web_st", IntroLauncher.StartSource.FromAbout.ordinal());
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Opens the TT picture viewer for link items, passing the item's ids and TT type, and logs a
     * headline click after the launch.
     */
    private void openToutiaoPictures(View v, LinkItem info) {
        markAsRead(v, info);
        SeNewsApplication.setPendingShare(info);
        int imgIdx = 0;
        if (v.getTag(R.id.tag_image_idx) != null) {
            imgIdx = (Integer) v.getTag(R.id.tag_image_idx);
        }
        Intent intent = new Intent(activity, ToutiaoPictureActivity.class);
        intent.putExtra("url", info.url);
        intent.putExtra("selectIdx", imgIdx);
        intent.putExtra("subject", info.title);
        intent.putExtra("sourceID", info.sourceId);
        intent.putExtra("list_type", listType);
        intent.putExtra("item_id", info.childId);
        intent.putExtra("group_id", info.rootId);
        intent.putExtra("news_type", DetailActivity.DetailType.TT.ordinal());
        intent.putExtra("news_bucket", info.topic);
        // cmt_count is added only when positive, so a zero or negative count leaves the extra
        // absent.
        if (info.commentCount > 0L) {
            intent.putExtra("cmt_count", info.commentCount);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        LogRequest.recordHeadlineClick(info.childId, info.rootId);
    }

    /**
     * Static and driven only by the view's activity, so callers can use it without an instance. A
     * view with no resolvable activity does nothing.
     */
    public static void openVideo(View v, MediaInfo info) {
        Activity activity = ScreenUtils.getActivityFromView(v);
        if (activity != null) {
            // Already inside VideoDetailActivity, the video is shown in place instead of starting
            // another screen.
            if (activity instanceof VideoDetailActivity) {
                ((VideoDetailActivity) activity).showVideo(info, true);
            } else {
                // Titles are marked read only when the host is a VideoPlayableActivity.
                if (activity instanceof VideoPlayableActivity) {
                    markAsRead(v, info);
                }
                DetailNavigator.openVideo(activity, info);
            }
        }
    }

    /**
     * Posts an UpdatePosEvent for a subscriber to refresh the list. v and info are not used.
     */
    private void handleUpdatePos(View v, NewsItem info) {
        UpdatePosEvent encode = new UpdatePosEvent();
        EventBus.getDefault().post(encode);
        PbiReporter.pingNewsRefreshAction(false, 5);
    }

    /**
     * The count changes only when the approved state actually changes, so a repeated call cannot
     * count twice. For example, with isCommentable false and a count of 4, approving sets the
     * count to 5, and approving again leaves it at 5. The approve or unapprove ping is sent on
     * every call.
     */
    public static void setApproved(boolean approved, ArticleItem info) {
        if (info != null) {
            if (approved != info.isCommentable()) {
                info.setCommentable(approved);
                if (approved) {
                    info.setApprovedCnt(info.getApprovedCnt() + 1);
                } else {
                    info.setApprovedCnt(info.getApprovedCnt() - 1);
                }
            }
            if (approved) {
                PbiReporter.pingAppApproved(info);
            } else {
                PbiReporter.pingAppUnapproved(info);
            }
        }
    }

    /**
     * Always opens the topic as UserStart with the e_type_main list type, whatever this callback's
     * own listType is.
     */
    private void openTopic(View v, NewsItem info) {
        new TopicActivity.IntentBuilder().setUrl(info.url).setStartType(IntroLauncher.StartSource.UserStart.ordinal())
                .setListType(PageType.e_type_main).start(v.getContext());
    }


    /**
     * Reuses an open VideoDetailActivity; otherwise DetailNavigator starts the video detail
     * screen.
     */
    private void openTTVideoInActivity(Activity activity, VideoFeedItem videoItem) {
        if (activity instanceof VideoDetailActivity) {
            // already on the video detail page
            ((VideoDetailActivity) activity).showToutiaoVideo(videoItem, true);
        } else {
            DetailNavigator.openToutiaoVideo(activity, videoItem);
        }
    }

    /**
     * Resolves the activity from the view so that the open works from any host; only
     * VideoPlayableActivity hosts mark the title read.
     */
    private void openTTVideo(View view, VideoFeedItem videoItem) {
        Activity activity = ScreenUtils.getActivityFromView(view);
        if (activity != null) {
            if (activity instanceof VideoPlayableActivity) {
                markAsRead(view, videoItem);
            }
            openTTVideoInActivity(activity, videoItem);
        }
    }

    /**
     * Opens a commercial page and then reports the click through one of two paths chosen by
     * info.loaded.
     */
    private void openFeatureWeb(View view, NewsItem info, long delta) {
        SeNewsApplication.setPendingShare(info);
        NewsListCallback.markAsRead(view, info);
        // info.loaded selects the TT detail type, and otherwise YK. delta, the time since the
        // previous click, is passed to the page.
        FeatureWebActivity.launch(activity, info.url, info.loaded ? DetailActivity.DetailType.TT.ordinal() : DetailActivity.DetailType.YK.ordinal(), delta);

        // Sets inited on the row's ItemViewHolder, when one is stored on the row root under
        // view_holder.
        View parent = NewsListCallback.findItemParent(view);
        if (parent != null) {
            ItemViewHolder viewHolder = (ItemViewHolder) parent.getTag(R.id.view_holder);
            if (viewHolder != null) {
                viewHolder.inited = true;
            }
        }
        // Loaded items log a headline click, ping a commercial event and send an ad event carrying
        // the ad_id from contentValues.
        if (info.loaded) {
            // Any exception here, such as a failed cast to CommercialItem, is caught and dropped.
            // The page has already been launched above, so the click itself still goes through.
            try {
                LogRequest.recordHeadlineClick(((CommercialItem) info).childId, ((CommercialItem) info).rootId);
                PbiReporter.pingCommercialTtEvent(PbiReporter.CommercialEventType.Click_Page, PbiReporter.ClickType.ClickItem, info);
                long adid = info.contentValues.getAsInteger("ad_id");
                new ToutiaoAdEventRequest.Builder()
                        .setIds(((CommercialItem) info).getRootId(), ((CommercialItem) info).getChildId())
                        .setAdId(adid)
                        .build().sendAsyncAuto();
            } catch (Exception e) {
            }
        } else {
            // Other commercial items ping the click and request the ad_show_url from contentValues
            // in the background.
            PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Click_Page, PbiReporter.ClickType.ClickItem, info);
            BaseRequest request = new BaseRequest(info.contentValues.getAsString("ad_show_url"));
            request.sendAsyncAutoWithPolicy(1);
        }
    }

    /**
     * Final step of every web launch: on a category-content list with a non-empty categoryName,
     * that name becomes the label, replacing any label set earlier.
     */
    private void launchWebBuilder(WebLauncher builder) {
        if (listType == PageType.e_type_category_content && !TextUtils.isEmpty(categoryName)) {
            builder.setLabel(categoryName);
        }
        builder.launch(activity);
    }
}
