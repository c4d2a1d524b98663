/*
 * Renders a plain text label row in the news list: createView inflates the layout, keeps its text
 * view in a small private holder under R.id.view_holder, wires the row to the like listener and
 * applies the skin; bindView only copies the item's title into that text view.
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
import com.evrovan.toptennews.newslist.NewsListAdapter;

public class LabelItemStrategy implements ItemStrategy {
    /**
     * Holds only the label text view; bindView casts the view_holder tag back to this type, so it
     * works only on views from this class's createView.
     */
    private static class LabelHolder {
        TextView labelText;
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.newslist_item_lable, null);
        LabelHolder holder = new LabelHolder();

        holder.labelText = (TextView)view.findViewById(R.id.lable_text);

        view.setTag(R.id.view_holder, holder);
        view.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        SkinBinder.applyTagStringTree(view);

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
        ((LabelHolder)view.getTag(R.id.view_holder)).labelText.setText(item.title);
    }
}
