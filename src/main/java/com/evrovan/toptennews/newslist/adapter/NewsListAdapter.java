/*
 * Feeds a list view with the news items that the ApiConfig singleton holds for one channel,
 * building each row through an item strategy chosen by the item's display type and a wrapper type.
 * getView fetches the item, first adjusting its display type for the data usage mode, then
 * resolves the wrapper and asks StrategyManager for a view type and an ItemStrategy that creates
 * or binds the row; the page binds it last. Tags on each row record its view type, holder, skin
 * and font, and getItemView reads them back to decide reuse and whether to reapply the skin.
 */
package com.evrovan.toptennews.newslist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.SkinBinder.FontSize;
import com.evrovan.toptennews.common.ui.skin.SkinBinder.SkinMode;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.streategy.ItemStrategy;
import com.evrovan.toptennews.newsitem.streategy.StrategyManager;
import com.evrovan.toptennews.newsitem.wrapper.ItemWrapperFactory;
import com.evrovan.toptennews.newslist.view.NewsListView;
import com.evrovan.toptennews.newslist.view.page.NewsListBasePage;
import com.evrovan.toptennews.newslist.view.page.NewsListFavPage;
import com.evrovan.toptennews.recycle.ApiConfig;

/**
 * Besides the BaseAdapter methods it implements the parent package's DataSource interface; the
 * BaseAdapter methods delegate to those interface methods.
 */
public class NewsListAdapter extends BaseAdapter implements com.evrovan.toptennews.newslist.NewsListAdapter.DataSource {
    private Activity mActivity;
    private Channel category;
    private ClickProvider viewConfig;
    private NewsListView listView;
    private NewsListBasePage page;
    private PageType activityType;

    public NewsListAdapter(Activity mActivity, NewsListBasePage page,
        NewsListView listView, PageType activityType, Channel category, ClickProvider viewConfig) {
        this.activityType = activityType;
        this.category = category;
        this.mActivity = mActivity;
        this.viewConfig = viewConfig;
        this.listView = listView;
        this.page = page;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return i;
    }

    @Override
    public int getCount() {
        // Read live from ApiConfig on every call, keyed by the channel name; nothing is cached
        // here.
        return countItems();
    }

    public NewsItem getItemData(int i) {
        return getNewsItem(i);
    }

    @Override
    public Object getItem(int i) {
        return getItemData(i);
    }

    @Override
    public int getItemViewType(int position) {
        // With a single type the position lookup is skipped, keeping the result inside the
        // 0..count-1 range BaseAdapter requires.
        return (getViewTypeCount() == 1) ? 0 : getItemViewType2(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return countViewTypes();
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        // getItemData goes through getNewsItem, so the data usage override is already set before
        // the row type is chosen.
        NewsItem data = getItemData(position);
        View v = getItemView(data, oldView, position);
        // The page binds after the strategy has bound, so its changes win over the strategy's.
        page.bindItemView(data, v);
        v.setTag(R.id.news_list_item_position, position);
        v.setTag(R.id.news_list_item_parent_view, true);

        return v;
    }

    @Override
    public int countItems() {
        return ApiConfig.getInstance().getItemCount(category.getName());
    }

    @Override
    public int countViewTypes() {
        return StrategyManager.getItemViewTypeCount();
    }

    @Override
    public int getItemViewType2(int position) {
        NewsItem item = getNewsItem(position);
        // Passing null discards the top index; the type must match the one getItemView computes
        // from the same display type and wrapper, or rows are never reused.
        return StrategyManager.getViewType(item.getDisplayType(), resolveWrapper(item, null));
    }

    /**
     * When out is non-null and the item gets the top wrapper, out[0] receives its index in the
     * recommend list; in every other case out is left untouched.
     */
    private WrapperType resolveWrapper(NewsItem item, int[] out) {
        // Order decides the wrapper: the favorites page wins over an ad's action bar, which wins
        // over the top marker.
        if (activityType == PageType.e_type_fav) {
            return WrapperType.wrapper_fav;
        }

        if (item.isCommercial()) {
            return ItemWrapperFactory.wrapperFor(item);
        }

        // Only the channel whose name equals this literal checks for top items; the match is by
        // string content.
        if (category.getName().equals("\u63a8\u8350")) {
            int index = ApiConfig.getInstance().indexOfRecommend(item);

            // -1 means ApiConfig did not find the item, so it falls through to no wrapper.
            if (index != -1) {
                if (out != null) {
                    out[0] = index;
                }
                return WrapperType.wrapper_top;
            }
        }

        return WrapperType.wrapper_none;
    }

    /**
     * Get news item and apply the data usage mode to its display type
     */
    @Override
    public NewsItem getNewsItem(int i) {
        // The override is recomputed on each lookup, so a change in config or network state shows
        // the next time the row is fetched.
        NewsItem data = ApiConfig.getInstance().getItemAt(category.getName(), i);

        applyDataUsageMode(data);
        return data;
    }

    private void applyDataUsageMode(NewsItem item) {
        if (item != null) {
            DisplayType displayType = item.displayType;

            // without wifi in data usage mode 1, three-picture items are shown with one small picture
            if (CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE) == 1
                && !NetworkStatusStore.getInstance().isConnected()
                && displayType == DisplayType.DISPLAY_TYPE_TREEPIC) {
                // Example: mode 1, not connected, three-picture item, so the override becomes one
                // small picture; mode 0 or a connection gives null.
                item.setDisplayTypeOverride(DisplayType.DISPLAY_TYPE_ONESMALLPIC);
            } else {
                // Clearing here keeps an override set during an earlier offline lookup from
                // sticking once the conditions no longer hold.
                item.setDisplayTypeOverride(null);
            }
        }
    }

