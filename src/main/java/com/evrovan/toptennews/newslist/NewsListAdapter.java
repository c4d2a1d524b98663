/*
 * Adapts a pluggable DataSource to a BaseAdapter, taking the count, items, view types and row
 * views from it. Each returned row is tagged with its position and a parent-view flag, so that
 * later handlers such as ItemReadHandler can find the entry a row shows.
 */
package com.evrovan.toptennews.newslist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.todayread.R;

public class NewsListAdapter extends BaseAdapter {

    public interface DataSource {
        public int countItems();
        public int countViewTypes();
        public int getItemViewType2(int position);
        public com.evrovan.toptennews.base.model.article.NewsItem getNewsItem(int pos);
        public View getItemView(com.evrovan.toptennews.base.model.article.NewsItem NewsItem, View convertView,
                                int pos);
    }

    /**
     * Must be set through setDataSource before the list first asks for its count, because every
     * query reads it directly.
     */
    private DataSource dataSource;

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when items are removed or
        // reordered.
        return position;
    }

    @Override
    public int getCount() {
        return dataSource.countItems();
    }

    public com.evrovan.toptennews.base.model.article.NewsItem getNewsItem(int position) {
        return dataSource.getNewsItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type the DataSource is not consulted and 0 is returned, which is the
        // only valid type index in that case.
        return getViewTypeCount() == 1 ? 0 : dataSource.getItemViewType2(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return dataSource.countViewTypes();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.evrovan.toptennews.base.model.article.NewsItem sgArticle = getNewsItem(position);
        View result = dataSource.getItemView(sgArticle, convertView, position);
        // These tags are rewritten on every call, including for recycled convertViews, so a reused
        // row carries its current position rather than the one it had when first bound.
        result.setTag(R.id.news_list_item_position, position);
        result.setTag(R.id.news_list_item_parent_view, true);
        return result;
    }
}
