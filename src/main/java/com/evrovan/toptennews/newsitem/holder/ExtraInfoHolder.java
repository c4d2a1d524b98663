/*
 * Extends the base row holder with an optional second info bar, found by the id
 * news_extra_info_bar_second and filled by the same final helpers as the primary bar. The
 * ban-button and publish-time visibility setters are passed on to that second bar as well. After
 * the shared binding, bindItem shows the comment-count view or the elapsed-time view on the
 * primary bar, but not both.
 */
package com.evrovan.toptennews.newsitem.holder;

import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newsitem.ui.ItemViewCache;

public class ExtraInfoHolder extends ItemViewHolder {

    public ItemViewCache secondInfoBar;
    public View contentWrapper;

    @Override
    public void initViews(View convertView, NewsItem item, WrapperType type,
            ClickProvider clickProvider) {
        super.initViews(convertView, item, type, clickProvider);
        View view = convertView.findViewById(R.id.news_extra_info_bar_second);
        if (null != view) {
            secondInfoBar = new ItemViewCache();
            // secondInfoBar stays null when the inflated layout has no second bar, so every later
            // use below checks for null first.
            bindInfoBar(secondInfoBar, view, type, clickProvider);
        }
        contentWrapper = convertView.findViewById(R.id.content_wrapper);
    }

    @Override
    public void bindItem(NewsItem item, View convertView, WrapperType type) {
        super.bindItem(item, convertView, type);
        // bindInfoBarData returns at once for a null holder, so rows without a second bar are
        // bound without a separate check.
        bindInfoBarData(item, convertView, secondInfoBar, type);
        if (null != infoBar) {
            // Example: 12 comments shows the count and hides the elapsed time, while 3 comments
            // hides the count and shows the time. For commercial items the time view keeps the
            // VISIBLE state that bindInfoBarData has just set.
            if (item.commentCount >= 10) {
                infoBar.timeView.setVisibility(View.VISIBLE);
                infoBar.sourceView.setVisibility(View.GONE);
            } else {
                infoBar.timeView.setVisibility(View.GONE);
                if (!item.isCommercial()) {
                    infoBar.sourceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setBanVisibility(int visibility) {
        super.setBanVisibility(visibility);
        if (null != secondInfoBar && null != secondInfoBar.leftButton) {
            secondInfoBar.leftButton.setVisibility(visibility);
        }
    }

    @Override
    public void setPublishTimeVisibility(int visibility) {
        super.setPublishTimeVisibility(visibility);
        // On these bars sourceView is the view found as publish_time, so this hides or shows the
        // elapsed time on the second bar.
        if (null != secondInfoBar && null != secondInfoBar.sourceView) {
            secondInfoBar.sourceView.setVisibility(visibility);
        }
    }
}
