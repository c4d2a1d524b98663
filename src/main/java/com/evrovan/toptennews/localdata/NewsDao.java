/*
 * Persists news state in one SQLite database reached through a shared NewsDbHelper instance:
 * cached feed items per category, favorites, disliked urls, domain strings and per-category paging
 * indexes. Every method gets its database from getWritableDb or getReadableDb, and both go through
 * getHelper, so all calls share the same helper. Feed items come in through saveNews, which
 * inserts raw JSON and then calls trimNews inside the same transaction. They go out through
 * loadNews, which picks whole request batches and parses each row back into a NewsItem. Favorites
 * are keyed by getUrlKey, which hashes the item's url or its first image url and is used by
 * addFavorite, isFavorite and removeFavorite.
 */
package com.evrovan.toptennews.localdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.general.ParserDispatcher;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.stats.ReportFlagsExt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDao {
    /**
     * The name and version only matter on the first call, because later calls return the helper
     * that already exists; version 9 is the number SQLiteOpenHelper compares against the stored
     * version to decide whether onUpgrade runs.
     */
    private static NewsDbHelper getHelper() {
        return NewsDbHelper.getInstance(
                SeNewsApplication.getAppContext(),
                "news14.db",
                9);
    }

    public static SQLiteDatabase getWritableDb() {
        return getHelper().getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDb() {
        return getHelper().getReadableDatabase();
    }

    /**
     * Applies the given columns to every row of category_new whose name equals the argument, which
     * is bound as a parameter rather than formatted into the SQL.
     */
    public static void updateCategory(String name, ContentValues contentValues) {
        getReadableDb().update(
                "category_new",
                contentValues,
                "name = ?",
                new String[]{name});
    }

    /**
     * Returns up to the 100 most recently inserted distinct non-empty urls, newest id first.
     * Returns null rather than an empty set when no usable url is found or the query throws,
     * because the set is only created on the first usable url.
     */
    public static Set<String> loadHateUrls() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        Set<String> ret = null;
        try {
            cursor = db.query(
                    true,
                    "hate_news_info",
                    new String[]{"url"},
                    null,
                    null,
                    null,
                    null,
                    "id desc",
                    "100");
            String url;
            while (cursor.moveToNext()) {
                url = cursor.getString(0);
                if (!TextUtils.isEmpty(url)) {
                    if (ret == null) {
                        ret = new HashSet<String>();
                    }
                    ret.add(url);
                }
            }
        } catch (Exception ex) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Appends one url row with no duplicate check, so the distinct query in loadHateUrls is what
     * folds repeats. The transaction commits only if the insert returns without an
     * SQLiteException, and such exceptions are swallowed.
     */
    public static void addHateUrl(String url) {
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            db.insert("hate_news_info", "id", cv);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Matches on the integer from getUrlKey, which is formatted straight into the SQL, and is true
     * when at least one favorite row has that key. Items with neither a url nor an image all share
     * the key -1.
     */
    private static boolean isFavorite(NewsItem item) {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.rawQuery(String.format(
                "select id from fav_news_info where url_key = %s limit 1",
                getUrlKey(item)), null);
        boolean ret = cursor.getCount() > 0;
        cursor.close();
        return ret;
    }

    /**
     * Rebuilds favorites in insertion order (id asc), setting topped on each item. Returns null
     * when the database is null, the query throws, or no row passes the empty checks. It returns
     * an empty list when rows exist but none of them parse.
     */
    public static List<NewsItem> loadFavorites() {
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        List<NewsItem> ret = null;
        try {
            cursor = db.query(true,
                    "fav_news_info",
                    new String[]{
                            "cat_id",
                            "json_text",
                            "from_tt"},
                    null,
                    null,
                    null,
                    null,
                    "id asc",
                    null);
            if (null == cursor) {
                return null;
            }

            while (cursor.moveToNext()) {
                String catId = cursor.getString(0);
                String jsonText = cursor.getString(1);
                int fromTt = cursor.getInt(2);

                if (TextUtils.isEmpty(catId) || TextUtils.isEmpty(jsonText)) {
                    continue;
                }
                if (null == ret) {
                    ret = new ArrayList<>();
                }
                try {
                    NewsItem item = null;
                    // from_tt picks the parser. A value of 1 goes through ParserDispatcher, with
                    // the category passed as both type and channel; any other value goes through
                    // ApiConfig.parseItem.
                    if (fromTt == 1) {
                        item = ParserDispatcher.getInstance()
                                .parseItemByType(catId, new JSONObject(jsonText), catId, 0);
                    } else {
                        item = ApiConfig.parseItem(catId, new JSONObject(jsonText));
                    }
                    if (null != item) {
                        item.topped = true;
                        ret.add(item);
                    }
                } catch (JSONException e) {
                }
            }
        } catch (Exception ex) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    public static void addFavorite(String catId, NewsItem item) {
        // Null items, items without extraJson and items that isFavorite already finds are ignored,
        // so each key is inserted at most once through this path.
        if (null == item || null == item.extraJson || isFavorite(item)) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("cat_id", catId);
            cv.put("url_key", getUrlKey(item));
            cv.put("json_text", item.extraJson.toString());
            // Records item.loaded as 1 or 0, and loadFavorites later reads it to choose the parser
            // for json_text.
            cv.put("from_tt", item.loaded ? 1 : 0);
            db.insert("fav_news_info", "id", cv);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException ex) {
        }
    }

    /**
     * replace overwrites any row that has the same domain_id primary key, so each id keeps at most
     * one domain string. SQLite errors are swallowed.
     */
    public static void saveDomain(final int id, final String domainInfo) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("domain_id", id);
                cv.put("domain_info", domainInfo);
                db.replace("domains_info", null, cv);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Returns the stored string for the id, or an empty string when no row exists; a row holding a
     * SQL null comes back as null.
     */
    public static String getDomain(final int id) {
        String domainInfoPart = "";
        SQLiteDatabase db = getReadableDb();
        String sql = String.format("select domain_info from domains_info where domain_id = %d", id);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return domainInfoPart;
            }
            if (!cursor.moveToNext()) {
                return domainInfoPart;
            }
            domainInfoPart = cursor.getString(0);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return domainInfoPart;
    }

    /**
     * Removes every favorite row whose url_key equals the given key, which callers obtain from
     * getUrlKey.
     */
    public static void removeFavorite(int urlKey) {
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            db.execSQL(String.format("delete from fav_news_info where url_key = %d", urlKey));
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Derives the key from String.hashCode, so two different urls can collide. It falls back to
     * the first image url of a BeautyItem and then to -1. Example: an item with an empty url and
     * images [a, b] is keyed on the hash of a's imageUrl.
     */
    public static int getUrlKey(NewsItem item) {
        if (item.url != null && item.url.length() > 0) {
            return item.url.hashCode();
        }
        if (item instanceof BeautyItem) {
            List<BeautyItem.ImageEntry> entries = ((BeautyItem) item).images;
            if (entries != null && !entries.isEmpty()) {
                String firstUrl = entries.get(0).imageUrl;
                if (!TextUtils.isEmpty(firstUrl)) {
                    return firstUrl.hashCode();
                }
            }
        }
        return -1;
    }


    // Once a category holds more than 150 rows, only its newest 100 are kept.
    public static boolean trimNews(String catId) {
        SQLiteDatabase db = getWritableDb();
        String where = "cat_id = ?";
        String[] whereArgs = new String[]{catId};
        int totalCount = 0;
        // Counts this category's rows. If the count query yields no row, the total stays 0 and
        // nothing is trimmed.
        Cursor countCursor = db.query("news",
                new String[]{"count(id)"}, where,
                whereArgs, null, null, null);
        if (countCursor != null && countCursor.moveToNext()) {
            totalCount = countCursor.getInt(0);
            countCursor.close();
        }

        if (totalCount > 150) {
            // The inner query lists the newest 100 ids, its minimum becomes the cutoff, and rows
            // below the cutoff are deleted. Example: 180 rows with ids 1..180 give a cutoff of 81,
            // so ids 1..80 are deleted and 81..180 remain.
            String subStmt = "select id from news where cat_id=? order by id desc limit 100";
            int minId = 0;
            // The outer query has no where clause of its own, so whereArgs binds the cat_id
            // placeholder inside the subquery.
            Cursor minIdCursor = db.query("(" + subStmt + ")", new String[]{"min(id)"}, null, whereArgs, null,
                    null, null);
            if (minIdCursor != null && minIdCursor.moveToNext()) {
                minId = minIdCursor.getInt(0);
                minIdCursor.close();
                int deletedRowCount = db.delete("news", where + " and id < "
                        + minId, whereArgs);
                if (deletedRowCount < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores each object whole as json_text under catId, and copies request_time, publish_time and
     * url out of it into their own columns. Objects missing any of those keys are skipped. The
     * transaction commits only if every attempted insert succeeded and trimNews returned true;
     * otherwise endTransaction rolls back both the inserts and the trim.
     */
    public static void saveNews(final String catId, final List<JSONObject> jsonNews) {
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            boolean result = true;
            for (int i = 0; i < jsonNews.size(); i++) {
                JSONObject jsonNew = jsonNews.get(i);
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("cat_id", catId);
                    cv.put("request_time", jsonNew.getLong("request_time"));
                    cv.put("publish_time", jsonNew.getInt("publish_time"));
                    cv.put("url", jsonNew.getString("url"));
                    cv.put("json_text", jsonNew.toString());
                    long insertResult = db.insert("news", "id", cv);
                    // A failed insert stops the loop, leaving the remaining objects unattempted,
                    // and keeps result false so nothing is committed.
                    if (insertResult < 0) {
                        result = false;
                        break;
                    }
                } catch (JSONException e) {
                    continue;
                }
            }

            // The non-short-circuit & still runs trimNews after a failed insert, and it runs
            // inside the same transaction.
            result = result &
                    NewsDao.trimNews(catId);

            if (result) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns items from whole request batches of a channel, ordered newest batch first by each
     * batch's latest publish time and skipping batches whose request_time is in idToExclude.
     * Because a whole batch is added before the count check, the result can pass pageSize / 2 by
     * up to one batch's rows. It is an empty list when nothing matches.
     */
    public static List<NewsItem> loadNews(int pageSize, Set<Long> idToExclude, String channelName) {
        // This one channel name is extended with a dot and the short name ChannelManager reports,
        // so its rows are looked up under the combined name.
        if (channelName.equals("本地")) {
            channelName += ("." + ChannelManager.getInstance().getChannel(channelName).getShortName());
        }
        List<NewsItem> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDb();
        db.beginTransaction();
        List<Long> requestTimes = new ArrayList<>();
        int oneDayBefore = (int) (new Date().getTime() / 1000) - 86400;
        // Groups the channel's rows by request_time, giving one row per batch with that batch's
        // latest publish time and its row count.
        Cursor cursorIdList = db.query(
                true,
                "news",
                new String[]{
                        "request_time",
                        "max(publish_time) as max_publish_time",
                        "count(id)"},
                "cat_id=?",
                new String[]{channelName},
                "request_time",
                null,
                "max_publish_time desc",
                null);
        long requestTime;
        int totalNum = 0;
        if (cursorIdList != null) {
            while (cursorIdList.moveToNext()) {
                requestTime = cursorIdList.getLong(0);
                if ((idToExclude != null) &&
                        (idToExclude.contains(requestTime))) {
                    continue;
                }
                requestTimes.add(requestTime);
                totalNum += cursorIdList.getInt(2);
                // stop once the collected batches hold half a page
                if (totalNum >= (pageSize / 2)) {
                    break;
                }
            }
            cursorIdList.close();
        }
        if (requestTimes.size() > 0) {
            // Builds a comma-separated list from the numeric request times; for example, batches
            // 100 and 200 give "100,200" once the trailing comma is dropped.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < requestTimes.size(); i++) {
                sb.append(String.format("%d,", requestTimes.get(i)));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // The chosen batches are read back in insertion order (by id), not in the batch order
            // chosen above.
            Cursor cursorItems = db.query(
                    true,
                    "news",
                    new String[]{"json_text", "read"},
                    String.format("cat_id=? and request_time IN (%s)", sb.toString()),
                    new String[]{channelName},
                    null,
                    null,
                    "id",
                    null);

            // parseTime is stamped before the parse loop, and endTime, responseTime and success
            // are set after it, whatever the loop produced.
            ReportFlagsExt.parseTime = System.currentTimeMillis();
            while (cursorItems != null && cursorItems.moveToNext()) {
                try {
                    JSONObject jsonObj = new JSONObject(cursorItems.getString(0));
                    NewsItem item = ApiConfig.parseItem(channelName, jsonObj);
                    if (item == null) {
                        continue;
                    }
                    // readCount is filled from the JSON's request_time, and topped reflects the
                    // read column that markRead sets.
                    item.setElapsedSeconds((int) (System.currentTimeMillis() / 1000));
                    item.readCount = jsonObj.getLong("request_time");
                    item.topped = cursorItems.getInt(1) == 1;
                    // Items with tag 8 or 10 are parsed but left out of the result.
                    if (item.tag != 8 &&
                            item.tag != 10) {
                        ret.add(item);
                    }
                } catch (JSONException e) {
                }
            }
            if (cursorItems != null) {
                cursorItems.close();
            }
        }
        db.endTransaction();
        ReportFlagsExt.endTime = System.currentTimeMillis();
        ReportFlagsExt.responseTime = ReportFlagsExt.endTime;
        ReportFlagsExt.success = true;
        return ret;
    }

    /**
     * Looks across all categories for the latest publish_time among rows requested before
     * requestTime, returning 0 when there are none; with limit 1 the loop runs at most once.
     */
    public static int getPublishTimeBefore(int requestTime) {
        SQLiteDatabase db = getReadableDb();
        int publishTime = 0;
        Cursor cursor = db.rawQuery(String.format(
                "select publish_time from news where request_time<%d order by publish_time desc limit 1",
                requestTime),
                null
        );
        while (cursor.moveToNext()) {
            publishTime = cursor.getInt(0);
        }
        cursor.close();
        return publishTime;
    }

    /**
     * Upserts a category's paging bounds, storing start as newest_index and end as oldest_index.
     * An existing row is updated; otherwise a new row is inserted with the name. Returns true only
     * when that write touched a row and the transaction was marked successful, and returns false
     * on a swallowed SQLiteException.
     */
    public static boolean saveIndex(String catName, long start, long end) {
        boolean ret = false;
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            String sqlWhere = "category_name=?";
            String[] whereArgs = new String[]{catName};
            ContentValues cv = new ContentValues();
            cv.put("oldest_index", end);
            cv.put("newest_index", start);
            String querySql = String.format("select category_name from news_item_index where %s",
                    sqlWhere);
            Cursor cursor = db.rawQuery(querySql, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                int affectedRowCount = db.update("news_item_index", cv, sqlWhere, whereArgs);
                if (affectedRowCount > 0) {
                    db.setTransactionSuccessful();
                    ret = true;
                }
            } else {
                cv.put("category_name", catName);
                long rowId = db.insert("news_item_index", null, cv);
                if (rowId != -1) {
                    db.setTransactionSuccessful();
                    ret = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        } catch (SQLiteException ex) {
        }
        return ret;
    }

    /**
     * Maps each category name to Pair(newest_index, oldest_index), so first holds the start and
     * second the end that were passed to saveIndex. Returns null rather than an empty map when the
     * table is empty.
     */
    public static Map<String, Pair<Long, Long>> loadIndexes() {
        SQLiteDatabase db = getReadableDb();
        Map<String, Pair<Long, Long>> ret = null;
        Cursor cursor = db.query(
                "news_item_index",
                new String[]{
                        "category_name",
                        "newest_index",
                        "oldest_index"
                },
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.getCount() > 0) {
            ret = new HashMap<>();
            String catName;
            long newest;
            long oldest;
            while (cursor.moveToNext()) {
                catName = cursor.getString(0);
                newest = cursor.getLong(1);
                oldest = cursor.getLong(2);
                ret.put(catName, new Pair<>(newest, oldest));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Sets read to 1 on every news row with this url, in any category. The preceding existence
     * query skips the update when nothing matches, and the transaction commits only if the update
     * changed at least one row.
     */
    public static void markRead(String url) {
        try {
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            String sqlWhere = "url=?";
            String[] whereArgs = new String[]{url};
            String querySql = String.format("select url from news where %s",
                    sqlWhere);
            Cursor cursor = db.rawQuery(querySql, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("read", 1);
                int affectedRowCount = db.update("news", cv, sqlWhere, whereArgs);
                if (affectedRowCount > 0) {
                    db.setTransactionSuccessful();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        } catch (SQLiteException ex) {
        }
    }
}
