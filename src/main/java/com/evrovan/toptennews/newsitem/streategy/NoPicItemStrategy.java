/*
 * Creates text-only news rows: the base class attaches a NoPicHolder, and this class records the
 * content wrapper so the holder can adjust spacing when the info bar is shown or hidden. Data
 * binding is left to BaseItemStrategy, since bindView is not overridden here.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class NoPicItemStrategy extends BaseItemStrategy {

    public static class NoPicHolder extends ItemViewHolder {
        ViewGroup contentWrapper;

        @Override
        public void setInfoBarVisible(boolean visible) {
            super.setInfoBarVisible(visible);

            // contentWrapper is null until createView fills it, and then only the base behaviour
            // runs.
            if (contentWrapper != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)contentWrapper.getLayoutParams();
                if (lp != null) {
                    // The bottom margin uses the bottom-padding dimension while the info bar is
                    // visible and the top-padding dimension when it is hidden; without layout
                    // params nothing changes.
                    lp.bottomMargin = contentWrapper.getResources().getDimensionPixelSize(visible ?
                            R.dimen.news_list_item_padding_bottom : R.dimen.news_list_item_padding_top);
                    contentWrapper.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public ItemViewHolder createHolder() {
        return new NoPicHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_nopic, null);

        NoPicHolder holder = (NoPicHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.contentWrapper = (ViewGroup)view.findViewById(R.id.content_wrapper);

        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());

        return view;
    }

}
