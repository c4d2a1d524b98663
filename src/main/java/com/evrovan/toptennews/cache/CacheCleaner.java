/*
 * Measures and deletes the app's cache and download files, and reports each result as an
 * IntLongPair on the default EventBus: 0 for a size result, 1 for a clear result, each paired with
 * the byte count. mState is a shared busy flag (0 idle, 1 measuring, 2 clearing) that each task
 * sets back to 0 when done. While it is not 0, new size or clear requests start nothing. cacheSize
 * keeps the last known size.
 */
package com.evrovan.toptennews.cache;

import android.content.Context;
import android.os.Environment;

import com.evrovan.toptennews.event.IntLongPair;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.utils.FileIoUtils;
import com.evrovan.toptennews.utils.StorageUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CacheCleaner {
    public static volatile int mState = 0;

    public static volatile long cacheSize = 0;

    private static final Runnable sizeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Any failure while measuring is reported as size 0 rather than thrown.
                cacheSize = CacheCleaner.computeCacheSize(SeNewsApplication.getAppContext());
            } catch (Exception e) {
                cacheSize = 0;
            }
            mState = 0;
            EventBus.getDefault().post(new IntLongPair(0, cacheSize));
        }
    };

    private static final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            try {
                CacheCleaner.clearAll(SeNewsApplication.getAppContext());
                // The size is reported as 0 whether clearing succeeded or threw.
                cacheSize = 0;
            } catch (Exception e) {
                cacheSize = 0;
            }
            mState = 0;
            EventBus.getDefault().post(new IntLongPair(1, cacheSize));
        }
    };

    public static void clearInternalCache(Context context) {
        FileIoUtils.deleteFiles(context.getCacheDir().getAbsolutePath(), false);
    }

    public static void clearExternalCache(Context context) {
        // External cache is touched only when storage is mounted, and getExternalCacheDir can
        // still return null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                FileIoUtils.deleteFiles(cacheDir.getAbsolutePath(), false);
            }
        }
    }

    public static void clearAll(Context context) {
        clearInternalCache(context);
        clearExternalCache(context);
        // Clears the internal cache, then the external cache, then the files and downloads.
        clearFilesAndDownloads(context);
    }

    public static void clearFilesAndDownloads(Context context) {
        File cacheFilesDir = StorageUtils.getCacheFilesDir();
        if (cacheFilesDir != null) {
            FileIoUtils.deleteFiles(cacheFilesDir.getAbsolutePath(), false);
        }

        // Deletes the downloads folder under the app files dir, then calls
        // AppInstallManager.removeAll and sets Conf_Download_Finished_Type to false.
        File appCacheDir = new File(context.getFilesDir(), "downloads");
        if (appCacheDir != null) {
            FileIoUtils.deleteFiles(appCacheDir.getAbsolutePath(), false);
        }

        AppInstallManager.getInstance().removeAll(context);
        AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Download_Finished_Type, false);
    }

    /**
     * Adds up the internal cache, the external cache when mounted, the cache files dir when
     * present and the whole files dir. Errors propagate to the caller, and sizeTask turns them
     * into 0.
     */
    public static long computeCacheSize(Context context) throws Exception {
        long totalSize = 0;

        totalSize += FileIoUtils.getFolderSize(context.getCacheDir().getAbsolutePath());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                totalSize += FileIoUtils.getFolderSize(cacheDir.getAbsolutePath());
            }
        }

        File cacheFilesDir = StorageUtils.getCacheFilesDir();
        if (cacheFilesDir != null) {
            totalSize += FileIoUtils.getFolderSize(cacheFilesDir.getAbsolutePath());
        }

        totalSize += FileIoUtils.getFolderSize(context.getFilesDir().getAbsolutePath());

        return totalSize;
    }

    /**
     * When idle, it sets state 1 and runs sizeTask before returning cacheSize. When busy, it
     * returns the last stored size unchanged.
     */
    public static long getCacheSize() {
        if (mState == 0) {
            mState = 1;
            new Thread(sizeTask).run();
        }

        return cacheSize;
    }

    /**
     * clearTask runs on a separate thread; the result is posted through the EventBus when done.
     */
    public static void clearCacheAsync() {
        // State 2 also blocks size requests until clearTask resets it to 0.
        if (mState == 0) {
            mState = 2;
            new Thread(clearTask).start();
        }
    }
}
