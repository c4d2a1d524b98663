/*
 * Wraps another strategy's row to show a top-ten ranking. createView places the delegate's
 * ListItemLayout inside a ListItemTopLayout badge. bindView lets the delegate bind first, then
 * uses the rank in otherInfo[0] to set the rank icon, hide the source view and decide whether the
 * footer divider shows. Recommended-joke rows also have their split view matched to their
 * view-more control.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ListItemLayout;
import com.evrovan.toptennews.newsitem.ui.ListItemTopLayout;

public class TopRankStrategy extends WrapperStrategy {
	/**
	 * Index 0 is rank 1 and index 9 is rank 10, so a rank index must be in 0..9.
	 */
	private static int[] topRankIcons = new int[] {
		R.drawable.top_1_light,
		R.drawable.top_2_light,
		R.drawable.top_3_light,
		R.drawable.top_4_light,
		R.drawable.top_5_light,
		R.drawable.top_6_light,
		R.drawable.top_7_light,
		R.drawable.top_8_light,
		R.drawable.top_9_light,
		R.drawable.top_10_light,
	};

	@Override
	public void bindView(View view, int position, NewsItem item, Channel channel, boolean shouldLoadImg,
			WrapperType wrapper_state, final ClickProvider clickProvider, final DataSource datasource,
			final Object[] otherInfo) {
		if (null != delegate) {
			delegate.bindView(view, position, item, channel, shouldLoadImg, wrapper_state, clickProvider, datasource, otherInfo);
			
			// otherInfo[0] must be an Integer. The value -1 means the row is not ranked, so only
			// the delegate's binding applies.
			final int topIndex = (Integer) otherInfo[0];
			
			if (topIndex == -1)
				return;
			
			Object o = view.getTag(R.id.view_holder);

			if (o != null && o instanceof ItemViewHolder) {
				ItemViewHolder holder = (ItemViewHolder) o;
				
				// The source view is hidden on ranked rows so the rank badge stands alone.
				final View timeHintView = holder.infoBar.sourceView;
				
				if (null != timeHintView)
					timeHintView.setVisibility(View.GONE);
				
				final ImageView iconView = holder.iconView;
			
				if (null != iconView) {
					iconView.setImageResource(topRankIcons[topIndex]);
				}

				final View footer = holder.footerView;

				if (null != footer && null != datasource) {
					boolean shouldDisplay = true;
					// Looks at the item just above this row. If that item is a common split row,
					// the footer becomes INVISIBLE, keeping its space. Position 0 or a missing
					// data source leaves the footer visible.
					int nextPosition = position - 1;

					if (nextPosition >= 0) {
						NewsItem nextItem = datasource.getNewsItem(nextPosition);

						if (null != nextItem) {
							if (nextItem.displayType == DisplayType.DISPLAY_TYPE_SPLIT_COMMON) {
								shouldDisplay = false;
							}
						}
					}

					footer.setVisibility(shouldDisplay ? View.VISIBLE : View.INVISIBLE);
				}

				// joke
				if (item.getDisplayType() == DisplayType.DISPLAY_TYPE_RECOMMENDED_JOKE && o instanceof JokeRcmdItemStrategy.JokeRcmdHolder) {
					JokeRcmdItemStrategy.JokeRcmdHolder jokeHolder = (JokeRcmdItemStrategy.JokeRcmdHolder) o;
					if (jokeHolder.viewMoreLayout.getVisibility() == View.VISIBLE) {
						jokeHolder.splitView.setVisibility(View.VISIBLE);
					} else {
						jokeHolder.splitView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		if (null != delegate) {
			View convertView = delegate.createView(activity, item, wrapper_state, clickProvider);
			ListItemTopLayout view = new ListItemTopLayout(activity);
			return view.applyTopBadge((ListItemLayout) convertView);
		}
		else
			return null;
	}
}
