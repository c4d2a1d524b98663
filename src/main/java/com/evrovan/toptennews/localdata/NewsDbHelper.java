/*
 * Owns the schema of the news database: it creates the tables on first open and brings older files
 * forward in onUpgrade. One instance is shared through getInstance, which uses double-checked
 * locking on a volatile field so that concurrent first calls construct it only once. Category and
 * recycle tables are delegated to CategoryManager and RecycleNewsManager, which are handed the
 * same database handle.
 */
package com.evrovan.toptennews.localdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.recycle.RecycleNewsManager;

public class NewsDbHelper extends SQLiteOpenHelper {
    public static final String TAG = NewsDbHelper.class.getSimpleName();
    public static volatile NewsDbHelper instance = null;

    /**
     * Arguments after the first successful call have no effect, because the first caller's
     * context, name and version fix the helper for the rest of the process.
     */
    public static NewsDbHelper getInstance(final Context context, final String databaseName, final int version) {
        if (instance == null) {
            synchronized (NewsDbHelper.class) {
                if (instance == null) {
                    instance = new NewsDbHelper(context, databaseName, null, version);
                }
            }
        }
        return instance;
    }

    private NewsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the current schema in one pass, so a fresh install does not go through onUpgrade;
     * every table statement in this class uses if not exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists news(id"
                + " integer primary key autoincrement,"
                + "cat_id varchar(64),"
                + "url varchar(256),"
                + "publish_time integer,"
                + "request_time integer,"
                + "json_text text,"
                + "read integer default(0));");
        createFavTable(db);
        RecycleNewsManager.createTable(db);
        CategoryManager.initCategoryTables(db);
        db.execSQL("create table if not exists news_item_index("
                + "category_name varchar(128) primary key,"
                + "oldest_index integer,"
                + "newest_index integer);");
        createOpTables(db);
        createNewsIndex(db);
        createHateTable(db);
        createDomainTable(db);
    }

    private void createFavTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists fav_news_info(id"
                + " integer primary key autoincrement,"
                + "cat_id varchar(64),"
                + "url_key integer,"
                + "json_text text,"
                + "from_tt integer default(0));");
    }

    private void createHateTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists hate_news_info(id"
                + " integer primary key autoincrement,"
                + "url text);");
    }

    private void createDomainTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists domains_info(domain_id"
                + " integer primary key,"
                + "domain_info text);");
    }

    /**
     * The hate and domain table calls run on every upgrade and rely on if not exists to do nothing
     * when those tables are already present. upgradeStep then runs once per version step; for
     * example, going from 1 to 5 calls it for targets 2, 3, 4 and 5, creating the op tables at 2
     * and the item index table at 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RecycleNewsManager.createTable(db);
        CategoryManager.upgradeCategories(db, oldVersion, newVersion);
        createHateTable(db);
        createDomainTable(db);
        migrateNewsColumns(db, oldVersion, newVersion);
        for (int i = oldVersion; i < newVersion; i++) {
            upgradeStep(db, i, i+1);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger2.d("db " + db.toString() + " opened");
    }

    private void upgradeStep(SQLiteDatabase db, int from, int to) {
        if (to == 2) {
            createOpTables(db);
        }
        if (to == 4) {
            createItemIndexTable(db);
        }
    }

    private void createOpTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists comment_op(comment_id"
                + " integer primary key,"
                + "op integer);");
        db.execSQL("create table if not exists news_op(sourceid"
                + " varchar(32) primary key,"
                + "url text,"
                + "reason integer,"
                + "extra_info varchar(140),"
                + "contact text,"
                + "op integer );");
    }

    private void createItemIndexTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists news_item_index("
                + "category_name varchar(128) primary key,"
                + "oldest_index integer,"
                + "newest_index integer);");
    }

    /**
     * Indexes news on cat_id ascending, then request_time and publish_time descending. It is
     * created only by onCreate, since onUpgrade does not call it.
     */
    private void createNewsIndex(SQLiteDatabase db) {
        db.execSQL("create index if not exists news_index on news ('"
                + "cat_id' ASC, '"
                + "request_time' DESC, '"
                + "publish_time' DESC)");
    }

    /**
     * The column additions are version-gated because alter table add fails when the column already
     * exists. A database below version 8 gains url and read, and one below version 9 gets the
     * favorites table.
     */
    private void migrateNewsColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL("alter table news add url varchar(256)");
            db.execSQL("alter table news add read integer default(0)");
        }
        if (oldVersion < 9 && newVersion >= 9) {
            createFavTable(db);
        }
    }
}
