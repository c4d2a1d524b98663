/*
 * Turns a list row into a "top" row by wrapping it in a FrameLayout. The holder's footer is moved
 * out of the row to the top edge of the frame, and an empty ImageView is placed at the top left
 * and set as the holder's iconView. Callers must use the returned view. It is the wrapper only
 * when the holder has a footer, and otherwise the unchanged row.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class ListItemTopLayout extends FrameLayout {

	public ListItemTopLayout(Context context) {
		super(context);
	}

	public View applyTopBadge(ListItemLayout layout) {
		Object object = layout.getTag(R.id.view_holder);
		// Rows without an ItemViewHolder are returned untouched.
		if (object == null || !(object instanceof ItemViewHolder)) {
			return layout;
		}

		ItemViewHolder itemViewHolder = (ItemViewHolder) object;

		if (itemViewHolder.footerView != null) {
			// The footer is taken out of the row before it is added to the frame, because a view
			// can have only one parent.
			layout.removeView(itemViewHolder.footerView);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(layoutParams);

			FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(layout, contentParams);

			// The footer is pinned to the top of the frame with split height, so it overlaps the
			// row's top edge as a separator above it.
			android.widget.FrameLayout.LayoutParams splitParams = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getContext()
	                .getResources().getDimensionPixelSize(R.dimen.news_list_item_split_height));
			splitParams.gravity = Gravity.TOP | Gravity.LEFT;
			addView(itemViewHolder.footerView, splitParams);
			ImageView topNews = new ImageView(getContext());
			android.widget.FrameLayout.LayoutParams showTopParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			showTopParams.gravity = Gravity.TOP | Gravity.LEFT;
			showTopParams.leftMargin = getContext().getResources()
	                .getDimensionPixelSize(R.dimen.news_list_item_padding_left);
			addView(topNews, showTopParams);

			// The holder's iconView now points to the new top-left image, and the holder is tagged
			// on the wrapper so later binding can fill that image.
			itemViewHolder.iconView = topNews;
			setTag(R.id.view_holder, itemViewHolder);
			setTag(R.id.news_list_item_is_top, true);

			return this;
		}

		return layout;
	}
}
