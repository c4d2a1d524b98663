/*
 * Forwards every ViewPager adapter call to a DataSource, so page creation, removal, count and
 * position changes are all decided there rather than in this class.
 */
package com.evrovan.toptennews.newslist;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class NewsPagerAdapter extends PagerAdapter {
    public interface DataSource {
        public void destroyPage(ViewGroup container, int position, Object object);

        public View createPage(ViewGroup container, int position);

        public int countPages();

        /**
         * The ViewPager uses this result after notifyDataSetChanged to keep, move or drop an
         * existing page.
         */
        public int getItemPosition(Object object);
    }

    private DataSource dataSource; // 实际数据的提供者

    public NewsPagerAdapter(DataSource dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public int getItemPosition(Object object) {
        return dataSource.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return dataSource.countPages();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because this is an identity comparison, the object that createPage returns must be the
        // very View it adds to the container.
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return dataSource.createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        dataSource.destroyPage(container, position, object);
    }
}
