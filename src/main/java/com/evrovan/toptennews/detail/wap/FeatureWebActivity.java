/*
 * Web detail page for a news item handed over through the application's pending-share slot. launch
 * adds tracking parameters to the URL and starts the page. onCreate reads the pending item and
 * finishes at once if there is none; otherwise it wires the "more" button to an action dialog that
 * is passed this activity. The StateCallback methods below handle reporting, favorites and share
 * results. Time on the page is counted from onCreate and logged in onPause only for loaded items.
 */
package com.evrovan.toptennews.detail.wap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.StateCallback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.TimedNewsEntry;
import com.evrovan.toptennews.base.ui.dialog.ActionDialog;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.timing.DisplayInfo;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.toutiaobase.log.LogRequest;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.Date;

public class FeatureWebActivity extends NormalWebActivity implements StateCallback {
    /**
     * The url must already carry a query string, since every added parameter starts with '&'.
     * Example: totalShowTime 2500 gives mc=2.50. ma lists -1, scroll times, -1, -1, the two
     * display ratios, then the screen width and height.
     */
    public static void launch(Context context, String url, int newstype, long totalShowTime) {
        int scrollTimes = AppConfig.getInstance().getInt(AppConfig.ConfigKey.Conf_List_Scroll_Times);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        float ratioWidth = DisplayInfo.getRatioWidth();
        float ratioHeight = DisplayInfo.getRatioHeight();
        String mc = "&mc=" + String.format("%.2f", totalShowTime / (float)1000);
        String cv = "&ma=" + -1 + ","
                + scrollTimes + "," + -1 + "," + -1 + "," + ratioWidth + "," + ratioHeight
                + "," + screenWidth + "," + screenHeight;
        String newUrl = url + "&ml=" + -1 + mc + cv;

        Intent intent = new Intent(context, FeatureWebActivity.class);
        intent.putExtra(EXTRA_URL, newUrl);
        // Read back in onCreate as an index into DetailType.values(), so it must be a valid
        // ordinal.
        intent.putExtra("news_type", newstype);
        context.startActivity(intent);

        // overridePendingTransition exists only on Activity, so other contexts start the page
        // without the slide.
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }

    /**
     * Set in onCreate only when an item was found.
     */
    long startTime;
    private DetailActivity.DetailType newsType;
    private NewsItem newsEntry;
    private SharePlatformOperation sharePlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsEntry = SeNewsApplication.takePendingShare();

        if (newsEntry == null) {
            // Leaves sharePlatform null, which is why the later lifecycle methods check it.
            finishWithAnimation();
        } else {
            // A missing extra gives 0, the first DetailType; an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            newsType = DetailActivity.DetailType.values()[getIntent().getIntExtra("news_type", 0)];
            // The inherited right button is hidden and the "more" button takes its place.
            rightButton.setVisibility(View.GONE);
            StateImageButton btnShare = (StateImageButton)findViewById(R.id.more);
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog dialog = new ActionDialog(FeatureWebActivity.this, FeatureWebActivity.this);

                    // For banned items (feed flag "ban") the dialog hides the report and favorite entries.
                    if (newsEntry.flagged) {
                        dialog.setReportItemVisibility(View.GONE);
                        dialog.setFavoriteItemVisibility(View.GONE);
                    }
                    dialog.setDetailItem(newsEntry);
                    dialog.show();
                }
            });

            startTime = new Date().getTime();
            if (isLoggable()) {
                LogRequest.recordDetailEnter();
            }
            sharePlatform = SharePlatformOperation.create(this);
        }
    }

    /**
     * Child id for a TimedNewsEntry; 0 for any other item or none.
     */
    public long getDetailId() {
        if (newsEntry != null && newsEntry instanceof TimedNewsEntry) {
            return ((TimedNewsEntry)newsEntry).getChildId();
        }  else {
            return 0;
        }
    }

    /**
     * Returns the entry's root id, or 0 for other items.
     */
    public long getDetailType() {
        if (newsEntry != null && newsEntry instanceof TimedNewsEntry) {
            return ((TimedNewsEntry)newsEntry).getRootId();
        }  else {
            return 0;
        }
    }

    /**
     * startTime is not reset on resume, so every pause reports time since onCreate. The stay time
     * goes in milliseconds and the activity time in whole seconds; for example, 12345 ms becomes
     * 12.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isLoggable()) {
            LogRequest.recordStayPage(getDetailType(), getDetailId(),
                    new Date().getTime() - startTime);
            LogRequest.recordActivity(LogRequest.TrackedActivity.DetailActivity,
                    (int)((new Date().getTime() - startTime) / 1000));
            LogRequest.recordArticleView(getDetailId(), getDetailType(), startTime);
        }
    }

    /**
     * False when there is no item or the item is not marked loaded, which skips both enter and
     * pause logging.
     */
    boolean isLoggable() {
        return newsEntry != null && newsEntry.loaded;
    }

    @Override
    protected boolean isSlidable() {
        return true;
    }

    @Override
    public void setTitle2(String title) {

    }

    /**
     * Pushes the current text size into the page; for example, size 18 yields
     * javascript:YKSendMessage('fontsize', "[18]"). It then reapplies skin tags across the whole
     * window tree.
     */
    @Override
    public void onStatusBarChanged() {
        webView.loadUrl(String.format("javascript:YKSendMessage('fontsize', \"[%d]\")", SkinBinder.getTextSize()));
        View topView = getWindow().getDecorView().getRootView();
        SkinBinder.applyTagStringTree(topView);
    }

    /**
     * The item is put back into the pending-share slot so the report page can read it. newsEntry
     * is assumed non-null, since the dialog exists only when an item was found.
     */
    @Override
    public void onShow() {
        Intent intent = new Intent(this, JuBaoActivity.class);
        intent.putExtra(JuBaoActivity.EXTRA_URL, newsEntry.url);
        SeNewsApplication.setPendingShare(newsEntry);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    @Override
    public void onHide() {

    }

    /**
     * true adds the item to favorites and also loads it asynchronously into the tab content; false
     * removes it. With no item, only the failure toast shows.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (newsEntry == null) {
            ToastCustom.makeText(this, R.string.fav_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        if (expanded) {
            ToastCustom.makeText(this, R.string.fav_add_suc, Toast.LENGTH_SHORT).show();
            ApiConfig.getInstance().addFavorite(newsEntry);
            AsyncDbOps.loadNewsAsync(SeNewsApplication.getTabContent(), newsEntry);
        } else {
            ToastCustom.makeText(this, R.string.cancel_already, Toast.LENGTH_SHORT).show();
            ApiConfig.getInstance().removeFavorite(newsEntry);
        }
    }

    @Override
    public void onItemChanged(NewsItem item, int category) {

    }

    /**
     * Forwards only when the page's own item has a URL; the check uses newsEntry, not the item
     * passed in.
     */
    @Override
    public void onItemRangeChanged(NewsItem item, int itemCount, int category) {
        if (!TextUtils.isEmpty(newsEntry.url)) {
            sharePlatform.onItemRangeChanged(item, itemCount, category);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sharePlatform is null when onCreate finished early for lack of an item.
        if (sharePlatform != null) {
            sharePlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guard as onActivityResult, because onDestroy still runs after an early finish.
        if (sharePlatform != null) {
            sharePlatform.release();
        }
    }
}
