/*
 * Builds and binds large video rows on top of the shared video strategy. createView inflates the
 * layout from getLayoutId, attaches a VideoHolder through the inherited attachHolder and adds the
 * play area, play button and duration views. bindView runs the parent binding, then reads the same
 * holder back from the view_holder tag, so createView must have run on that row first.
 * VideoHolder's static helpers let other code reach the play area of a row from its view alone.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.MediaInfo;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class VideoStrategy extends VideoItemStrategy {
	
	@Override
	public ItemViewHolder createHolder() {
		return new VideoHolder();
	}
	
	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
		
		// The cast holds because createHolder returns a VideoHolder.
		VideoHolder holder = (VideoHolder) super.attachHolder(view, item, wrapper_state, clickProvider);

		holder.playArea = view.findViewById(R.id.img_area);
		holder.playButton = (ImageView)view.findViewById(R.id.video_play_btn);
		holder.timeView = (TextView)view.findViewById(R.id.video_info_time);
		
		return view;
	}
	
	/**
	 * Subclasses can override this to inflate a different video layout with the same ids.
	 */
	protected int getLayoutId() {
		return R.layout.newslist_item_video_large;
	}
	
	@Override
	public void bindView(View convertView, int pos, final NewsItem item, Channel channel, boolean shouldLoadImg,
					final WrapperType wrapper_state, ClickProvider clickProvider,
					final DataSource datasource, final Object[] otherInfo) {
		super.bindView(convertView, pos, item, channel, shouldLoadImg, wrapper_state, clickProvider, datasource, otherInfo);
		VideoHolder holder = (VideoHolder) convertView.getTag(R.id.view_holder);
		
		holder.playButton.setVisibility(View.VISIBLE);
		
		// The item must be a MediaInfo. A duration of "00:00" hides the time label; any other
		// value is shown as is.
		if (!((MediaInfo)item).getTime().equals("00:00")) {
			holder.timeView.setText(((MediaInfo)item).getTime());
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		
		// In the favorites list, the play button gets the provider's like listener, so
		// clickProvider must not be null there.
		if (wrapper_state == WrapperType.wrapper_fav) {
			holder.playButton.setOnClickListener(clickProvider.getLikeClickListener());
		}
	}
	
	public static class VideoHolder extends VideoItemStrategy.VideoViewHolder {
		public TextView timeView;
		
		/**
		 * Clickability and visibility change together, and INVISIBLE keeps the area's space. Any
		 * exception, such as one from a play area that was never found, is caught and ignored.
		 */
		public void setPlayAreaVisible(boolean visible) {
			try {
				if (visible) {
					playArea.setClickable(true);
					playArea.setVisibility(View.VISIBLE);
				} else {
					playArea.setClickable(false);
					playArea.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
		}
		
		/**
		 * Does nothing when the row has no VideoHolder tag.
		 */
		public static void setPlayAreaVisibleFor(View view, boolean visible) {
			Object o = view.getTag(R.id.view_holder);

			if (null != o && o instanceof VideoHolder) {
				VideoHolder holder = (VideoHolder) o;
				holder.setPlayAreaVisible(visible);
			}
		}
		
		/**
		 * Returns null for rows whose tag is not a VideoHolder.
		 */
		public static View getPlayArea(View view) {
			Object o = view.getTag(R.id.view_holder);

			if (null != o && o instanceof VideoHolder) {
				VideoHolder holder = (VideoHolder) o;
				return holder.playArea;
			} else {				
				return null;
			}
		}
	}
}
