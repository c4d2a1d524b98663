/*
 * Forwards view creation to the delegate, and binding through its parent, adding nothing of its
 * own; without a delegate it creates nothing.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.View;

import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;

public class PassThroughStrategy extends BaseAdItemStrategy {

	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		return null == delegate ? null : delegate.createView(activity, item, wrapper_state, clickProvider);
	}

}
