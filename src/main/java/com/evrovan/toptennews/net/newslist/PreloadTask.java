/*
 * Loads the channel list from the local database on a background thread, removes recycled items
 * via RecycleNewsManager and caches the list in ApiConfig on the main thread. A static running
 * flag is shared by all instances: while it is set, another task's fetch returns null and caches
 * nothing.
 */
package com.evrovan.toptennews.net.newslist;

import android.os.AsyncTask;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.localdata.AsyncDbOps;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.recycle.RecycleNewsManager;

import java.util.List;

public class PreloadTask extends AsyncTask<Void, Void, List<NewsItem>> {

    @Override
    protected void onPostExecute(List<NewsItem> result) {
        deliverResult(result);
    }

    @Override
    protected List<NewsItem> doInBackground(Void... voids) {
        return fetchNews(voids);
    }

    protected List<NewsItem> fetchNews(Void... voids) {
        if (running) {
            return null;
        } else {
            running = true;
        }

        List<NewsItem> list = AsyncDbOps.loadChannelList();
        // The list returned is the same object passed to filterRecycled.
        RecycleNewsManager.getInstance().filterRecycled(list, false);

        return list;
    }

    protected void deliverResult(List<NewsItem> result) {
        running = false;

        // A null result, from a skipped run, leaves the cached collection unchanged.
        if (result != null) {
            // cache loaded list
            ApiConfig.getInstance().setCollection(result);
        }
    }

    private static boolean running = false;
}
