/*
 * Persists crash reports with deduplication. Each distinct report id gets one preferences entry
 * holding a JSON record of hourly occurrence counts and the name of a file with the first full
 * report. store either creates that record and file or only raises the count. drainEvents removes
 * up to limit records, reads and deletes their files, and returns reports carrying the counts.
 * Hour slots come from the static latestSlot, which is shared by all instances.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.plus.model.report.CrashReport2;
import com.evrovan.plus.util.FileUtil;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExceptionStore {
    private static long latestSlot = 0;

    private File dir;
    SharedPreferences prefs;

    private static class StoredException {
        /**
         * Maps a slot key in milliseconds to the number of occurrences counted under it.
         */
        Map<Long, Long> counts = new HashMap<Long, Long>();
        String fileName;
    }


    public ExceptionStore(Context context) {
        dir = new File(context.getFilesDir(), "exs");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        prefs = PrefsUtil.openPrefs(context, "SOGOUPLUS_EXS");
    }

    private StoredException loadStoredException(String id) {
        // Callers treat a null result as meaning no record exists for the id.
        return JsonUtil.fromJson3(prefs.getString(id, ""), StoredException.class);
    }

    /**
     * The file is deleted right after reading and before parsing, so a report is read at most
     * once. Any failure yields null.
     */
    private CrashReport2 readException(StoredException exception) {
        CrashReport2 crashReport2 = null;
        try {
            File file = new File(dir, exception.fileName);
            String eStr = new String(FileUtil.readBytes(file));
            file.delete();
            crashReport2 = JsonUtil.fromJson3(eStr, CrashReport2.class);
        } catch (Exception exception2) {
        }
        return crashReport2;
    }

    /**
     * The file is written first. If writing fails, no record or count is saved.
     */
    private boolean storeRecord(CrashReport2 cr, StoredException exception) {
        String eStr = writeEventFile(cr);
        if (null == eStr) {
            return false;
        } else {
            exception.fileName = eStr;
            return countEvent(cr, exception);
        }
    }

    private boolean putRecord(String id, StoredException eStored) {
        // commit writes synchronously; the method reports true whatever commit returns.
        prefs.edit().putString(id, JsonUtil.toJson2(eStored)).commit();

        return true;
    }

    private String writeEventFile(CrashReport2 cr) {
        try {
            // The name is "ex" followed by the crash time in milliseconds and ".dat".
            String name = String.format(Locale.US, "%s%d.dat", "ex", cr.ts);
            String eStr = JsonUtil.toJson2(cr);
            File file = new File(dir, name);
            FileUtil.writeBytes(file, eStr.getBytes());
            return name;
        } catch (Exception exception) {
        }
        return null;
    }

    // counts occurrences per hourly time slot
    private boolean countEvent(CrashReport2 cr, StoredException eStored) {
        // latestSlot only moves forward, set from cr.ts through TimeUtil.nextHour when a report is
        // at or past it. It starts at 0 in each process, so the first report always sets it. A
        // report with ts earlier than latestSlot is counted in the current bucket. For example,
        // counts {K: 2} under key K become {K: 3}.
        if (cr.ts >= latestSlot) {
            latestSlot = TimeUtil.nextHour(cr.ts);
        }
        long slot = latestSlot - 3600000L;
        Long value = eStored.counts.get(slot);
        if (null == value) {
            value = 1L;
        } else {
            value = value + 1;
        }
        eStored.counts.put(slot, value);
        return putRecord(cr.id, eStored);
    }

    /**
     * Every visited key is removed, including ones that fail to load, and all removals are
     * committed once at the end. With limit 5 it stops after the fifth report returned; a limit of
     * 0 or less never stops early and drains everything.
     */
    public List<CrashReport2> drainEvents(int limit) {
        List<CrashReport2> events = new ArrayList<CrashReport2>();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String id = entry.getKey();
            StoredException eStored = loadStoredException(id);
            editor.remove(id);
            if (null == eStored) {
                continue;
            }
            CrashReport2 cr = readException(eStored);
            if (null == cr) {
                // If the report file cannot be read, a report holding only the id is returned so
                // its counts are still sent.
                cr = new CrashReport2();
                cr.id = id;
            }
            cr.counts = eStored.counts;
            events.add(cr);
            if (--limit == 0) {
                break;
            }
        }
        editor.commit();
        return events;
    }

    /**
     * Returns true on both paths. For a known id only the count is raised, and the new report's
     * details are not written.
     */
    public boolean store(CrashReport2 cr) {
        StoredException eStored = loadStoredException(cr.id);
        if (null == eStored) {
            storeRecord(cr, new StoredException());
            return true;
        } else {
            countEvent(cr, eStored);
            return true;
        }
    }
}
