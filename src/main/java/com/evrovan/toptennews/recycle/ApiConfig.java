/*
 * Process-wide singleton that holds news lists per category in memory. Each list is stored in
 * reverse display order, newest at the end, and getItemAt reads it from the end. An optional
 * "current item" per category is shown in front of the list at display index 0. refreshCategory
 * and loadMoreCategory build a request from the category's page times, first and last publish
 * times, id set and counts, then hand it to the category's provider together with
 * NewsListListener. The listener routes results into onDataLoaded, prependItems and
 * notifyViewUpdate, which change the lists and notify the single StateCallback registered for the
 * category.
 */
package com.evrovan.toptennews.recycle;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.toptennews.base.callback2.StateCallback;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.net.newslist.NewsListManager;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.PreloadTask;
import com.evrovan.toptennews.net.newslist.remote.RequestBuilder;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConfig {

    /**
     * Only getValue() is persisted: init and clear both store Load_From_Server_Before_Local (0)
     * under Conf_Toutiao_LoadMore_Mode.
     */
    public enum LoadMode {
        Load_From_Server_Before_Local(0),
        Load_From_Local(1),
        Load_From_Server_After_Local(2);

        private int value;

        private LoadMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static String TAG = "NewsDataManager";
    /**
     * Number of items a list controller asks for per refresh or load-more (the seekPos of
     * refreshCategory/loadMoreCategory, which the providers send as the request count).
     */
    public static final int LOAD_TYPE = 20;
    public static int MAX_HISTORY_PAGES = 15;
    public static int MIN_LOAD_PAGES = 7;

    /**
     * Inner class, so each callback acts on the owning ApiConfig; the provider's updateType
     * becomes onDataLoaded's seekPos.
     */
    public class NewsListListener implements NewsListener {

        @Override
        public void onNewsLoaded(String category, List<NewsItem> list, int updateType, long oldMaxTime,
                long oldMinTime, long newMinTime, NewsRequestTask.LoadMode mode, Date lastModify, boolean noContent, boolean fromNet) {
            onDataLoaded(category, updateType, oldMaxTime, oldMinTime, newMinTime, list, mode, lastModify, noContent, fromNet);
        }

        @Override
        public void onViewUpdate(String category, int totalSize) {
            notifyViewUpdate(category, totalSize);
        }

        @Override
        public void onDbLoaded(List<NewsItem> list, String category) {
            // Database results go through prependItems, which puts them at the front of storage,
            // i.e. the bottom of the display.
            prependItems(list, category);
        }
    }

    /**
     * Sent with every request built by buildRequest, refreshCategory and loadMoreCategory.
     */
    private int loadCount;
    private volatile int publishTimeBefore;
    /**
     * Volatile so double-checked locking in getInstance never exposes a half-built object.
     */
    private static volatile ApiConfig instance = null;

    /**
     * Per-category item with tag 8, shown at display index 0 ahead of the list; it is replaced or
     * cleared on each refresh.
     */
    private Map<String, NewsItem> currentItemMap;
    /**
     * Per-category items, oldest first and newest last; "__收藏__" holds the favorites used by the
     * favorite methods.
     */
    private Map<String, List<NewsItem>> categoryLists;
    /**
     * At most one callback per category; a later addViewListener replaces the earlier one.
     */
    private Map<String, StateCallback> viewListeners;
    /**
     * Per-category set of longs passed to RequestBuilder; it only grows until clear.
     */
    private Map<String, Set<Long>> newsIdSets;
    private Map<String, Long> updateTimes;
    /**
     * Per category, a pair (earliest, latest); it can be swapped whole by setPageTimes.
     */
    private volatile Map<String, Pair<Long, Long>> pageTimes;
    /**
     * Topped flags of tag-10 items, keyed by sourceId, kept across refreshes so re-sent items keep
     * their state.
     */
    private Map<String, Boolean> stickyFlags;

    private NewsItem[] recommendItems = null;

    private NewsListListener listener;

    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    ApiConfig config = new ApiConfig();
                    // init completes before the instance is published, so other threads never see
                    // empty maps.
                    config.init();
                    instance = config;
                }
            }
        }
        return instance;
    }

    public void setUpdateTime(String category, long time) {
        if (!TextUtils.isEmpty(category)) {
            // Not created by init, so it is created on first use; empty or null categories are
            // ignored.
            if (updateTimes == null) {
                updateTimes = new HashMap<String, Long>();
            }
            updateTimes.put(category, time);
        }
    }

    /**
     * Removes from every list the items RecycleNewsManager reports as recycled; the iterator's
     * remove keeps the traversal valid while deleting.
     */
    public void removeFilteredItems() {
        if (categoryLists != null) {
            Iterator<Map.Entry<String, List<NewsItem>>> itr = categoryLists.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, List<NewsItem>> entry = itr.next();
                if (entry != null) {
                    boolean favorite = entry.getKey().equals("__收藏__");
                    List<NewsItem> list = entry.getValue();
                    if (list != null && !list.isEmpty()) {
                        Iterator<NewsItem> newsItr = list.iterator();
                        while (newsItr.hasNext()) {
                            NewsItem item = newsItr.next();
                            // The second flag is false only for the favorites list, so favorites
                            // are checked differently from feed lists.
                            if (item != null && RecycleNewsManager.getInstance().isRecycled(item.url, !favorite)) {
                                if (favorite) {
                                    // Favorites are also stored in the database, so their row is
                                    // deleted by URL key as well.
                                    AsyncDbOps.deleteByIdAsync(NewsDao.getUrlKey(item));
                                }
                                newsItr.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private void init() {
        currentItemMap = new HashMap<String, NewsItem>();
        categoryLists = new HashMap<String, List<NewsItem>>();
        viewListeners = new HashMap<String, StateCallback>();
        pageTimes = new HashMap<String, Pair<Long, Long>>();
        newsIdSets = new HashMap<String, Set<Long>>();
        stickyFlags = new HashMap<String, Boolean>();

        AppConfig.getInstance().setInt(
                AppConfig.ConfigKey.Conf_Toutiao_LoadMore_Mode,
                LoadMode.Load_From_Server_Before_Local.getValue());

        listener = new NewsListListener();
        // Created up front so the favorite methods find a list before any category is added.
        categoryLists.put("__收藏__", new ArrayList<NewsItem>());
    }

    /**
     * Leaves updateTimes untouched and drops the "__收藏__" list; addFavorite and setCollection
     * create it again when it is missing.
     */
    public void clear() {
        currentItemMap.clear();
        categoryLists.clear();
        viewListeners.clear();
        pageTimes.clear();
        newsIdSets.clear();
        stickyFlags.clear();

        AppConfig.getInstance().setInt(
                AppConfig.ConfigKey.Conf_Toutiao_LoadMore_Mode,
                LoadMode.Load_From_Server_Before_Local.getValue());
    }

    /**
     * Writes every category's page times to the index table, where loadIndexes reads them back at
     * the next start.
     */
    public void save() {
        // Reads the volatile field once, so the loop walks a single map even if setPageTimes swaps
        // it meanwhile.
        Map<String, Pair<Long, Long>> times = pageTimes;
        for (Map.Entry<String, Pair<Long, Long>> entry : times.entrySet()) {
            NewsDao.saveIndex(entry.getKey(), entry.getValue().first, entry.getValue().second);
        }
    }

    /**
     * The publish time of the newest stored item fetched before this start (0 with none), so the
     * history loaded from the database can be told from what the network brings now.
     */
    public void setPublishTimeBefore(int publishTime) {
        publishTimeBefore = publishTime;
    }

    public void setLoadCount(int count) {
        loadCount = count;
    }

    /**
     * Null is ignored so pageTimes is never null; the new map replaces the old one instead of
     * being merged into it.
     */
    public void setPageTimes(Map<String, Pair<Long, Long>> times) {
        if (times != null) {
            pageTimes = times;
        }
    }

    public void addCategory(String categoryId) {
        List<NewsItem> list = categoryLists.get(categoryId);
        if (list == null) {
            list = new ArrayList<NewsItem>();
            categoryLists.put(categoryId, list);
        }

        // "本地" always has a selector item; since storage is reversed, this first element ends up
        // last in storage and at the top of the display after refreshes insert before it.
        if (categoryId.equals("本地")) {
            if (list.isEmpty()) {
                NewsItem selector = new NewsItem();
                selector.displayType = DisplayType.DISPLAY_TYPE_LOCAL_SELECTOR;
                list.add(selector);
            }
        }
    }

    public void addFavorite(NewsItem item) {
        List<NewsItem> favorites = categoryLists.get("__收藏__");
        if (favorites == null) {
            favorites = new ArrayList<NewsItem>();
        }

        // Appended at the end, so the newest favorite is display index 0 for removeCollectionAt.
        favorites.add(item);
        categoryLists.put("__收藏__", favorites);

        StateCallback cb = viewListeners.get("__收藏__");
        if (cb != null) {
            cb.onUpdate(favorites.size(), false, currentTimeSeconds());
        }
    }

    public void removeFavorite(NewsItem item) {
        int key = NewsDao.getUrlKey(item);
        // A key of -1 means the item has no usable URL key and cannot match any favorite.
        if (key == -1) {
            return;
        }

        List<NewsItem> favorites = categoryLists.get("__收藏__");
        if (favorites != null) {
            for (int idx = 0; idx < favorites.size(); ++idx) {
                NewsItem it = favorites.get(idx);
                int favKey = NewsDao.getUrlKey(it);
                if (key == favKey) {
                    // removeCollectionAt takes a display index and reverses it again. For example,
                    // with 5 favorites a match at idx 1 passes 3, which becomes realIndex 5-3-1 =
                    // 1.
                    removeCollectionAt(favorites.size() - idx - 1);
                    break;
                }
            }
        }
    }

    public void removeCollectionAt(int index) {
        List<NewsItem> favorites = categoryLists.get("__收藏__");
        if (favorites != null && index >= 0 && index < favorites.size()) {
            // Display index to storage index, e.g. size 4 and index 0 gives 3, the most recently
            // added favorite.
            int realIndex = favorites.size() - index - 1;
            NewsItem item = favorites.get(realIndex);
            AsyncDbOps.deleteByIdAsync(NewsDao.getUrlKey(item));
            favorites.remove(realIndex);

            StateCallback cb = viewListeners.get("__收藏__");
            if (cb != null) {
                cb.onUpdate(favorites.size(), false, currentTimeSeconds());
            }
        }
    }

    /**
     * Removes the item at a display index and returns it, or returns null when the index is out of
     * range.
     */
    public NewsItem removeItemAt(int idx, String category) {
        NewsItem ret = null;
        NewsItem item = getCurrentItem(category);
        if (item != null) {
            // Display index 0 is the current item when one exists, so list indexes start at 1;
            // passing 0 then gives -1 and nothing is removed.
            idx -= 1;
        }
        List<NewsItem> newsitems = categoryLists.get(category);

        if (newsitems != null) {
            if (idx >= 0 && idx < newsitems.size()) {
                // With 6 stored items, display index 0 maps to storage index 5.
                int index = newsitems.size() - idx - 1;
                ret = newsitems.get(index);
                // Delete from cache
                if (ret != null) {
                    String url = ret.url;
                    AsyncDbOps.deleteNewsAsync(ret.url);
                    // The item is dropped from the database cache and its URL is recorded in
                    // RecycleNewsManager.
                    RecycleNewsManager.getInstance().addCachedUrl(url);
                }
                newsitems.remove(index);
                if (category.equals("推荐")) {
                    boolean empty = isRecommendEmpty();
                    removeRecommendItem(ret);
                    // Split rows are stripped only when this removal emptied a recommend array
                    // that still had entries before.
                    if (!empty && isRecommendEmpty()) {
                        removeSplitItems(newsitems);
                    }
                }

                StateCallback cb = viewListeners.get(category);
                if (cb != null) {
                    // The listener is told through onComplete rather than onUpdate.
                    cb.onComplete();
                }
            }
        }

        return ret;
    }

    public boolean isFavorite(NewsItem item) {
        if (item != null) {
            int key = NewsDao.getUrlKey(item);
            if (key == -1) {
                return false;
            }
            List<NewsItem> favorites = categoryLists.get("__收藏__");
            if (favorites != null) {
                // Matching is by URL key, not by object identity.
                Iterator<NewsItem> itr = favorites.iterator();
                while (itr.hasNext()) {
                    NewsItem it = itr.next();
                    int favKey = NewsDao.getUrlKey(it);
                    if (key == favKey) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setCollection(List<NewsItem> items) {
        List<NewsItem> favorites = categoryLists.get("__收藏__");
        if (favorites == null) {
            favorites = new ArrayList<NewsItem>();
        } else {
            // The existing list object is reused. items must not be null, because addAll throws on
            // null.
            favorites.clear();
        }
        favorites.addAll(items);
        categoryLists.put("__收藏__", favorites);

        StateCallback cb = viewListeners.get("__收藏__");
        if (cb != null) {
            cb.onUpdate(favorites.size(), false, currentTimeSeconds());
        }
    }

    /**
     * Each item is inserted at index 0 in turn, so [a, b] ends as [b, a, ...]: the first given
     * item ends up deepest. The listener is notified through onPause even when the category has no
     * list.
     */
    public void prependItems(List<NewsItem> items, String category) {
        List<NewsItem> list = categoryLists.get(category);
        if (list != null) {
            for (int i = 0; i < items.size(); ++i) {
                list.add(0, items.get(i));
                // Adds each item's readCount to the category's id set.
                addNewsId(category, items.get(i).readCount);
            }
        }

        StateCallback cb = viewListeners.get(category);
        if (cb != null) {
            cb.onPause(items != null ? items.size() : 0);
        }
    }

    private void addNewsId(String category, long id) {
        Set<Long> idSet = newsIdSets.get(category);
        if (idSet == null) {
            idSet = new HashSet<Long>();
            newsIdSets.put(category, idSet);
        }
        idSet.add(id);
    }

    /**
     * Merges one provider result into the category list. On refresh, the old update marker and
     * tag-10 items near the end are removed, a new marker is added, and new items are appended
     * after it. On load-more, items go to the front.
     */
    public void onDataLoaded(String category, int seekPos, long oldMaxTime, long oldMinTime,
            long newMinTime, List<NewsItem> items, NewsRequestTask.LoadMode mode, Date lastModify,
            boolean noContent, boolean fromNet) {

        List<NewsItem> mCategoryList = categoryLists.get(category);
        if (mCategoryList == null) {
            // Results for a category never added or refreshed are dropped, including their page
            // times.
            return;
        }

        int totalSize = items != null ? items.size() : 0;

        addNewsId(category, newMinTime);

        // Nothing is rearranged when the result is empty or the list is still empty, so a first
        // load gets no update marker.
        if (totalSize > 0 && mCategoryList.size() > 0) {
            if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
                // Walks back from the end but never looks at index 0, and stops after the last 30
                // positions or at the first update marker found.
                for (int i = mCategoryList.size() - 1; i > 0; --i) {
                    if (i > mCategoryList.size() - 30) { //30项后就不必再查找了
                        NewsItem item = mCategoryList.get(i);
                        if (item.tag == 10) {
                            // The topped flag is saved before removal so that the same item can
                            // get it back below.
                            stickyFlags.put(item.sourceId, item.topped);
                            mCategoryList.remove(i);
                        } else if (item.displayType == DisplayType.DISPLAY_TYPE_UPDATE_POS) {
                            // only the last update marker is removed
                            mCategoryList.remove(i);
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // On "本地" the marker goes before the selector, which has to stay the last stored
                // element.
                boolean addAtEnd = !category.equals("本地");
                NewsItem updateItem = new NewsItem();
                updateItem.displayType = DisplayType.DISPLAY_TYPE_UPDATE_POS;
                updateItem.articleType = NewsItem.ItemType.UpdatePos;
                if (addAtEnd) {
                    mCategoryList.add(updateItem);
                } else {
                    mCategoryList.add(mCategoryList.size() - 1, updateItem);
                }
            }
        }

        int count = 0;
        NewsItem currentItem = null;
        for (int i = 0; i < totalSize; i++) {
            NewsItem theItem = null;

            // Refresh reads the result backwards and appends, so the first received item ends up
            // last in storage, at the top of the display; load-more reads it forwards and inserts
            // at 0.
            if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
                theItem = items.get(totalSize - i - 1);
            } else {
                theItem = items.get(i);
            }

            // Recycled URLs are skipped and not counted in the number passed to the listener.
            if (theItem != null
                    && !RecycleNewsManager.getInstance().isRecycled(theItem.url, true)) {
                // A tag-8 item becomes the current item instead of a list entry; when several
                // arrive, the last one seen wins.
                if (theItem.tag == 8) {
                    currentItem = theItem;
                } else {
                    if (theItem.tag == 10) {
                        Boolean top = stickyFlags.get(theItem.sourceId);
                        if (top != null) {
                            theItem.topped = top;
                        }
                    }
                    if (category.equals("本地")) {
                        if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
                            // Inserts before the selector; on an empty list it appends at index 0.
                            int realIdx = mCategoryList.size() > 0 ? mCategoryList.size() - 1 : mCategoryList.size();
                            mCategoryList.add(realIdx, theItem);
                        } else if (mode == NewsRequestTask.LoadMode.TASK_LOAD_DATA) {
                            mCategoryList.add(0, theItem);
                        }
                    } else {
                        if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
                            mCategoryList.add(theItem);
                        } else {
                            mCategoryList.add(0, theItem);
                        }
                    }
                    ++count;
                }
            }
        }

        if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
            // On refresh a missing tag-8 item clears any previous current item.
            this.setCurrentItem(category, currentItem);
        }

        if (items != null && items.size() > 0) {
            // Stored as (oldMinTime, oldMaxTime) in memory and in the index table; getEarliestTime
            // reads first and getLatestTime reads second.
            pageTimes.put(category, new Pair<Long, Long>(oldMinTime, oldMaxTime));
            NewsDao.saveIndex(category, oldMinTime, oldMaxTime);
        }

        StateCallback cb = viewListeners.get(category);
        if (cb != null) {
            // Refresh reports count, noContent and seekPos through onUpdate; load-more reports
            // only count through onPlay.
            if (mode == NewsRequestTask.LoadMode.TASK_REFRESH_DATA) {
                cb.onUpdate(count, noContent, seekPos);
            } else {
                cb.onPlay(count);
            }
        }
    }

    public int indexOfRecommend(NewsItem item) {
        if (item != null && recommendItems != null) {
            int idx = 0;
            for (NewsItem i : recommendItems) {
                // Compares by identity, so an equal but different object returns -1.
                if (i == item) {
                    return idx;
                }
                idx++;
            }
        }
        return -1;
    }

    private void removeSplitItems(List<NewsItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                NewsItem item = items.get(i);
                if (item.displayType == DisplayType.DISPLAY_TYPE_SPLIT_COMMON) {
                    items.remove(i);
                    // Steps back after a removal so the element that shifted into slot i is
                    // checked too.
                    i--;
                }
            }
        }
    }

    private void removeRecommendItem(NewsItem item) {
        if (item != null && recommendItems != null) {
            for (int i = 0; i < recommendItems.length; ++i) {
                if (recommendItems[i] == item) {
                    recommendItems[i] = null;
                }
            }
        }
    }

    /**
     * True when there is no array or every slot has been cleared to null.
     */
    private boolean isRecommendEmpty() {
        if (recommendItems != null) {
            for (NewsItem item : recommendItems) {
                if (item != null) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public void resetLocal(String category, String localCity) {
        if (category.equals("本地")) {
            List<NewsItem> mCategoryList = categoryLists.get(category);
            // Only when the list holds more than the selector alone is it reset to a fresh
            // selector.
            if (mCategoryList.size() > 1) {
                mCategoryList.clear();
                NewsItem selector = new NewsItem();
                selector.displayType = DisplayType.DISPLAY_TYPE_LOCAL_SELECTOR;
                mCategoryList.add(selector);
            }
        }
    }

    public static NewsItem parseItem(String category, JSONObject jsonObj) throws JSONException {
        return NewsParserRegistry.getInstance().parseItem(category, jsonObj, category, 0);
    }

    public long getLatestTime(String category) {
        Pair<Long, Long> pageTime = pageTimes.get(category);
        if (pageTime == null) {
            // Returns 0 when the category has no page times yet.
            return 0;
        }
        return pageTime.second;
    }

    public long getEarliestTime(String category) {
        Pair<Long, Long> pageTime = pageTimes.get(category);
        if (pageTime == null) {
            return 0;
        }
        return pageTime.first;
    }

    public int getFirstItemPage(String category) {
        if (categoryLists != null) {
            List<NewsItem> list = categoryLists.get(category);
            if (list != null) {
                // The publishTime of the oldest stored item (bottom of the display), or 0 when
                // empty.
                return list.size() == 0 ? 0 : list.get(0).publishTime;
            }
        }
        return 0;
    }

    public int getLastItemPage(String category) {
        if (categoryLists != null) {
            List<NewsItem> list = categoryLists.get(category);
            if (list != null) {
                // The publishTime of the newest stored item (top of the display), or 0 when empty.
                return (list.size() < 1) ? 0 : list.get(list.size() - 1).publishTime;
            }
        }
        return 0;
    }

    public NewsItem getCurrentItem(String category) {
        return (currentItemMap.get(category));
    }

    public void clearCurrentItem(String category) {
        currentItemMap.remove(category);
    }

    public void setCurrentItem(String category, NewsItem item) {
        if (item == null) {
            clearCurrentItem(category);
        } else {
            NewsItem oldRecommend = getCurrentItem(category);
            // When the new current item has the same URL as the old one, ignoring case, it keeps
            // the old item's topped flag.
            if (oldRecommend != null
                    && !TextUtils.isEmpty(oldRecommend.url)
                    && oldRecommend.url.equalsIgnoreCase(item.url)) {
                item.topped = oldRecommend.topped;
            }
            currentItemMap.put(category, item);
        }
    }

    public int getItemCount(String category) {
        NewsItem item = getCurrentItem(category);
        int total = 0;
        if (categoryLists.get(category) != null)
            total = categoryLists.get(category).size() + (item != null ? 1 : 0);
        return total;
    }

    public NewsItem getItemAt(String category, int index) {
        NewsItem item = getCurrentItem(category);
        if (item != null) {
            // Index 0 is the current item when one exists; later indexes shift down by one into
            // the reversed list.
            if (index == 0) {
                return item;
            }
            --index;
        }

        NewsItem ret = null;
        List<NewsItem> items = categoryLists.get(category);
        // Indexes past the end return null.
        if (items != null && index < items.size()) {
            ret = items.get(items.size() - index - 1);
        }
        return ret;
    }

    public NewsListener getNewsListener() {
        return listener;
    }

    public NewsRequestCallback buildRequest(String category) {
        // Uses the same arguments as refreshCategory and loadMoreCategory, but does not start a
        // load.
        return RequestBuilder.build(category, getLatestTime(category),
                getEarliestTime(category), getLastItemPage(category),
                getFirstItemPage(category),
                loadCount, getItemCount(category), false, newsIdSets.get(category));
    }

    public void startFetchTask() {
        (new PreloadTask()).execute();
    }

    public void refreshCategory(String category, int seekPos, boolean saveHistory) {
        // Creates the list so onDataLoaded does not drop the result; loadMoreCategory does not, so
        // it needs an earlier add or refresh.
        if (categoryLists.get(category) == null) {
            categoryLists.put(category, new ArrayList<NewsItem>());
        }
        // Milliseconds here, while the favorite callbacks are given seconds from
        // currentTimeSeconds.
        setUpdateTime(category, new Date().getTime());
        NewsListManager.getInstance().getProvider(category).load(category,
                NewsRequestTask.LoadMode.TASK_REFRESH_DATA,
                seekPos, saveHistory,
                RequestBuilder.build(category, getLatestTime(category),
                        getEarliestTime(category),
                        getLastItemPage(category),
                        getFirstItemPage(category),
                        loadCount, getItemCount(category),
                        false, newsIdSets.get(category)),
                listener);
    }

    public void loadMoreCategory(String category, int seekPos) {
        NewsListManager.getInstance().getProvider(category).load(category,
                NewsRequestTask.LoadMode.TASK_LOAD_DATA,
                seekPos, false,
                RequestBuilder.build(category, getLatestTime(category),
                        getEarliestTime(category),
                        getLastItemPage(category),
                        getFirstItemPage(category),
                        loadCount, getItemCount(category),
                        false, newsIdSets.get(category)),
                listener);
    }

    public void addViewListener(String category, StateCallback listener) {
        // Only one callback is kept per category; registering again replaces the earlier one.
        viewListeners.put(category, listener);
    }

    public void removeViewListener(String category, StateCallback listener) {
        // Removes whatever is registered for the category; the listener argument is not compared.
        if (viewListeners != null) {
            viewListeners.remove(category);
        }
    }

    public void notifyViewUpdate(String category, int totalSize) {
        StateCallback cb = viewListeners.get(category);
        if (cb != null) {
            // Passes the provider's totalSize through onSeek.
            cb.onSeek(totalSize);
        }
    }

    private long currentTimeSeconds() {
        // Whole seconds since the epoch, passed to the favorite callbacks' onUpdate.
        return System.currentTimeMillis() / 1000;
    }

    public NewsListListener getListener() {
        return listener;
    }
}
