/*
 * Singleton wrapper around DBHelper that offers insert, delete-by-column and select-by-column on
 * any table. Each call opens the writable database and closes it before returning, so no
 * connection is held between calls. The Context given to the first getInstance call is used for
 * the life of the process, and later Contexts are ignored.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {

    private DBHelper dbHelper;
    private static DBManager instance;

    private DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public synchronized static DBManager getInstance(Context context) {
        if (null == instance) {
            instance = new DBManager(context);
        }

        return instance;
    }

    /**
     * A null ContentValues or an empty table name makes the call a no-op. The insert result is not
     * checked, so the log line prints even when no row was added.
     */
    public void insert(String table, ContentValues contentValues) {
        if (null == contentValues || TextUtils.isEmpty(table)) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(table, null, contentValues);
        Log.v("TAG", "insert-succ");
        db.close();
    }

    /**
     * Deletes every row whose col equals value; any empty argument makes the call a no-op.
     */
    public void deleteRecord(String table, String value, String col) {
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(value) || TextUtils.isEmpty(col)) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, col + "=?", new String[]{value});

        db.close();
    }

    /**
     * Returns null for an empty table name or null columns. With an empty col or value every row
     * is returned; otherwise only rows where col equals value. Each row becomes a map from each
     * requested column name to its string value, in cursor order. An empty list means no match.
     */
    public ArrayList<HashMap<String, String>> query(String table, String value, String col, String[] columns) {
        if (TextUtils.isEmpty(table) || null == columns) {
            return null;
        }

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        if (TextUtils.isEmpty(col) || TextUtils.isEmpty(value)) {
            cursor = db.query(table, columns, null, null, null, null, null);
        } else {
            cursor = db.query(table, columns, col + "=?", new String[]{value}, null, null, null);
        }
        Log.v("TAG", "cursorCount:" + cursor.getCount());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                String val = cursor.getString(cursor.getColumnIndex(columns[i]));
                map.put(columns[i], val);
            }

            list.add(map);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

}
