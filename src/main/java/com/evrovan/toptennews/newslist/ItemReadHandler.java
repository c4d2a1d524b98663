/*
 * Removes a list item once its callback delivers a list of strings. It reads the position,
 * NewsItem and view holder that were stored as tags on the row view, and posts video-type items on
 * the EventBus. When the row has an ItemViewHolder it collapses the row with an animation and
 * reports only after the collapse ends; otherwise it reports at once. Reporting removes the item
 * from ApiConfig and sends its url with the strings joined by semicolons.
 */
package com.evrovan.toptennews.newslist;

import android.view.View;
import android.view.animation.Animation;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ListCallback;
import com.evrovan.toptennews.common.ui.b.CollapseAnimator;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.event.PageInfoHolder;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.sender.RequestSender;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.stats.PbiReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import static com.evrovan.toptennews.base.model.article.NewsItem.ItemType.TTVideo;
import static com.evrovan.toptennews.base.model.article.NewsItem.ItemType.Video;
import static com.evrovan.toptennews.base.model.article.NewsItem.ItemType.VideoInToutiao;

/**
 * Each instance is bound to one row view and its category, and relies on the position tag that
 * NewsListAdapter.getView writes on every row.
 */
public class ItemReadHandler implements ListCallback {

    private View itemView;
    private String mCategory;

    public ItemReadHandler(View itemView, String category) {
        this.itemView = itemView;
        mCategory = category;
    }

    @Override
    public void onItemsLoaded(final List<String> items) {
        // Without this tag the callback does nothing at all, including the video event.
        final Integer position = (Integer) itemView.getTag(R.id.news_list_item_position);

        if (position != null) {
            Object holder = itemView.getTag(R.id.view_holder);
            final com.evrovan.toptennews.base.model.article.NewsItem articleInfo = (com.evrovan.toptennews.base.model.article.NewsItem) itemView.getTag(R.id.news_list_item_tag_info);
            // Only the three video item types post a PageInfoHolder carrying the tagged NewsItem,
            // and they post it before any removal or collapse starts.
            if (articleInfo.articleType == Video || articleInfo.articleType == VideoInToutiao || articleInfo.articleType == TTVideo) {
                PageInfoHolder pageContent = new PageInfoHolder();
                pageContent.pageInfo = articleInfo;
                EventBus.getDefault().post(pageContent);
            }
            if (holder != null && holder instanceof ItemViewHolder) {
                final ItemViewHolder tag = (ItemViewHolder) holder;
                tag.visibleFlag = true;
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        reportItem(position, mCategory, items);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                };
                // Removal and reporting wait for onAnimationEnd, so the entry stays in ApiConfig
                // while the row is still collapsing on screen.
                CollapseAnimator.collapse(itemView, listener);
            } else {
                reportItem(position, mCategory, items);
            }
        }
    }


    private void reportItem(int position, String category, List<String> items) {
        // A null result skips both the ping and the request.
        com.evrovan.toptennews.base.model.article.NewsItem reportedNewsItem = ApiConfig.getInstance().removeItemAt(position, category);
        if (reportedNewsItem != null) {
            // Joins the strings with semicolons, e.g. ["a", "b", "c"] becomes "a;b;c" and a single
            // item gets no separator; a null or empty list gives an empty string.
            String itemsStr = "";
            if (items != null) {
                boolean first = true;
                for (String item : items) {
                    if (!first) {
                        itemsStr += ";";
                    }

                    itemsStr += item;
                    first = false;
                }
            }

            PbiReporter.pingBanNews(reportedNewsItem, SeNewsApplication.getTabContent(), itemsStr);
            // Sends the removed item's url with the joined string and this handler's category
            // field, not the category parameter.
            RequestSender.sendRequest(reportedNewsItem.url, itemsStr, mCategory);
        }
    }
}
