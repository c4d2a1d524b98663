/*
 * Tracks recycled news URLs in an in-memory set backed by a SQLite table kept at no more than 200
 * rows, plus a second set seeded from NewsDao.loadHateUrls and from addCachedUrl. init loads up to
 * 100 of the newest stored URLs, the hated URLs and the last sync index from AppConfig. refresh
 * sends that index in a blacklist request, and when the reply carries a different index and at
 * least one URL, it adds the URLs to memory and to the table and stores the index. startTimer
 * repeats refresh in the background, and isRecycled and filterRecycled let feed code drop items
 * whose URL is in either set.
 */
package com.evrovan.toptennews.recycle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleNewsManager {
    /**
     * Lazy singleton using double-checked locking; volatile ensures that other threads see a fully
     * built instance.
     */
    public static volatile RecycleNewsManager instance = null;

    public static RecycleNewsManager getInstance() {
        if (instance == null) {
            synchronized (RecycleNewsManager.class) {
                if (instance == null) {
                    instance = new RecycleNewsManager();
                }
            }
        }

        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        // The autoincrement id gives insertion order, which the newest-first read in
        // loadRecycledUrls relies on.
        db.execSQL("create table if not exists recycle_news_info(id integer primary key autoincrement,url text);");
    }

    /**
     * Guarded by synchronizing on the set itself, since the timer thread adds to it while other
     * threads query it.
     */
    private Set<String> recycledUrls = new HashSet<String>();
    private Set<String> cachedUrls = new HashSet<String>();
    /**
     * The server's last sync index, sent with every request and compared against each reply to
     * detect new data; it is 0 until init loads it.
     */
    private int lastIndex;

    /**
     * Call this before refresh or startTimer, so that requests carry the persisted index rather
     * than 0.
     */
    public void init() {
        loadRecycledUrls(NewsDao.getReadableDb());
        Set<String> hatedUrls = NewsDao.loadHateUrls();
        if (hatedUrls != null) {
            cachedUrls.addAll(hatedUrls);
        }
        loadLastIndex();
    }

    private void loadRecycledUrls(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // distinct is true, rows are ordered newest first by id and the limit is 100, so at
            // most the 100 latest distinct URLs reach memory even though the table can hold 200.
            // Any exception ends the read, and the URLs read so far are kept.
            cursor = db.query(true, "recycle_news_info",
                    new String[]{"url"},
                    null, null, null, null,
                    "id desc", "100");
            while (cursor.moveToNext()) {
                String url = cursor.getString(0);
                if (!TextUtils.isEmpty(url)) {
                    synchronized (recycledUrls) {
                        recycledUrls.add(url);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insertUrls(SQLiteDatabase db, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        try {
            // All inserts share one transaction: if any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch. The trim below runs either
            // way.
            db.beginTransaction();
            for (int i = 0; i < urls.size(); ++i) {
                ContentValues values = new ContentValues();
                values.put("url", urls.get(i));
                db.insert("recycle_news_info", "id", values);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteException e) {
            }
        }

        trimToLimit(db);
    }

    public void trimToLimit(SQLiteDatabase db) {
        // For example, 230 rows give an excess of 30, so 30 rows are deleted; 150 rows give -50,
        // so nothing is deleted.
        int expires = getExcessCount(db);

        if (expires > 0) {
            deleteOldest(db, expires);
        }
    }

    private void deleteOldest(SQLiteDatabase database, int expires) {
        if (expires > 0) {
            // The subquery picks the first `expires` ids that the table scan returns.
            String deleteQuery = "id IN (SELECT id FROM recycle_news_info limit 0," + Integer.toString(expires) + ")";
            try {
                database.beginTransaction();
                int rows = database.delete("recycle_news_info", deleteQuery, null);
                // The delete is committed only when exactly the expected number of rows went; any
                // other count rolls back, leaving the table as it was.
                if (rows == expires) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
            } finally {
                try {
                    database.endTransaction();
                } catch (SQLiteException e) {
                }
            }
        }
    }

    // Number of rows above the 200-row cap of the table
    private int getExcessCount(SQLiteDatabase db) {
        int excess = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT id FROM recycle_news_info", null);
            if (cursor != null) {
                // Negative when the table is below the cap; the method returns 0 if the query
                // throws.
                excess = cursor.getCount() - 200;
                cursor.close();
            }
        } catch (Exception e) {
        }
        return excess;
    }

    private void addRecycledUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        for (int i = 0; i < urls.size(); ++i) {
            String url = urls.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            synchronized (recycledUrls) {
                recycledUrls.add(url);
            }
        }
    }

    private void saveLastIndex(int index) {
        AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_Recycle_News_Id, index);
    }

    private void loadLastIndex() {
        lastIndex = AppConfig.getInstance().getInt(AppConfig.ConfigKey.Conf_Recycle_News_Id);
    }

    /**
     * Returns true only when the reply parses to a lastindex different from the current one and at
     * least one non-empty URL. A JSON error stops parsing but keeps whatever was read: if it
     * happens at url_infos, urls stays null and the result is false, but a failure midway through
     * the array still applies the URLs read so far when the index changed.
     */
    private boolean parseResponse(String response) {
        if (response == null) {
            return false;
        }
        int newIndex = lastIndex;
        List<String> urls = null;

        try {
            JSONObject obj = new JSONObject(response);
            newIndex = obj.getInt("lastindex");
            JSONArray array = obj.getJSONArray("url_infos");
            if (array.length() > 0) {
                urls = new ArrayList<String>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject tmpObj = (JSONObject) array.get(i);
                    String url = tmpObj.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
            }
        } catch (JSONException e) {
        }

        // In order: the memory set, then the table, then the persisted index, and the field is
        // updated last.
        if (newIndex != lastIndex && (urls != null && !urls.isEmpty())) {
            addRecycledUrls(urls);
            insertUrls(NewsDao.getWritableDb(), urls);
            saveLastIndex(newIndex);
            lastIndex = newIndex;
            return true;
        }
        return false;
    }

    public void refresh(boolean isSync) {
        ContentRequest builder = new ContentRequest().buildBlacklistRequest(SeNewsApplication.getAppContext(), lastIndex);
        BaseRequest request = new BaseRequest(builder);
        // A null response makes parseResponse return false, so nothing below acts.
        String response = request.fetch(String.class, 1);

        boolean dataAvailable = parseResponse(response);

        if (dataAvailable && !isSync) {
            // When new data arrives on a non-sync call, stored items are deleted by url.hashCode()
            // for every URL in recycledUrls, not only for the URLs just received.
            for (String url : recycledUrls) {
                AsyncDbOps.deleteById(url.hashCode());
            }
        }

        if (isSync && dataAvailable) {
            onSyncComplete();
        }
    }

    private Timer timer;

    public void startTimer() {
        // The timer is created only once, so repeated calls do nothing. Its thread runs
        // refresh(true) after 60000 ms and then every 300000 ms (one minute, then every five).
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refresh(true);
                }
            }, 60000, 300000);
        }
    }

    private void onSyncComplete() {

    }

    /**
     * A null or empty url returns false. recycledUrls is checked under its lock; cachedUrls is
     * checked only when checkCachedUrls is true and the url was not already found.
     */
    public boolean isRecycled(String url, boolean checkCachedUrls) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean recycled = false;
        synchronized (recycledUrls) {
            recycled = recycledUrls.contains(url);
        }

        if (checkCachedUrls && !recycled) {
            recycled = cachedUrls.contains(url);
        }

        return recycled;
    }

    public void addCachedUrl(String url) {
        synchronized (cachedUrls) {
            cachedUrls.add(url);
        }
    }

    /**
     * Removes matching items in place through the iterator, so the caller's list shrinks. Null
     * entries are kept, a null list is ignored, and lookups go through the singleton.
     */
    public void filterRecycled(List<NewsItem> items, boolean checkCachedUrls) {
        if (items == null) {
            return;
        }

        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            NewsItem cur = (NewsItem) iter.next();
            if (cur != null && RecycleNewsManager.getInstance().isRecycled(cur.url, checkCachedUrls)) {
                iter.remove();
            }
        }
    }
}
