/*
 * Shows a list of related news items inside a layout that must contain a news_container child and
 * a relative_label_text view. addNewsList builds one row per item through the ItemStrategy that
 * StrategyManager returns, restyles the row's holder for this list and appends it to the
 * container. The displayType from setType, together with a cloud switch, decides whether rows are
 * forced into the no-picture style. applyFontSizes later refreshes the title size of rows already
 * added, and removeAllViews clears only the container.
 */
package com.evrovan.toptennews.relativenews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.view.SizeTextView;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.FontType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.streategy.ItemStrategy;
import com.evrovan.toptennews.newsitem.streategy.StrategyManager;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.stats.PbiReporter;

import java.util.List;

public class RelativeNewsLayout extends LinearLayout {
    public RelativeNewsLayout(Context context) {
        super(context);

    }

    public RelativeNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set through setType before rows are added; 0 together with the RelativeNewNoPic
     * cloud switch forces the no-picture style and hides the info bar.
     */
    private int displayType;

    public void setType(int displayType){
        this.displayType = displayType;
    }

    public void addNewsList(List<NewsItem> newsItems, final NewsListCallback callback) {
        if (null != newsItems) {
            int i = 0;
            for (final NewsItem item : newsItems) {
                // The last flag is true only on the final pass: with 3 items, i reaches 2, which
                // equals size - 1, on the third item, and that row's divider is then hidden.
                addNewsItem(item, callback, i >= newsItems.size() - 1);
                i++;
            }
        }
    }

    /**
     * Walks only the direct children of news_container and asks each SizeTextView title to re-read
     * its font size; rows without an ItemViewHolder tag are skipped.
     */
    public void applyFontSizes() {
        LinearLayout layout = findViewById(R.id.news_container);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); ++i) {
                View view = layout.getChildAt(i);
                if (view != null) {
                    Object tag = view.getTag(R.id.view_holder);
                    if (tag instanceof ItemViewHolder) {
                        ItemViewHolder holder = (ItemViewHolder) tag;
                        if (holder.titleText instanceof SizeTextView) {
                            ((SizeTextView)holder.titleText).getAndSizeFontSize();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the item is null or news_container is absent; a view with no
     * ItemViewHolder tag is created but never added.
     */
    private void addNewsItem(final NewsItem newsItem, final NewsListCallback callback, boolean last) {
        if (null != newsItem) {
            LinearLayout layout = findViewById(R.id.news_container);
            if (null != layout) {
                final boolean removePic = CloudConfig.getBooleanValue(CloudConfigKey.RelativeNewNoPic);


                // With the switch off the item's own display type is used; with it on, a
                // displayType of 0 maps every item to DISPLAY_TYPE_NOPIC and any other value keeps
                // the item's type.
                ItemStrategy strategy = !removePic ?
                        StrategyManager.getInstance().getStrategy(newsItem.displayType, WrapperType.wrapper_none) :
                        StrategyManager.getInstance().getStrategy(displayType ==  0 ? DisplayType.DISPLAY_TYPE_NOPIC: newsItem.displayType, WrapperType.wrapper_none);
                // The context is cast to Activity, so this layout must be inflated with an
                // Activity context.
                View view = strategy.createView((Activity)getContext(), newsItem, WrapperType.wrapper_none, null);
                Object tag = view.getTag(R.id.view_holder);

                if (tag instanceof ItemViewHolder) {
                    ItemViewHolder holder = (ItemViewHolder) tag;
                    // The ban view is hidden during setup and switched to INVISIBLE only after the
                    // row and its divider are in place.
                    holder.setBanVisibility(GONE);
                    if(removePic && displayType ==  0){
                        holder.setInfoBarVisible(false);
                    }

                    view.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.skin_light_comment_list_item_bg));
                    SkinBinder.setSkinTags(view, "DRAW_COMMENT_LIST_ITEM_BK");

                    if (holder.titleText != null) {
                        holder.titleText.setTextColor(getResources().getColorStateList(
                                R.color.skin_light_relative_news_list_title_text_color));
                        if (holder.titleText instanceof SizeTextView) {
                            ((SizeTextView) holder.titleText)
                                    .setFontType(FontType.FONT_RELATIVE_NEWSLIST_TITLE);
                        }
                        SkinBinder.setSkinTags(holder.titleText, "COLOR_RELATIVE_NEWSLIST_TITLE");
                        SkinBinder.setSkinTags(holder.titleText, "FONT_RELATIVE_NEWSLIST_TITLE");
                    }

                    // Bound after the background, colour and skin tags are set; position 0 is
                    // passed for every row.
                    strategy.bindView(view, 0, newsItem, null, true, WrapperType.wrapper_none,
                            null, null, null);
                    view.setTag(R.id.news_list_item_tag_info, newsItem);
                    // The throttled callback reports the click first, then hands the row view to
                    // the callback's like-click listener, so the callback must not be null.
                    view.setOnClickListener(new ClickListener() {
                        @Override
                        public void onThrottledClick(View view) {
                            PbiReporter.pingClickRelativeNews(newsItem);
                            callback.getLikeClickListener().onClick(view);
                        }
                    });
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // 设置这个tag，表示这个view在首页新闻列表中是父view，区别于有些item是在itemLayout中的
                    view.setTag(R.id.news_list_item_parent_view, true);
                    layout.addView(view, params);
                    // The last row's divider is made invisible but keeps its space; other rows get
                    // a divider inset by comment_list_item_padding on both sides, which needs its
                    // layout params to be MarginLayoutParams.
                    View dividerView = holder.footerView;
                    if (null != dividerView) {
                        if (last) {
                            dividerView.setVisibility(INVISIBLE);
                        } else {
                            MarginLayoutParams dividerParams = (MarginLayoutParams) dividerView
                                    .getLayoutParams();
                            dividerParams.leftMargin = getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.comment_list_item_padding);
                            dividerParams.rightMargin = getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.comment_list_item_padding);
                        }
                    }
                    holder.setBanVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Requires a relative_label_text view inside this layout.
     */
    public void setRelatvieNewsText(String relaticString){
        TextView textView = findViewById(R.id.relative_label_text);
        textView.setText(relaticString);
    }

    /**
     * Overrides the LinearLayout method to clear only the rows in news_container, leaving the
     * label and the container itself in place.
     */
    @Override
    public void removeAllViews() {
        LinearLayout layout = findViewById(R.id.news_container);
        if (null != layout) {
            layout.removeAllViews();
        }
    }
}
