/*
 * Builds a list row whose holder adds a picture wrapper frame to the base holder. createView
 * inflates the layout, fills picWrapper and sets the row click listener; bindView runs the base
 * binding, then shows or hides the wrapper depending on whether the item's first image URL is
 * present.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class SpinTopStrategy extends BaseItemStrategy {

    /**
     * picWrapper is null if the layout has no pic_wrapper id, which bindView checks.
     */
    public static class SpinTopHolder extends ItemViewHolder {
        public FrameLayout picWrapper;
    }

    @Override
    public ItemViewHolder createHolder() {
        return new SpinTopHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_spintop, null);

        // The cast relies on createHolder returning a SpinTopHolder.
        SpinTopHolder holder = (SpinTopHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.picWrapper = (FrameLayout)view.findViewById(R.id.pic_wrapper);
        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        super.bindView(view, position, item, channel, showUrl, wrapperType, clickProvider, ds, callerContexts);

        // Needs imageUrls to have at least one entry. A null or empty first URL is treated the
        // same. The wrapper is hidden for such an item and shown again otherwise.
        boolean noImage = item.imageUrls[0] == null || TextUtils.equals(item.imageUrls[0], "");
        Object holder = view.getTag(R.id.view_holder);
        // The instanceof check also covers a view with no holder tag, in which case nothing
        // changes.
        if(holder instanceof SpinTopHolder){
           SpinTopHolder temp_hodler = (SpinTopHolder)holder;
            if(temp_hodler != null && temp_hodler.picWrapper != null){
                // Example: imageUrls holding only null, or only "", hides the frame; a first entry
                // with any text shows it.
                temp_hodler.picWrapper.setVisibility(noImage ? View.GONE : View.VISIBLE);
            }
        }
    }
}
