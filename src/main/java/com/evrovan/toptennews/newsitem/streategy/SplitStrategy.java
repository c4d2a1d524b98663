/*
 * Renders the date divider rows in the news list. createView inflates the divider layout and
 * applies skinning, and bindView writes the item's lastIndex into the divider text as a relative
 * date.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;

import java.util.Calendar;
import java.util.Date;

public class SplitStrategy implements ItemStrategy {
	
	// date is a timestamp in seconds
	private String formatRelativeDate(int date) {
		Calendar pastTime = Calendar.getInstance();
		// Seconds are widened to long before multiplying, so values such as 1,500,000,000 do not
		// overflow int when turned into milliseconds.
		Date date2 = new Date((long) date * 1000);
		pastTime.setTime(date2);
		
		Calendar nowTime = Calendar.getInstance();
		Date nowTime2 = new Date();
		nowTime.setTime(nowTime2);
		
		// A timestamp on today's calendar day gives a fixed "today" label. The same year gives
		// month and day, and any other year gives the full date.
		if (pastTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR) &&
				pastTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH) &&
				pastTime.get(Calendar.DAY_OF_MONTH) == nowTime.get(Calendar.DAY_OF_MONTH)) {
			return "今天";
		} else if (pastTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {
			// Calendar.MONTH counts from 0, so 1 is added: a date in March prints month 3.
			return String.format("%d月%d日", pastTime.get(Calendar.MONTH) + 1, pastTime.get(Calendar.DAY_OF_MONTH));
		} else {
			return String.format("%d年%d月%d日",
					pastTime.get(Calendar.YEAR), pastTime.get(Calendar.MONTH) + 1, pastTime.get(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public View createView(Activity activity, NewsItem item, WrapperType wrapper_state, ClickProvider clickProvider) {
		View view = LayoutInflater.from(activity).inflate(R.layout.newslist_split_item, null);
		SkinBinder.applyTagStringTree(view);
		return view;
	}
	
	@Override
	public void bindView(View convertView, int pos, NewsItem item, Channel channel, boolean shouldLoadImg,
					WrapperType wrapper_state, ClickProvider clickProvider,
					final DataSource datasource, final Object[] otherInfo) {
		TextView textView = (TextView) convertView.findViewById(R.id.spliter_text);
		// lastIndex is taken as the timestamp in seconds.
		textView.setText(formatRelativeDate(item.lastIndex));
	}
}
