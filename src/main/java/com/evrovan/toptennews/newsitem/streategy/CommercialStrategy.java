/*
 * Renders a commercial list entry from a fixed layout with one image and a title, without a view
 * holder. createView inflates the layout, applies skin tags once and sets the row click listener;
 * bindView then looks both views up by id on every bind and fills them from the item.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class CommercialStrategy implements ItemStrategy {
    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view=  LayoutInflater.from(activity).inflate(R.layout.tt_detail_commercial_item_layout, null);
        SkinBinder.applyTagStringTree(view);
        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        return view;
    }

    @Override
    public void bindView(View root, int position, NewsItem item,Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        SimpleDraweeView commercialImage = (SimpleDraweeView) root.findViewById(R.id.commercial_image);
        // Only the first image URL is shown, so imageUrls must have at least one entry.
        commercialImage.setImageURI(Uri.parse(item.imageUrls[0]));
        TextView commercialTitle = (TextView) root.findViewById(R.id.commercial_title);
        commercialTitle.setText(item.title);
    }
}
