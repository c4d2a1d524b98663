/*
 * Creates the three-picture row: inflates its layout, attaches the base holder and sets the row
 * click listener. Binding and the holder type come unchanged from BaseItemStrategy, since neither
 * is overridden here.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;

public class ThreePicStrategy extends BaseItemStrategy {
    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_threepic, null);
        attachHolder(view, item, wrapperType, clickProvider);
        view.setOnClickListener((clickProvider != null ? clickProvider.getLikeClickListener() : null));
        return view;
    }
}