    @Override
    public View getItemView(NewsItem item, View oldView, int position) {
        DisplayType viewType = item.getDisplayType();
        // get item type
        int[] extra = new int[1];
        WrapperType wrapperType = resolveWrapper(item, extra);
        int itemType = StrategyManager.getViewType(viewType, wrapperType);

        // check whether we should reuse
        View convertView = null;

        if (oldView != null) {
            // checking same viewtype
            Integer type = (Integer) oldView.getTag(R.id.view_type);

            // A recycled view without a type tag, or with a different type, is never reused, so a
            // row is never rebound into a layout built for another strategy.
            if (type != null && itemType == type) {
                convertView = oldView;
            }
        }

        if (convertView != null) {
            Object holder = convertView.getTag(R.id.view_holder);

            // A holder flagged visibleFlag (a collapsed, removed row) forces a fresh view even when the type matches.
            if (holder != null && holder instanceof ItemViewHolder && ((ItemViewHolder) holder).visibleFlag) {
                convertView = null;
            }
        }

        // create logic object
        ItemStrategy strategy = StrategyManager.getInstance().getStrategy(viewType, wrapperType);
        View target;

        if (convertView == null) {
            // create view for this type
            target = strategy.createView(mActivity, item, wrapperType, viewConfig);
            // use skin
            target.setTag(R.id.use_skin, SkinBinder.getMode());
            target.setTag(R.id.use_font, SkinBinder.getFont());
            // set viewtype tag
            target.setTag(R.id.view_type, itemType);
            target.setTag(R.id.news_list_item_wrapper_type, wrapperType);
            String DEBUG_TAG = "ViewItemEnterLeave";
            Logger2.d(DEBUG_TAG, String.format("create new view form %s", item.title));
        }
        else {
            String DEBUG_TAG = "ViewItemEnterLeave";
            Logger2.d(DEBUG_TAG, String.format("reuse convertview for %s", item.title));
            target = convertView;
        }

        // we bind the item here
        target.setTag(R.id.news_list_item_tag_info, item);
        strategy.bindView(target, position, item, category, listView.getListState(), wrapperType, viewConfig, this,
            buildExtras(wrapperType, extra[0]));

        // update view after skin changed
        SkinMode skin = (SkinMode) target.getTag(R.id.use_skin);
        FontSize font = (FontSize) target.getTag(R.id.use_font);

        if (skin != SkinBinder.getMode() || font != SkinBinder.getFont()) {
            SkinBinder.reapplySkin(target);
            target.setTag(R.id.use_skin, SkinBinder.getMode());
            target.setTag(R.id.use_font, SkinBinder.getFont());
        }

        return target;
    }

    private Object[] buildExtras(WrapperType wrapper, int topIndex) {
        // Only slot 0 is filled: the edit-mode flag for favorites, or the top index, e.g. an item
        // at recommend index 2 gives [2, null, null, null]; other wrappers get null instead of an
        // array.
        Object[] array = new Object[4];

        if (wrapper == WrapperType.wrapper_fav) {
            array[0] = isEditMode() ? true : false;
        }
        else if (wrapper == WrapperType.wrapper_top) {
            array[0] = topIndex;
        }
        else {
            array = null;
        }

        return array;
    }

    private boolean isEditMode() {
        if (page == null) {
            return false;
        }

        // Only the favorites page has an edit mode; any other page, or none, counts as not
        // editing.
        if (page instanceof NewsListFavPage) {
            return ((NewsListFavPage) page).getEditMode();
        }

        return false;
    }
}
