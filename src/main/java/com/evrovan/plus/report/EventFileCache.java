/*
 * Keeps unsent event payloads as files named "sce_" plus a millisecond count plus ".dat" in a
 * directory under the app's files dir. It tracks them in an in-memory list. On construction it
 * loads the existing files and trims the list to 10 entries. save appends a new file, and
 * peekEvent returns the head of the list. release deletes a file and drops it from the list, so
 * callers send the head, release it, then peek again.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.util.FileUtil;
import com.evrovan.plus.util.LogUtil2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventFileCache {
    private static final String TAG = EventFileCache.class.getCanonicalName();
    private File dir;
    private List<CachedEvent> cachedEvents;

    public EventFileCache(Context context, String dirName) {
        dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        cachedEvents = loadCachedEvents();
    }

    /**
     * Entries loaded here carry no bytes; getData reads them later. Trimming removes from the
     * front of the listFiles order, so with 13 files the first 3 returned are deleted and the last
     * 10 kept.
     */
    private List<CachedEvent> loadCachedEvents() {
        List<CachedEvent> events = new ArrayList<CachedEvent>();
        File[] files = dir.listFiles(fileFilter);
        if (files != null && files.length > 0) {
            for (File file : files) {
                CachedEvent event = new CachedEvent(file);
                events.add(event);
            }
            // keep at most 10 cached files
            while (events.size() > 10) {
                events.get(0).file.delete();
                events.remove(0);
            }
        }
        LogUtil2.debug(TAG, "load " + events.size() + " cached event files");
        return events;
    }

    private FilenameFilter fileFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("sce_");
        }
    };

    public CachedEvent peekEvent() {
        return cachedEvents.isEmpty() ? null : cachedEvents.get(0);
    }

    /**
     * Removal from the list relies on equals comparing absolute paths, so an entry built
     * separately for the same file is still removed.
     */
    public void release(CachedEvent cachedEvent) {
        cachedEvent.file.delete();
        cachedEvents.remove(cachedEvent);
        LogUtil2.debug(TAG, "release event " + cachedEvent.file.getName() + ", cached:"
                + cachedEvents.size());
    }

    public boolean save(byte[] data) {
        // Null or empty data writes nothing but still returns true.
        if (data != null && data.length != 0) {
            String filename = String.format(Locale.US, "%s%d.dat", "sce_", System.currentTimeMillis());
            File file = new File(dir, filename);
            try {
                FileUtil.writeBytes(file, data);
            } catch (Exception e) {
                LogUtil2.error(TAG, "error save file " + file.getAbsolutePath(), e);
                // On a write failure the list is left unchanged and false tells the caller to keep
                // the events in memory.
                return false;
            }
            // Keeping the bytes in the entry means they need not be read back from the file when
            // it is sent.
            cachedEvents.add(new CachedEvent(file, data));
            LogUtil2.debug(TAG,
                    "save event to " + filename + ", total cache count: " + cachedEvents.size());
        }
        return true;
    }

    /**
     * file identifies the entry. data stays null until it is read or when the entry was created
     * from a directory listing.
     */
    public static class CachedEvent {
        public File file;
        public byte[] data;

        public CachedEvent(File file) {
            this.file = file;
        }

        public CachedEvent(File file, byte[] data) {
            this.file = file;
            this.data = data;
        }

        public String getFileName() {
            return file != null ? file.getName() : "?";
        }

        /**
         * Reads the file once and keeps the bytes. On a read failure it logs the error and returns
         * null, and a later call tries the read again.
         */
        public byte[] getData() {
            if (data == null) {
                try {
                    data = FileUtil.readBytes(file);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "error read file " + file.getAbsolutePath(), e);
                }
            }
            return data;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CachedEvent) {
                CachedEvent cachedEvent = (CachedEvent) o;
                return file.getAbsolutePath().equals(cachedEvent.file.getAbsolutePath());
            }
            return super.equals(o);
        }
    }
}
