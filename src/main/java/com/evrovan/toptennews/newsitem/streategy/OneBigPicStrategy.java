/*
 * Builds the single large picture row on top of BaseItemStrategy, which attaches the holder from
 * createHolder and does the common binding. createView fills the extra BigPicHolder fields from
 * the inflated layout. bindView runs the base binding and then, for commercial items only, sets
 * the first picture's aspect ratio. For commercial items in the channel named "大图视频" it also
 * rewrites margins, shows the top title and its background, hides the state text and resizes the
 * divider.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.ui.view.SizeTextView;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class OneBigPicStrategy extends BaseItemStrategy {
    /**
     * Views the large picture layout has beyond the base holder; each is null if the layout lacks
     * that id, which is why bindView checks them before use.
     */
    public static class BigPicHolder extends ItemViewHolder {
        public LinearLayout wholeVideoArea;
        public SizeTextView topTitle;
        public LinearLayout extraInfoBar;
        public FrameLayout innerTitleBg;
        public View splitView;
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_onebigpic, null);
        // The cast relies on createHolder returning a BigPicHolder.
        final BigPicHolder holder = (BigPicHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.wholeVideoArea = (LinearLayout) view.findViewById(R.id.whole_video_arae);
        holder.extraInfoBar = (LinearLayout) view.findViewById(R.id.news_extra_info_bar);
        holder.topTitle = (SizeTextView) view.findViewById(R.id.top_title_text);
        holder.splitView = view.findViewById(R.id.newslist_item_split);
        holder.innerTitleBg = (FrameLayout)view.findViewById(R.id.inner_title_bg);

        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        return view;
    }


    @Override
    public ItemViewHolder createHolder() {
        return new BigPicHolder();
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        super.bindView(view, position, item, channel, showUrl, wrapperType, clickProvider, ds, callerContexts);
        // Non-commercial items stop after the base binding, so none of the adjustments below touch
        // them.
        if (item == null || (!item.isCommercial())) {
            return;
        }

        BigPicHolder holder = (BigPicHolder) view.getTag(R.id.view_holder);
        if(holder != null && holder.pictureViews[0] != null){
            // The item's aspectRatio is applied to the first picture, narrowed to float.
            holder.pictureViews[0].setAspectRatio((float) item.aspectRatio);
        }
        //大图视频的频道
       if(holder != null && channel != null && channel.getName() != null && (channel.getName().equals("大图视频") || "视频".equals("大图视频"))){
           // In this branch the whole video area gets full width with zero margins, and the info
           // bar gets the big_pic_ad margins: left and right share one dimension, top and bottom
           // have their own.
           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           layoutParams.setMargins(0,0,0,0);
           if(holder.wholeVideoArea != null){
               holder.wholeVideoArea.setLayoutParams(layoutParams);
           }
          LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           layoutParams1.setMargins(view.getContext().getResources().getDimensionPixelSize(R.dimen.big_pic_ad_margin_left_right),view.getContext().getResources().getDimensionPixelSize(R.dimen.big_pic_ad_margin_top),
                   view.getContext().getResources().getDimensionPixelSize(R.dimen.big_pic_ad_margin_left_right),view.getContext().getResources().getDimensionPixelSize(R.dimen.big_pic_ad_margin_bottom));
           if(holder.extraInfoBar != null){
               holder.extraInfoBar.setLayoutParams(layoutParams1);
           }
           if(holder.stateText != null){
               // The title is shown in topTitle instead, and the state text is hidden.
               holder.stateText.setVisibility(View.GONE);
           }
           if(holder.topTitle != null){
               holder.topTitle.setVisibility(View.VISIBLE);
               holder.topTitle.setText(item.title);
               // getAndSizeFontSize runs only when topTitle also implements FontConfigListener.
               if(holder.topTitle instanceof  FontConfigListener){
                   holder.topTitle.getAndSizeFontSize();
               }

           }
           if(holder.innerTitleBg != null){
               holder.innerTitleBg.setVisibility(View.VISIBLE);
           }
           if(holder.splitView != null){
               // The divider keeps full width and takes the big_pic_divider_margin dimension as
               // its height.
               android.widget.LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,view.getContext().getResources().getDimensionPixelSize(R.dimen.big_pic_divider_margin));
               holder.splitView.setLayoutParams(parmas);
           }
           if(view != null){
               // Padding is cleared; nothing in this method puts back the params or padding set
               // here when the row is bound to another item.
               view.setPadding(0,0,0,0);
           }
       }
    }
}
