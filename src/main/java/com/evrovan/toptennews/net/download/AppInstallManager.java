/*
 * Tracks app package downloads in memory, keyed by task id, and relays start, progress, cancel,
 * finish and install events to listeners registered per task id. startDownload creates or reuses
 * an entry and attaches a FileVerifyTask supplied by the caller's factory. updateProgress and
 * finishDownload keep that entry current. installTask parks the entry in pendingInstall under its
 * package name until onInstalled matches it. scanDownloads and restoreTasks rebuild entries from
 * files left in downloadDir. Only singleton creation is locked; the maps are plain HashMaps.
 */
package com.evrovan.toptennews.net.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.http.cache.HttpClientProvider;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.notification.NotificationCallback;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInstallManager {
    /**
     * onDuplicate receives the existing file path when the task id is already tracked; createTask
     * is called for new and duplicate tasks alike.
     */
    public interface DownloadFactory {
        void onDuplicate(String path);

        FileVerifyTask createTask(String directory, String fileName);
    }

    public enum DownloadStatus {NoItem, Downloading, Cancled, OnDisk}

    ;

    /**
     * size is -1 until the first progress report; priority is -1 for entries rebuilt from disk.
     */
    public static class DownloadEntry {
        public String taskId;
        public String path;
        public long downloaded;
        public long size;
        public DownloadStatus status;
        public String packageName;
        long priority;
        FileVerifyTask request;
        NotificationCallback notification;
        public long startTime;
        public long finishTime;
    }

    public interface DownloadListener2 {
        void onStart();

        void onProgress(int downloaded, int total);

        void onCancel();

        void onFinished();

        void onInstalledCallback();
    }

    private static AppInstallManager instance;
    private static final String TAG = AppInstallManager.class.getSimpleName();
    /**
     * Computed when the class is first loaded, so the application context must already be
     * available at that point.
     */
    public static String downloadDir = SeNewsApplication.getAppContext().getFilesDir().getAbsolutePath() + "/downloads";

    private static class Lock {
    }

    /**
     * Guards only the creation of the singleton.
     */
    private static Lock lock = new Lock();

    /**
     * Entries stay here until deleteTask removes them; a finished or installed download remains
     * tracked.
     */
    private final Map<String, DownloadEntry> tasks = new HashMap<String, DownloadEntry>();
    /**
     * A task's list is dropped once its last listener unregisters, so a missing key means nobody
     * is listening.
     */
    private final Map<String, List<DownloadListener2>> listeners = new HashMap<String, List<DownloadListener2>>();
    /**
     * Keyed by package name, not task id: installTask fills it and onInstalled drains it.
     */
    private final Map<String, DownloadEntry> pendingInstall = new HashMap<String, DownloadEntry>();
    /**
     * Holds whatever strings callers add: package names from onInstalled and the ids passed to
     * addIgnored.
     */
    private final Set<String> ignored = new HashSet<String>();

    public static AppInstallManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppInstallManager();
            }
        }
        return instance;
    }

    public static void ensureDownloadDir(Context context) {
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * A non-directory at downloadDir is deleted and recreated as a directory. Each regular file
     * becomes an OnDisk entry whose downloaded equals its size, with start and finish times taken
     * from the file's modification time.
     */
    public static List<DownloadEntry> scanDownloads(Context context) {
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdir();
        }

        List<DownloadEntry> result = new ArrayList<DownloadEntry>();
        PackageManager packageManager = context.getPackageManager();

        for (File f : StorageUtils.listRegularFiles(dir)) {
            String fname = f.getName();
            // getName has no slash, so pos1 stays 0; for "abc.apk" the task id becomes "abc".
            int pos1 = fname.lastIndexOf("/");
            pos1 = pos1 >= 0 ? pos1 : 0;
            String taskId = fname.substring(pos1, fname.lastIndexOf("."));

            DownloadEntry entry = new DownloadEntry();
            entry.taskId = taskId;
            entry.path = f.getAbsolutePath();
            entry.size = f.length();
            entry.priority = -1;
            entry.downloaded = entry.size;
            entry.status = DownloadStatus.OnDisk;
            entry.startTime = f.lastModified();
            entry.finishTime = entry.startTime;
            // PackageManager returns null for files it cannot read as a package archive; such
            // files are left out of the result but stay on disk.
            PackageInfo info = packageManager.getPackageArchiveInfo(entry.path, 0);
            if (info != null) {
                entry.packageName = info.packageName;
                result.add(entry);
            }
        }
        return result;
    }

    protected AppInstallManager() {
    }

    public void setStatus(DownloadEntry entry, DownloadStatus status) {
        if (entry != null) {
            entry.status = status;
        }
    }

    public DownloadEntry getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * For a new id the file path is downloadDir + "/" + taskId + "." + ext, e.g.
     * ".../downloads/42.apk" for id "42" and ext "apk". A repeated id keeps its entry and path,
     * updates only the priority and calls onDuplicate.
     */
    public void startDownload(final String taskId, String ext, String packageName, final long priority, Context context, DownloadFactory factory) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            entry.priority = priority;
            factory.onDuplicate(entry.path);
        } else {
            String path = downloadDir + "/" + taskId + "." + ext;
            entry = new DownloadEntry();
            entry.status = DownloadStatus.NoItem;
            entry.downloaded = 0L;
            entry.size = -1;
            entry.priority = priority;
            entry.startTime = System.currentTimeMillis();
            entry.path = path;
            entry.taskId = taskId;
            entry.packageName = packageName;
            tasks.put(taskId, entry);
            setStatus(entry, DownloadStatus.Downloading);
        }
        // A fresh verifier replaces any earlier one, and removeTask uses it to reach the in-flight
        // request.
        entry.request = factory.createTask(downloadDir, taskId + "." + ext);

        List<DownloadListener2> ls = listeners.get(taskId);
        if (ls != null) {
            for (DownloadListener2 l : ls) {
                l.onStart();
            }
        }
    }

    public void setNotification(String taskId, NotificationCallback notification) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            entry.notification = notification;
        }
    }

    /**
     * The entry keeps the long values, but listeners receive int casts, so counts above 2^31-1
     * bytes wrap to negative numbers.
     */
    public void updateProgress(String taskId, long downloaded, long size) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            entry.downloaded = downloaded;
            entry.size = size;

            List<DownloadListener2> ls = listeners.get(taskId);
            if (ls != null) {
                for (DownloadListener2 l : ls) {
                    l.onProgress((int) downloaded, (int) size);
                }
            }
        }
    }

    /**
     * Only notifies listeners; the entry, its status and its request are left alone, and
     * removeTask is what stops and drops a download.
     */
    public void cancelTask(String taskId) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            List<DownloadListener2> ls = listeners.get(taskId);
            if (ls != null) {
                for (DownloadListener2 l : ls) {
                    l.onCancel();
                }
            }
        }
    }

    /**
     * An empty packageName keeps the name already on the entry.
     */
    public void finishDownload(String taskId, String packageName) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            entry.finishTime = System.currentTimeMillis();
            entry.status = DownloadStatus.OnDisk;
            if (!TextUtils.isEmpty(packageName)) {
                entry.packageName = packageName;
            }

            List<DownloadListener2> ls = listeners.get(taskId);
            if (ls != null) {
                for (DownloadListener2 l : ls) {
                    l.onFinished();
                }
            }
            // Cleared after the listeners run, so a later removeTask finds no request to cancel.
            entry.request = null;
        }
    }

    /**
     * For a tracked task this cancels the HTTP request through the verifier's BaseRequest, resets
     * the DownloadTask and dismisses the entry's notification. For an untracked task it cancels
     * the notification by id, but only when the id is positive.
     */
    public void removeTask(Context context, String taskId, int notificationId) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            FileVerifyTask fileVerifyTask = entry.request;
            BaseRequest r = null;
            if (fileVerifyTask != null) {
                r = fileVerifyTask.getResult();
            }

            if (r != null) {
                r.cancel(HttpClientProvider.getInstance().getClient(HttpClientProvider.INTERCEPTOR_CLIENT));
                ResponseCallback listener = r.getListener();
                if (listener instanceof DownloadTask) {
                    DownloadTask t = (DownloadTask) listener;
                    t.cancelNotification();
                    t.registerListener(DownloadStatus.NoItem);
                }
            }
            if (entry.notification != null) {
                entry.notification.dismiss(context, true);
            }
        } else if (notificationId > 0) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }
        // Runs on both paths, so the map entry and the file go away even when nothing was in
        // flight.
        deleteTask(taskId);
    }

    /**
     * An unknown id does nothing. Otherwise the file is deleted on the thread pool instead of the
     * calling thread, and listeners get onCancel as for a user cancel.
     */
    public void deleteTask(final String taskId) {
        final DownloadEntry entry = tasks.remove(taskId);
        if (entry != null) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    new File(params[0]).delete();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.path);

            List<DownloadListener2> ls = listeners.get(taskId);
            if (ls != null) {
                for (DownloadListener2 l : ls) {
                    l.onCancel();
                }
            }
        }
    }

    /**
     * Entries already tracked win over restored ones, and within the list the first entry for an
     * id wins.
     */
    public void restoreTasks(List<DownloadEntry> entries) {
        if (entries != null) {
            for (DownloadEntry entry : entries) {
                if (tasks.get(entry.taskId) == null) {
                    tasks.put(entry.taskId, entry);
                }
            }
        }
    }

    public void addIgnored(Set<String> ids) {
        if (ids != null) {
            ignored.addAll(ids);
        }
    }

    /**
     * Adding the same listener twice makes it receive each event twice.
     */
    public void registerListener(String taskId, DownloadListener2 listener) {
        Logger2.d(TAG, String.format("register downloadview for %s", taskId));
        List<DownloadListener2> ls = listeners.get(taskId);
        if (ls == null) {
            ls = new ArrayList<DownloadListener2>();
            listeners.put(taskId, ls);
        }
        ls.add(listener);
    }

    /**
     * List.remove drops one occurrence, so a listener registered twice must be unregistered twice.
     */
    public void unregisterListener(String taskId, DownloadListener2 listener) {
        Logger2.d(TAG, String.format("unregister downloadview for %s", taskId));
        List<DownloadListener2> ls = listeners.get(taskId);
        if (ls != null) {
            ls.remove(listener);
            if (ls.isEmpty()) {
                listeners.remove(taskId);
            }
        }
    }

    /**
     * A tracked task takes taskName as its package name when one is given, and is stored in
     * pendingInstall under that name so onInstalled can match it. An untracked task installs from
     * path and clears its notification when the id is positive. If both are missing, nothing
     * happens.
     */
    public void installTask(Context context, String taskName, String taskId, String path, int notificationId, boolean fromAutoInstall) {
        DownloadEntry entry = tasks.get(taskId);
        if (entry != null) {
            if (!TextUtils.isEmpty(taskName)) {
                entry.packageName = taskName;
            }
            pendingInstall.put(entry.packageName, entry);
            ScreenUtils.downloadAndInstallApk(context, entry.path);
            if (fromAutoInstall) {
                PbiReporter.pingCommercialEvent(PbiReporter.CommercialEventType.Auto_Install, entry.priority, 0, PbiReporter.ClickType.NotClick, entry.packageName, 0);
            }
        } else if (path != null) {
            ScreenUtils.downloadAndInstallApk(context, path);
            if (notificationId > 0) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notificationId);
            }
        }
    }

    /**
     * The package is added to ignored even when no install was pending. A matched entry is removed
     * from pendingInstall only; it stays in tasks.
     */
    public void onInstalled(String packageName, boolean autoInstall) {
        ignored.add(packageName);
        DownloadEntry entry = pendingInstall.remove(packageName);
        if (entry != null) {
            List<DownloadListener2> ls = listeners.get(entry.taskId);
            if (ls != null) {
                for (DownloadListener2 l : ls) {
                    l.onInstalledCallback();
                }
            }
            if (entry.notification != null) {
                entry.notification.dismiss(SeNewsApplication.getAppContext(), true);
            }
        }
    }

    public void removeIgnored(String taskId) {
        ignored.remove(taskId);
    }

    public boolean isIgnored(String taskId) {
        return ignored.contains(taskId);
    }

    public void removeAll(Context context) {
        // removeTask drops entries from tasks, so iterate over a copy
        for (Map.Entry<String, DownloadEntry> entry : new HashMap<String, DownloadEntry>(tasks).entrySet()) {
            // Every key in the copy is tracked when its turn comes, so -1 just turns off the by-id
            // notification fallback.
            removeTask(context, entry.getKey(), -1);
            if (entry.getValue().notification != null) {
                entry.getValue().notification.dismiss(context, true);
            }
        }
    }
}
