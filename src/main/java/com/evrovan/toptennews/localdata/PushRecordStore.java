/*
 * Records push ids in the recent_push table so a push can be checked against ones already stored,
 * and trims old rows as the table grows. Both methods first pass the id through
 * ScreenUtils.encodeKey and compare it with the stored encoded value, so lookups match only ids
 * saved through the same encoding. hasPushId only reads. insertPushRecord runs its duplicate
 * check, trimming and insert inside one transaction on the shared PushDbHelper database.
 */
package com.evrovan.toptennews.localdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.sohu.cyan.android.sdk.util.h;

public class PushRecordStore {
    public static boolean hasPushId(String pushId) {
        boolean hasPushId = false;
        Cursor cursor = null;
        // When h.isBlank(pushId) is true, the database is never opened and the result is false.
        if (!h.isBlank(pushId)) {
            // Any exception here is swallowed and leaves the result false, so a database error
            // reads the same as an id not found.
            try {
                pushId = ScreenUtils.encodeKey(pushId);
                PushDbHelper dbHelper = PushDbHelper.getInstance(SeNewsApplication.getAppContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query(true, PushDbHelper.PushTable.getTableName(),
                        new String[]{PushDbHelper.PushTable.getColumn(1).getName()},
                        String.format("%s=?", PushDbHelper.PushTable.getColumn(1).getName()),
                        new String[]{pushId}, null, null, null, null);
                // A distinct query on push_id; one matching row is enough to report the id as
                // present.
                if (cursor != null && cursor.getCount() > 0) {
                    hasPushId = true;
                } else {
                    hasPushId = false;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasPushId;
    }

    public static boolean insertPushRecord(String pushId, String pushData) {
        SQLiteDatabase db = null;
        try {
            if (!h.isBlank(pushId)) {
                pushId = ScreenUtils.encodeKey(pushId);
                PushDbHelper dbHelper = PushDbHelper.getInstance(SeNewsApplication.getAppContext());
                db = dbHelper.getWritableDatabase();
                // beginTransaction takes SQLite's exclusive lock, so two parallel calls with the
                // same id cannot both pass the duplicate check and both insert.
                db.beginTransaction();
                Cursor cursor = db.query(true, PushDbHelper.PushTable.getTableName(),
                        new String[]{PushDbHelper.PushTable.getColumn(1).getName()},
                        String.format("%s=?", PushDbHelper.PushTable.getColumn(1).getName()),
                        new String[]{pushId}, null, null, null, null);
                boolean hasPushId = false;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hasPushId = true;
                    }
                    cursor.close();
                }

                boolean insertSuccess = false;
                // A duplicate skips the insert and leaves the transaction unmarked, so
                // endTransaction rolls back and the method returns false.
                if (!hasPushId) {
                    long idStart = 0L;
                    long idEnd = 0L;
                    // Both limits apply to the span of id values, not to the number of rows, so
                    // ids left behind by deleted rows still count.
                    long keepRange = 70L;
                    long deleteRange = 20L;
                    String query = String.format("SELECT MAX(%s) FROM %s",
                            PushDbHelper.PushTable.getColumn(0).getName(), PushDbHelper.PushTable.getTableName());
                    cursor = db.rawQuery(query, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            idEnd = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    query = String.format("SELECT MIN(%s) from %s",
                            PushDbHelper.PushTable.getColumn(0).getName(), PushDbHelper.PushTable.getTableName());
                    cursor = db.rawQuery(query, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            idStart = cursor.getLong(0);
                        }
                        cursor.close();
                    }

                    // 记录过多时删除较旧的记录
                    if (idEnd - idStart > keepRange) {
                        // Example: ids 1 to 100 give idEnd 100 and idStart 1; since 99 is more
                        // than 70, rows with id below 100 - 70 + 20 = 50 are deleted, leaving ids
                        // 50 to 100.
                        String deleteWhereClause = String.format("%s < %d",
                                PushDbHelper.PushTable.getColumn(0).getName(), idEnd - keepRange + deleteRange);
                        db.delete(PushDbHelper.PushTable.getTableName(), deleteWhereClause, null);
                    }

                    ContentValues values = new ContentValues();
                    values.put(PushDbHelper.PushTable.getColumn(1).getName(), pushId);
                    values.put(PushDbHelper.PushTable.getColumn(2).getName(), pushData);
                    // Every new record starts with push_status 0.
                    values.put(PushDbHelper.PushTable.getColumn(3).getName(), 0);
                    long id = db.insert(PushDbHelper.PushTable.getTableName(), null, values);
                    // insert returns -1 on failure; the transaction is then not marked successful,
                    // and endTransaction also undoes the trimming delete above.
                    if (id >= 0) {
                        insertSuccess = true;
                        db.setTransactionSuccessful();
                    }
                }

                db.endTransaction();
                return insertSuccess;
            }
        } catch (SQLiteException e) {
            // A failure inside the transaction still ends it, uncommitted.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            return false;
        }
        // Reached only when h.isBlank(pushId) is true; nothing is opened or written.
        return false;
    }



}
