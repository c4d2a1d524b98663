/*
 * Opens the push.db SQLite database through one shared helper and creates the recent_push table,
 * with indexes on its id and push_id columns. PushTable keeps the column definitions in a fixed
 * array. PushRecordStore looks up columns by array index (0 id, 1 push_id, 2 push_data, 3
 * push_status), so reordering the array changes which column each query uses.
 */
package com.evrovan.toptennews.localdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.toptennews.database.schema.TableColumn;

public class PushDbHelper extends SQLiteOpenHelper {
    public static class PushTable extends com.evrovan.toptennews.database.schema.BaseTable<Object> {
        final static private TableColumn[] columns;
        static {
            columns = new TableColumn[4];
            columns[0] = new TableColumn("id", TableColumn.ColumnType.INTEGER, -1, new TableColumn.ColumnFlag[]{TableColumn.ColumnFlag.AUTO_INCREMENT, TableColumn.ColumnFlag.PRIMARY_KEY});
            columns[1] = new TableColumn("push_id", TableColumn.ColumnType.VARCHAR, 32, null);
            columns[2] = new TableColumn("push_data", TableColumn.ColumnType.TEXT, -1, null);
            columns[3] = new TableColumn("push_status", TableColumn.ColumnType.INTEGER, -1, null);
        }

        static public String createTableSql() {
            StringBuilder createSql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            createSql.append(TABLE_NAME);
            createSql.append(" (");
            for (int i = 0; i < columns.length; i++) {
                createSql.append(columns[i].toString()+",");
            }
            // Removes the comma after the last column; with an empty array it would remove the
            // opening parenthesis instead.
            createSql.deleteCharAt(createSql.length()-1);
            createSql.append(")");
            return createSql.toString();
        }

        public static String getTableName(){
            return TABLE_NAME;
        }
        /**
         * No bounds check: a position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        public static TableColumn getColumn(int pos){
            return columns[pos];
        }
    }

    public volatile static PushDbHelper instance = null;
    /**
     * Double-checked locking on the volatile field creates a single helper; only the first call's
     * context is used, and later contexts are ignored.
     */
    public static PushDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsDbHelper.class) {
                if (instance == null) {
                    instance = new PushDbHelper(context, null);
                }
            }
        }
        return instance;
    }
    public PushDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VER);
    }

    static private final String TABLE_NAME = "recent_push";
    static private final String RECENT_PUSH_INDEX_ID = "RECENT_PUSH_INDEX_ID";
    static private final String RECENT_PUSH_INDEX_PUSH_ID = "RECENT_PUSH_INDEX_PUSH_ID";
    static private final String DB_NAME = "push.db";
    /**
     * SQLiteOpenHelper calls onCreate only when push.db does not exist yet; on an existing
     * database at this version, neither onCreate nor onUpgrade runs.
     */
    static private final int DB_VER = 1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PushTable.createTableSql());
        db.execSQL("CREATE INDEX IF NOT EXISTS " + RECENT_PUSH_INDEX_ID + " ON " +
                String.format("%s (%s)", TABLE_NAME, PushTable.getColumn(0).getName()));
        // The push_id index supports the lookup by push_id that PushRecordStore runs before each
        // insert.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + RECENT_PUSH_INDEX_PUSH_ID + " ON " +
                String.format("%s (%s)", TABLE_NAME, PushTable.getColumn(1).getName()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
