/*
 * Static helpers that pass NewsDao and PushRecordStore writes to AsyncTask background threads, so
 * UI-thread callers return at once and get no result back. Each async method passes its arguments
 * to execute, and doInBackground reads them back by position, casting from Object where needed.
 * uploadJsonList, deleteById and loadChannelList call NewsDao directly on the calling thread
 * instead. The three category updaters put only the columns they change into a ContentValues and
 * give it, with the category name, to NewsDao.updateCategory.
 */
package com.evrovan.toptennews.localdata;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.model.article.NewsItem;

import java.util.List;

import org.json.JSONObject;

public class AsyncDbOps {
	/**
	 * Runs on the calling thread; name may be reassigned before saving, so the stored key can
	 * differ from the argument.
	 */
	public static void uploadJsonList(String name, List<JSONObject> newsList) {
		// The 本地 channel is stored under its name plus its city (the short name), the key that
		// NewsDao.loadNews reads, so each city gets its own key. This assumes ChannelManager has a
		// channel named 本地.
		if ("本地".equals(name)) {
			// 本地频道的名字后面加上城市名
			name = "本地." + ChannelManager.getInstance().getChannel(name).getShortName();
		}
		NewsDao.saveNews(name, newsList);
	}
	
    public static void deleteCategoryAsync(String name) {
    	// Only hands the name to NewsDao.markRead, off the calling thread.
    	new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				NewsDao.markRead(params[0]);
				return null;
			}
		}.execute(name);
    }

    public static void deleteNewsAsync(String name) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                NewsDao.addHateUrl(params[0]);
                return null;
            }
        }.execute(name);
    }
    
    public static void loadNewsAsync(String name, NewsItem item) {
    	// doInBackground reads params[0] as the name and params[1] as the item, so the execute
    	// argument order must match.
    	new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				NewsDao.addFavorite((String) params[0], (NewsItem) params[1]);
				return null;
			}
    		
    	}.execute(name, item);
    }
    
    public static void deleteByIdAsync(int id) {
    	new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {
				NewsDao.removeFavorite(params[0]);
				return null;
			}
    		
    	}.execute(id);
    }
    
    /**
     * Same removal as deleteByIdAsync, but it blocks the calling thread until NewsDao returns.
     */
    public static void deleteById(int id) {
    	NewsDao.removeFavorite(id);
    }
    
    public static List<NewsItem> loadChannelList() {
    	return NewsDao.loadFavorites();
    }
    
    public static void updateFlags(String name, boolean isFixed, boolean isSelected) {
    	new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				// Booleans are stored as 1 or 0: isFixed true and isSelected false give is_fixed=1
				// and is_selected=0.
				values.put("is_fixed", ((Boolean) params[1]) ? 1 : 0);
				values.put("is_selected", ((Boolean) params[2]) ? 1 : 0);
				NewsDao.updateCategory((String) params[0], values);
				return null;
			}
    		
    	}.execute(name, isFixed, isSelected);
    }

    public static void updatePosition(String name, int position) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                ContentValues values = new ContentValues();
                values.put("pos", (int) params[1]);
                NewsDao.updateCategory((String) params[0], values);
                return null;
            }

        }.execute(name, position);
    }
    
    public static void updateDisplayName(String name, String title) {
    	new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("name_display", (String) params[1]);
				NewsDao.updateCategory((String) params[0], values);
				return null;
			}
    		
    	}.execute(name, title);
    }
    
    public static enum ExposureAction {
    	Showed,
    	Clicked
    }

    public static void saveRecordAsync(String pushId, String pushData,
                                       final ExposureAction exposureAction) {
        // The Boolean from insertPushRecord is never delivered to the caller, since onPostExecute
        // is not overridden.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return PushRecordStore.insertPushRecord(params[0], params[1]);
            }
        };

        // From Honeycomb on, plain execute queues tasks on one serial background thread, so the
        // thread pool executor lets this insert run without waiting behind other queued tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushId, pushData);
        } else {
            task.execute(pushId, pushData);
        }

    }
}
