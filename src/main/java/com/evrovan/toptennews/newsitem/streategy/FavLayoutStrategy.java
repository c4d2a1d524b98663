/*
 * Wraps another strategy's row for the favorites list. createView puts the delegate's
 * ListItemLayout inside a ListItemFavLayout with a delete button, and bindView lets the delegate
 * bind first and then adjusts the delete image and holder fields. Both methods do nothing useful
 * without a delegate, and createView returns null in that case.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ListItemFavLayout;
import com.evrovan.toptennews.newsitem.ui.ListItemLayout;

public class FavLayoutStrategy extends WrapperStrategy {

	@Override
	public void bindView(View convertView, int pos, NewsItem item, Channel channel, boolean shouldLoadImg,
			final WrapperType wrapper_state, ClickProvider clickProvider,
			final DataSource datasource, final Object[] otherInfo){
		if (null != delegate) {
			delegate.bindView(convertView, pos, item, channel, shouldLoadImg, wrapper_state, clickProvider, datasource, otherInfo);
			
			// The delete image is read from a tag on the row, not looked up by id.
			ImageView deleteImage = (ImageView)convertView.getTag(R.id.del_news_image);
			Object o = convertView.getTag(R.id.view_holder);

			if (o instanceof ItemViewHolder) {
				ItemViewHolder holder = (ItemViewHolder) o;
				// otherInfo must be non-empty, and its first entry must be a Boolean that says
				// whether the delete image shows.
				Boolean isShowDeleteImage = (Boolean)otherInfo[0];
				
				if (null != deleteImage) {
					// The position is stored on the delete image so its click handler can tell
					// which row was hit.
					deleteImage.setTag(R.id.news_list_item_position, pos);
					// INVISIBLE rather than GONE keeps the button's space, so the row layout does
					// not shift when delete mode toggles.
					deleteImage.setVisibility(isShowDeleteImage? View.VISIBLE : View.INVISIBLE);
				}
				
				holder.setBanVisibility(View.GONE);
				// Publish time stays visible only for the two video holder types; every other row
				// hides it. The ban control is hidden for all rows.
				if (!(holder instanceof RecommendedVideoStrategy.VideoHolder) &&
					!(holder instanceof VideoStrategy.VideoHolder)) {
					holder.setPublishTimeVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		if (null != delegate) {
			View convertView = delegate.createView(activity, item, wrapper_state, clickProvider);
			ListItemFavLayout view = new ListItemFavLayout(activity);
			View.OnClickListener listener = null != clickProvider ? clickProvider.getShareClickListener() : null;
			// The delete button gets the provider's share listener, or null without a provider.
			view.addDeleteButton((ListItemLayout)convertView, listener);
			return view;
		}
		else
			return null;
	}
}
