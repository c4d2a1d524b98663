/*
 * SQLite helper for the push database, which holds one message_id table of message ids and their
 * timestamps. Before each writable open it stores in AssistPreferences whether the database file
 * already existed. The flag therefore shows the state before this open creates the file.
 */
package com.evrovan.udp.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrovan.udp.push.prefs.AssistPreferences;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
    private Context mContext;

    public DBHelper(Context context) {
        super(context, "sogou_push", null, 1);
        mContext = context;
        checkDbExists();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        checkDbExists();

        return super.getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS message_id(" +
                "col_primary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_timestamp TEXT," +
                "col_msg_id TEXT)");
    }

    /**
     * The version is fixed at 1, so no upgrade steps ever run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * A null context skips the check and leaves the stored flag as it was.
     */
    private void checkDbExists() {
        if (null == mContext) {
            Log.v("TAG", "dbHelper--context==null");
            return;
        }


        File dbPath = mContext.getDatabasePath("sogou_push");
        if (null != dbPath && dbPath.exists()) {
            Log.v("TAG", "dbHelper--dbPath.exist");
            AssistPreferences.getInstance(mContext).setDbExist(true);
        } else {
            Log.v("TAG", "dbHelper--dbPath.noExist");
            AssistPreferences.getInstance(mContext).setDbExist(false);
        }
    }

}
