/*
 * Hosts one commercial NewsItem as a list-style view inside a detail page, building it through the
 * same strategy objects the news list uses. bindCommercialInfo picks an ItemStrategy from the
 * item's displayType and wrapper type, creates and binds the view, tags it and adds it as a child.
 * The created view is kept in adView, and onDetachedFromWindow reads that view's tags back to
 * recycle its ItemViewHolder. The host Context must be an Activity.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.streategy.ItemStrategy;
import com.evrovan.toptennews.newsitem.streategy.StrategyManager;
import com.evrovan.toptennews.newsitem.wrapper.ItemWrapperFactory;
import com.evrovan.toptennews.newslist.NewsListCallback;

public class DetailCommercialContainer extends FrameLayout {
    /**
     * The view most recently created by bindCommercialInfo. onDetachedFromWindow recycles only
     * this one, so a second successful bind adds another child and replaces this reference.
     */
    private View adView;
    private NewsItem commercialInfo;

    public DetailCommercialContainer(Context context) {
        super(context);
    }

    public DetailCommercialContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailCommercialContainer(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsItem getCommercialInfo() {
        return commercialInfo;
    }

    public void bindCommercialInfo(NewsItem commercialInfo) {
        // A null or non-commercial item returns before anything changes, so the container keeps
        // its current children and visibility.
        if (commercialInfo == null || !commercialInfo.isCommercial()) {
            return;
        }

        WrapperType type = ItemWrapperFactory.wrapperFor(commercialInfo);
        ItemStrategy itemStrategy = StrategyManager.getInstance()
                .getStrategy(commercialInfo.displayType, type);
        // Without a matching strategy nothing is stored or added, and getCommercialInfo keeps
        // returning the previous value.
        if (itemStrategy != null) {
            this.commercialInfo = commercialInfo;
            // Both casts of getContext() throw ClassCastException unless the container was
            // inflated with an Activity context.
            NewsListCallback newsListCallback = new NewsListCallback((Activity) getContext(), PageType.e_type_webview);
            adView = itemStrategy.createView((Activity) getContext(), commercialInfo, type, newsListCallback);
            // These tags carry the current skin mode, font, wrapper type and item on the view. The
            // item tag is the one onDetachedFromWindow later passes to recycle.
            adView.setTag(R.id.use_skin, SkinBinder.getMode());
            adView.setTag(R.id.use_font, SkinBinder.getFont());
            adView.setTag(R.id.news_list_item_wrapper_type, type);
            adView.setTag(R.id.news_list_item_tag_info, commercialInfo);
            // Binds as if the view were at position 0 of the current channel's list, with the same
            // callback object that was given to createView.
            itemStrategy.bindView(
                    adView,
                    0,
                    commercialInfo,
                    CategoryManager2.getInstance().getCurrentChannel(), true,
                    type, newsListCallback, null, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setTag(R.id.news_list_item_parent_view, true);
            Object object = adView.getTag(R.id.view_holder);
            if (object instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) object;
                // The holder's footer is hidden because a standalone view in the detail page has
                // no next row to separate from.
                if(itemViewHolder.footerView != null) {
                    itemViewHolder.footerView.setVisibility(View.GONE);
                }
            }
            addView(adView, layoutParams);

            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling happens only when both the holder tag and the item tag have the expected
        // types. Any other combination is skipped silently.
        if (adView != null) {
            Object object = adView.getTag(R.id.view_holder);
            if (object != null && object instanceof ItemViewHolder) {
                Object info = adView.getTag(R.id.news_list_item_tag_info);
                if (info != null && info instanceof NewsItem) {
                    ((ItemViewHolder) object).recycle((NewsItem) info);
                }
            }
        }
    }
}
