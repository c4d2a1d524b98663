package com.evrovan.toptennews.detail;

import android.os.Bundle;
import android.view.WindowManager;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.utils.IntroLauncher;

import java.util.Date;

/**
 * Base of the article screens: holds what the launching intent says about the article (source id,
 * Toutiao group/item ids, detail type, start source), the read timing, and the sub-page depth that
 * back presses unwind before the screen closes. Subclasses either return a layout from
 * getContentLayout() or call setContentView themselves.
 */
public abstract class DetailActivity extends BaseActivity {

    /**
     * Where the article comes from. The ordinal travels as the "news_type" extra, so Default must
     * stay first (a missing extra reads as 0).
     */
    public enum DetailType {
        Default, TT, YK
    }

    /**
     * One tag under an article: the shown name, the bucket it came from and the url it opens.
     */
    public static class TagInfo {
        public String tagName;
        public String bucket;
        public String url;

        public TagInfo(String tagName, String bucket, String url) {
            this.tagName = tagName;
            this.bucket = bucket;
            this.url = url;
        }
    }

    protected String sourceId;
    protected long groupId;
    protected long itemId;
    protected DetailType newsType = DetailType.Default;
    protected String newsBucket;
    protected DisplayType displayType;
    protected SkinBinder.SkinMode skinMode;
    protected SkinBinder.FontSize skinStyle;
    protected String commentTopicId;
    /** Source name given by the intent or by the loaded content; wins over the item's source. */
    protected String sourceUrl;
    private IntroLauncher.StartSource startSource = IntroLauncher.StartSource.UserStart;

    /** When the article became visible; null while no visible period is being timed. */
    protected Date resumeTime;

    /** Number of sub pages (composer, comment panel) open over the article. */
    protected int subPageDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = new Date();
    }

    /**
     * BaseActivity inflates this layout when it is not 0; screens returning 0 set their own.
     */
    @Override
    protected int getLayoutResId() {
        return getContentLayout();
    }

    protected int getContentLayout() {
        return 0;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected boolean isSlidable() {
        return isSwipeBackEnabled();
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (subPageDepth > 0) {
            popSubPage();
        } else {
            onBackPressedCustom();
        }
    }

    /**
     * Back with no sub page open: closes the screen, sliding it out to the right.
     */
    public void onBackPressedCustom() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void popSubPage() {
        if (subPageDepth > 0) {
            subPageDepth--;
        }
    }

    /** Font size changes reach the screen here. */
    @Override
    public void onStatusBarChanged() {
        super.onStatusBarChanged();
        onDataRefresh();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        SkinBinder.applyWindowBackground(this);
    }

    public void onDataRefresh() {
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public long getNewsGroupId() {
        return groupId;
    }

    public long getNewsItemId() {
        return itemId;
    }

    /** Topic id of Toutiao comment paging: the article's group id. */
    public long getTid() {
        return groupId;
    }

    /** News id of Toutiao comment paging: the article's item id. */
    public long getNid() {
        return itemId;
    }

    public DetailType getDetailType() {
        return newsType;
    }

    public DetailType getNewsType() {
        return getDetailType();
    }

    public boolean isToutiaoType() {
        return getDetailType() == DetailType.TT;
    }

    public boolean isTTArticle() {
        return isToutiaoType();
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public String getCommentTopicId() {
        return commentTopicId;
    }

    public void setCommentTopicId(String commentTopicId) {
        this.commentTopicId = commentTopicId;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getCustomSource() {
        return sourceUrl;
    }

    public void setStartSource(IntroLauncher.StartSource startSource) {
        this.startSource = startSource;
    }

    public IntroLauncher.StartSource getStartType() {
        return startSource;
    }

    public IntroLauncher.StartSource getEnterSource() {
        return getStartType();
    }

    /** The start source as the "from" value of content requests. */
    public String getStartTypeName() {
        return IntroLauncher.getSourceName(getStartType());
    }

    public Date getResumeTime() {
        return resumeTime;
    }

    public void clearResumeTime() {
        resumeTime = null;
    }

    /**
     * The visible period has been reported; the next one starts at the next resume.
     */
    protected void onReadPaused() {
        clearResumeTime();
    }
}
