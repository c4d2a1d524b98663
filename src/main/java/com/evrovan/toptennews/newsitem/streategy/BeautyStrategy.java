/*
 * Builds and binds picture-gallery rows. createView inflates the gallery layout and gets a
 * BeautyHolder through the inherited attachHolder, then adds its extra views. bindView reads that
 * holder back from the view_holder tag, so createView must have run on the same row first. Binding
 * sets the title, loads the first image with a listener that adjusts its height to the computed
 * row width, shows up to three caption tags and one note, and writes the image count. Each tag and
 * the note open a detail or web screen and report the click first.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.AspectHeightListener;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.detail.beauty.BeautyTagDetailActivity;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

public class BeautyStrategy extends BaseItemStrategy {
	/**
	 * -1 marks the width as not yet computed. It is filled on the first bind and then reused for
	 * every row of this strategy instance.
	 */
	private float listItemWidth = -1;
	
	private class BeautyHolder extends ItemViewHolder {
		TextView tagView1;
		TextView tagView2;
		TextView tagView3;
		TextView relativeView;
		TextView beautyCountView;
	}
	
	@Override
	public ItemViewHolder createHolder() {
		return new BeautyHolder();
	}
	
	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_beauty, null);
		
		// The cast holds because createHolder is overridden to return a BeautyHolder.
		BeautyHolder holder = (BeautyHolder) super.attachHolder(view, item, wrapper_state, clickProvider);
		holder.tagView1 = (TextView)view.findViewById(R.id.text_tag1);
		holder.tagView2 = (TextView)view.findViewById(R.id.text_tag2);
		holder.tagView3 = (TextView)view.findViewById(R.id.text_tag3);
		holder.relativeView = (TextView)view.findViewById(R.id.text_relative);
		holder.relativeView.setCompoundDrawablePadding(5);
		holder.beautyCountView = (TextView)view.findViewById(R.id.tv_beauty_count);

		// The whole row gets the provider's like listener, or null when there is no provider,
		// which clears any earlier listener.
		final View.OnClickListener listener = null == clickProvider ? null : clickProvider.getLikeClickListener();
		view.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void bindView(View convertView, int pos, final NewsItem item, Channel channel, boolean shouldLoadImg,
					final WrapperType wrapper_state, ClickProvider clickProvider,
					final DataSource datasource, final Object[] otherInfo) {	
		final BeautyHolder holder = (BeautyHolder) convertView.getTag(R.id.view_holder);
		
		if (!TextUtils.isEmpty(item.title)) {
			holder.stateText.setText(item.title);
			holder.stateText.setVisibility(View.VISIBLE);
		} else {
			holder.stateText.setVisibility(View.GONE);
		}
		
		// computed once: screen size minus the item's horizontal padding
		if (listItemWidth == -1) {
			// E.g. with a screen width of 1080 and paddings of 24 on each side, the width becomes
			// 1032.
			listItemWidth = ScreenUtils.getScreenWidth(convertView.getContext());
			listItemWidth -= convertView.getContext().getResources()
					.getDimension(R.dimen.news_list_item_padding_left);
			listItemWidth -= convertView.getContext().getResources()
					.getDimension(R.dimen.news_list_item_padding_right);
		}

		final BeautyItem beautyItem = (BeautyItem) item;
		// The listener gets the first picture view and the available width, and it is attached to
		// the image controller below.
		AspectHeightListener aspectListener = new AspectHeightListener(holder.pictureViews[0], listItemWidth);
		com.facebook.drawee.controller.AbstractDraweeController mDraweeController = null;
		
		// With no images, no new controller is set, so a recycled row keeps whatever controller it
		// had before.
		if (beautyItem.images.size() > 0) {
			Uri uri = Uri.parse(beautyItem.images.get(0).imageUrl);
			com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri).build();
			mDraweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setAutoPlayAnimations(true)
					.setControllerListener(aspectListener)
					.build();
			holder.pictureViews[0].setController(mDraweeController);
		}

		// tag1
		boolean hasTag1 = beautyItem.captions.size() >= 1;
		// Visibility follows the caption count: with 2 captions, tags 1 and 2 show and tag 3 is
		// gone. Each shown tag gets a fresh click listener that captures its own entry.
		holder.tagView1.setVisibility(hasTag1 ? View.VISIBLE : View.GONE);
		
		if (hasTag1) {
			final BeautyItem.TagEntry tagEntry = beautyItem.captions.get(0);
			holder.tagView1.setText(tagEntry.content);
			
			holder.tagView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PbiReporter.pingBeautyTagClick(tagEntry.content, item);
					// Reports the click before opening the tag detail screen with the entry's
					// title and content.
					BeautyTagDetailActivity.start(v.getContext(), tagEntry.title, tagEntry.content);
				}
			});
		}
		
		// tag2
		boolean hasTag2 = beautyItem.captions.size() >= 2;
		holder.tagView2.setVisibility(hasTag2 ? View.VISIBLE : View.GONE);
		
		if (hasTag2) {
			final BeautyItem.TagEntry tagEntry = beautyItem.captions.get(1);
			holder.tagView2.setText(tagEntry.content);
			
			holder.tagView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PbiReporter.pingBeautyTagClick(tagEntry.content, item);
					BeautyTagDetailActivity.start(v.getContext(), tagEntry.title, tagEntry.content);
				}
			});
		}
		
		// tag3
		boolean hasTag3 = beautyItem.captions.size() >= 3;
		holder.tagView3.setVisibility(hasTag3 ? View.VISIBLE : View.GONE);
		
		if (hasTag3) {
			final BeautyItem.TagEntry tagEntry = beautyItem.captions.get(2);
			holder.tagView3.setText(tagEntry.content);
			
			holder.tagView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PbiReporter.pingBeautyTagClick(tagEntry.content, item);
					BeautyTagDetailActivity.start(v.getContext(), tagEntry.title, tagEntry.content);
				}
			});
		}
		
		// star
		boolean hasRelative = !beautyItem.notes.isEmpty();
		// Only the first note is used, however many there are.
		holder.relativeView.setVisibility(hasRelative ? View.VISIBLE : View.GONE);
		
		if (hasRelative) {
			final BeautyItem.TagEntry relativeEntry = beautyItem.notes.get(0);
			holder.relativeView.setText(relativeEntry.content);
			
			holder.relativeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PbiReporter.pingBeautyStarClick(relativeEntry.content, item);
					// The note text is put into the search page URL as the keyword, and that page
					// opens in a web screen titled with the same text.
					String url = String.format("http://pic.evrovan.com/pic/searchList.jsp?keyword=%s", 
							relativeEntry.content);
					NormalWebActivity.start(v.getContext(), url, relativeEntry.content);
				}
			});
		}
		
		StringBuilder countBuilder = new StringBuilder();
		// E.g. 5 images gives "5" followed by the string resource suffix.
		countBuilder.append(beautyItem.images.size())
				.append(convertView.getContext().getResources().getText(R.string.beauty_list_item_count_text_suffix));
		holder.beautyCountView.setText(countBuilder.toString());

		// The read state is applied last, from item.topped, like the base strategy does.
		applyReadState(holder.stateText, item.topped);
	}

}
