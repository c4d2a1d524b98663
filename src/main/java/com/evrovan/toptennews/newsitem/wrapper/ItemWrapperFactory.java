/*
 * Picks the wrapper type for a feed item: null or non-commercial items get wrapper_none.
 * Commercial types Commercial0 and Commercial2 get wrapper_ad_with_action, Commercial1 gets
 * wrapper_ad_no_action, and any other commercial type falls back to wrapper_none.
 */
package com.evrovan.toptennews.newsitem.wrapper;

import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;

public class ItemWrapperFactory {
	public static WrapperType wrapperFor(NewsItem item) {
		if (null == item) {
			return WrapperType.wrapper_none;
		}
		if (item.isCommercial()) {
			if (item.articleType == NewsItem.ItemType.Commercial0 || item.articleType == NewsItem.ItemType.Commercial2) {
				return WrapperType.wrapper_ad_with_action;
			} else if (item.articleType == NewsItem.ItemType.Commercial1) {
				return WrapperType.wrapper_ad_no_action;
			}
		}
		return WrapperType.wrapper_none;
	}
}
