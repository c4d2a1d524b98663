/*
 * Abstract wrapper whose binding forwards every argument unchanged to the delegate inherited from
 * WrapperStrategy, and does nothing when no delegate is set. Subclasses supply createView, so they
 * can reuse another strategy's binding as is.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.view.View;

import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;

public abstract class BaseAdItemStrategy extends WrapperStrategy {

	@Override
	public void bindView(View convertView, int pos, NewsItem item, Channel channel, boolean shouldLoadImg,
			final WrapperType wrapper_state, ClickProvider clickProvider,
			final DataSource datasource, final Object[] otherInfo) {
		if (null != delegate){
			delegate.bindView(convertView, pos, item, channel, shouldLoadImg, wrapper_state, clickProvider, datasource, otherInfo);
		}
	}

}
