/*
 * Shows a picture collection as a horizontal strip of images with a count, loading images lazily
 * as they scroll into view. createView wires one PicScrollListener into the scroll view; each
 * bindView points it at the current row and BeautyItem, rebuilds one picture view per image, loads
 * the first four at once and scrolls back to the start. Later scrolling calls onScrollChanged,
 * which loads pictures that come into view. The tag_image_idx tag marks a picture whose load has
 * started.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.AspectWidthListener;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.detail.pickcollection.PicCollectionScrollView;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.utils.ScreenUtils;

public class PicCollectionStrategy extends BaseItemStrategy {

    /**
     * Holds the count label, the scroll view that reports scrolling, and the inner container the
     * picture views are added to.
     */
    class PicCollectionHolder extends ItemViewHolder {
        TextView countText;
        PicCollectionScrollView scrollView;
        LinearLayout scrollContainer;
    }

    @Override
    public ItemViewHolder createHolder() {
        return new PicCollectionHolder();
    }

    private void loadImage(SimpleDraweeView draweeView, final String url, final Context context) {
        // Images load through a Fresco controller with animations autoplayed; AspectWidthListener
        // gets the view and a height cap of 189dp converted to pixels.
        final float maxHeight = ScreenUtils.dp2pxFloat(context, 189.0F);

        AspectWidthListener displayPostProcessor = new AspectWidthListener(draweeView, maxHeight);
        com.facebook.imagepipeline.request.ImageRequest request =
                com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .build();

        draweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setControllerListener(displayPostProcessor)
                .build());
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_pic_collection, null);

        PicCollectionHolder holder = (PicCollectionHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.countText = (TextView) view.findViewById(R.id.count);
        holder.scrollContainer = (LinearLayout) view.findViewById(R.id.scrollview);
        holder.scrollView = (PicCollectionScrollView) view.findViewById(R.id.container);
        holder.scrollView.setScrollListener(new PicScrollListener());

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        super.bindView(view, position, item, channel, showUrl, wrapperType, clickProvider, ds, callerContexts);
        // Only BeautyItem rows may reach this strategy; any other NewsItem fails this cast.
        final BeautyItem beautyItem = (BeautyItem) item;

        final PicCollectionHolder holder = (PicCollectionHolder) view.getTag(R.id.view_holder);
        final Context context = view.getContext();
        // The label is the image count followed by 张, so 12 images give "12张".
        holder.countText.setText(String.format("%d张", beautyItem.images.size()));

        // The listener from createView stays with the scroll view across binds; only its row and
        // data are swapped so scroll events read the current item.
        PicScrollListener scrollListener = (PicScrollListener) holder.scrollView.getScrollListener();
        scrollListener.view = view;
        scrollListener.data = beautyItem;

        // Old picture views are dropped on every bind, taking their tags with them, so lazy
        // loading starts fresh for the new item.
        holder.scrollContainer.removeAllViews();
        final View.OnClickListener onClickListener = clickProvider == null ? null : clickProvider.getLikeClickListener();
        for (int i=0; i < beautyItem.images.size(); i++) {
            SimpleDraweeView pictureView = (SimpleDraweeView) LayoutInflater.from(view.getContext()).inflate(R.layout.simpledraweeeview_layout, null);
            pictureView.setOnClickListener(onClickListener);
            pictureView.setBackgroundColor(view.getResources().getColor(R.color.news_list_default_pic_background));
            // Each picture is the screen width less 30dp wide, with a 2dp gap to its right.
            float width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2pxFloat(context, 30.0F);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int)width, LinearLayout.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, (int)ScreenUtils.dp2pxFloat(context, 2.0F), 0);
            pictureView.setLayoutParams(p);

            holder.scrollContainer.addView(pictureView);

            // only the first pictures are loaded up front, the rest when scrolled into view
            if (i < 4) {
                // The tag is set before loading so the scroll listener skips pictures already
                // requested.
                pictureView.setTag(R.id.tag_image_idx, i);
                loadImage(pictureView, beautyItem.images.get(i).imageUrl, view.getContext());
            }
        }

        view.setOnClickListener(onClickListener);
        SkinBinder.applyTagStringTree(view);

        holder.scrollView.requestLayout();
        holder.scrollView.scrollTo(0, 0);
    }

    /**
     * bindView must set view and data before any scroll event, since onScrollChanged reads both.
     */
    public class PicScrollListener implements PicCollectionScrollView.ScrollListener {
        public View view;
        public BeautyItem data;

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            PicCollectionHolder holder = (PicCollectionHolder) view.getTag(R.id.view_holder);
            int xLeft = holder.scrollView.getScrollX();
            // The visible window runs from the current scroll offset to that offset plus the row's
            // width.
            int xRight = xLeft + view.getWidth();
            Logger2.d("@@@@", String.format("xleft:%d, xright:%d", xLeft, xRight));
            for (int i=0; i<holder.scrollContainer.getChildCount(); ++i) {
                SimpleDraweeView pictureView = (SimpleDraweeView) holder.scrollContainer.getChildAt(i);
                // A picture counts as visible when its left or right edge lies in the window.
                // Example: with xLeft 0 and a row 1080 wide, xRight is 1080; a child with left 996
                // is in range, one with left 1992 and right 2982 is not.
                boolean inRange = (pictureView.getLeft() >= xLeft && pictureView.getLeft() <= xRight) ||
                        (pictureView.getRight() >= xLeft && pictureView.getRight() <= xRight);
                // Tagged pictures, including the first four from bindView, are skipped, so each
                // image is requested once per bind.
                if (pictureView.getTag(R.id.tag_image_idx) == null && inRange) {
                    pictureView.setTag(R.id.tag_image_idx, i);
                    loadImage(pictureView, data.images.get(i).imageUrl, view.getContext());
                }
            }
        }
    }
}
