/*
 * Default item strategy for list rows. attachHolder creates a holder through createHolder, fills
 * it with views found by id in an already inflated row, initializes it and stores it under the
 * row's view_holder tag. bindView later reads that tag back to fill in the title, read state, font
 * size, images and picture count. Subclasses override createHolder and createView, and their
 * createView calls attachHolder; the createView here returns null. A row must be attached before
 * it is bound, because bindView returns silently when the tag is absent.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.view.StateTextView;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class BaseItemStrategy implements ItemStrategy {
	/**
	 * Null is ignored, and a TextView that is not a StateTextView throws a ClassCastException that
	 * is swallowed, so that view is left unchanged.
	 */
	public static void applyReadState(final TextView mText, final boolean read) {
		if (null == mText)
			return;
		
		try {
			((StateTextView) mText).setRead(read);
		} catch (ClassCastException e) {	
		}
	}
	
	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		return null;
	}
	
	public ItemViewHolder createHolder() {
		return new ItemViewHolder();
	}
	
	@Override
	public void bindView(View view, int position, NewsItem item, Channel channel, boolean shouldLoadImg,
					WrapperType wrapper_state, final ClickProvider clickProvider, final DataSource dataSource,
					final Object[] objects) {
		Object o = view.getTag(R.id.view_holder);

		// Rows that never went through attachHolder carry no holder and are skipped entirely.
		if (o == null || !(o instanceof ItemViewHolder)) {
			return;
		}

		final ItemViewHolder holder = (ItemViewHolder) o;

		holder.stateText.setText(item.title);
		// The read flag passed here is item.topped.
		applyReadState(holder.stateText, item.topped);

		if (holder.stateText instanceof FontConfigListener) {
			((FontConfigListener) holder.stateText).getAndSizeFontSize();
		}

		if (shouldLoadImg) {
			holder.loadImages(item);
		}

		if (null != holder.titleText) {
			boolean show = false;
			
			// Only a BeautyItem with at least one image shows the count label, e.g. 4 images gives
			// "4" plus a unit character. Every other case hides it, so a recycled row does not
			// keep an earlier count.
			if (BeautyItem.class.isInstance(item)) {
				BeautyItem beautyItem = (BeautyItem) item;
				
				if (beautyItem.images.size() > 0) {
					holder.titleText.setText(String.format("%d张", beautyItem.images.size()));
					holder.titleText.setVisibility(View.VISIBLE);
					show = true;
				}
			}
			
			if (!show)
				holder.titleText.setVisibility(View.GONE);
		}
		
		holder.bindItem(item, view, wrapper_state);
		Logger2.d("ViewItemEnterLeave", String.format("attach info to view : %s", item.title));
		// Stores the bound item on the row, so readers of news_list_item_tag_info see the item
		// currently shown.
		view.setTag(R.id.news_list_item_tag_info, item);
	}
	
	public ItemViewHolder attachHolder(View convertView, NewsItem item, WrapperType wrapper_state,
					final ClickProvider clickProvider) {
		ItemViewHolder holder = createHolder();
		
		if (null != holder) {
			// Set the views that common to all types
			holder.stateText = (StateTextView) convertView.findViewById(R.id.news_title);
			holder.titleText = (TextView) convertView.findViewById(R.id.pic_count);
			holder.footerView = convertView.findViewById(R.id.newslist_item_split);
			holder.hintText = (TextView) convertView.findViewById(R.id.item_source_right);
		
			final int IMG_RES_ID[] = { R.id.img0, R.id.img1, R.id.img2 };
	
			// Stops at the first image id missing from the layout. With only img0 present, slot 0
			// is filled, slot 1 is set to null and slot 2 keeps its old value.
			for (int i = 0; i < IMG_RES_ID.length; i++) {
				holder.pictureViews[i] = (SimpleDraweeView) convertView.findViewById(IMG_RES_ID[i]);
				
				if (null != holder.pictureViews[i]) {
					holder.pictureViews[i].setVisibility(View.VISIBLE);
				} else {
					break;
				}
			}
			
			holder.initViews(convertView, item, wrapper_state, clickProvider);
			SkinBinder.applyTagStringTree(convertView);
			// The tag is set last, after initViews and skinning, so bindView only finds fully set
			// up holders.
			convertView.setTag(R.id.view_holder, holder);
			return holder;
		}
		else
			return null;
	}
}
