/*
 * Keeps the news category (channel) list in two SQLite tables: one holds the user's current list
 * and the other the default list the app last shipped or received. Built-in defaults are held per
 * version in a static map. On a database upgrade, and again when the server sends a list, the
 * stored user list is compared with the stored defaults to tell whether the user customised it. A
 * customised list is merged with the new defaults; otherwise it is replaced by them. Names of
 * added categories collect in a static set that getCategoriesForDisplay later writes to AppConfig
 * and clears.
 */
package com.evrovan.toptennews.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.localdata.NewsDao;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.recycle.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager {

    /**
     * Maps a default-list version (1, 2 or 3, set by the static block) to its ordered category
     * list; the lists hold the same Channel objects as the arrays below, not copies.
     */
    private static final Map<Integer, List<Channel>> categoryMap = new HashMap<Integer, List<Channel>>();

    // default category list for different version
    private static final Channel[] defaultCategoriesV1 = {
            new Channel("推荐", 3, null, null, "Headline"),
            new Channel("头条", 1, null, null, "Toutiao"),
            new Channel("娱乐", 1, null, null, "Entertainment"),
            new Channel("历史", 1, null, null, "History"),
            new Channel("美女", 1, null, null, "Beauty"),
            new Channel("军事", 1, null, null, "Military"),
            new Channel("图集", 1, null, null, "Gallery"),
            new Channel("笑话", 1, null, null, "Joke"),
            new Channel("奇趣", 1, null, null, ""),
            new Channel("社会", 1, null, null, "Society"),
            new Channel("股票", 1, null, null, "Stock"),
            new Channel("体育", 1, null, null, "Sports"),
            new Channel("重口味", 1, null, null, "strong"),
            new Channel("女性时尚", 1, "女性", null, "Women"),
            new Channel("情感", 1, null, null, "Emotion"),
            new Channel("汽车", 1, null, null, "Car"),
            new Channel("精选", 1, null, null, "Selection"),
            new Channel("美食", 1, null, null, "Food"),
            new Channel("科学", 1, null, null, "Science"),
            new Channel("商业", 1, null, null, "Business"),
            new Channel("互联网", 1, null, null, "Internet"),
            new Channel("育儿", 0, null, null, "Parenting"),
            new Channel("数码", 0, null, null, "Digital"),
            new Channel("国际足球", 0, "足球", null, "Football"),
            new Channel("保健", 0, null, null, "Health"),
            new Channel("星座", 0, null, null, "Constellation"),
            new Channel("旅游", 0, null, null, "Travel"),
            new Channel("nba", 0, "NBA", null, "NBA"),
            new Channel("家居", 0, null, null, "Home"),
            new Channel("动漫", 0, null, null, "Cartoon"),
            new Channel("摄影", 0, null, null, "Photography"),
            new Channel("电影", 0, null, null, "Movie"),
            new Channel("读书", 0, null, null, "Reading"),
            new Channel("本地", 0, "北京", null, "Local"),
            new Channel("创意", 0, null, null, "Originality"),
            new Channel("钓鱼", 0, null, null, "Fishing"),
            new Channel("收藏", 0, null, null, "Collection"),
            new Channel("中医", 0, null, null, "Chinese Medicine")
    };
    /**
     * Same as V1 except that the beauty entry is stored under the name 小呆萌 with 美女 as its display
     * name, the joke entry gains a display name, GIF is added and the stock entry is gone;
     * mergeCategories relies on this rename when upgrading from version 1.
     */
    private static final Channel[] defaultCategoriesV2 = {
            new Channel("推荐", 3, null, null, "Headline"),
            new Channel("头条", 1, null, null, "Toutiao"),
            new Channel("娱乐", 1, null, null, "Entertainment"),
            new Channel("历史", 1, null, null, "History"),
            new Channel("小呆萌", 1, "美女", null, "Beauty"),
            new Channel("军事", 1, null, null, "Military"),
            new Channel("图集", 1, null, null, "Gallery"),
            new Channel("笑话", 1, "段子", null, "Joke"),
            new Channel("GIF", 1, null, null, "Joke"),
            new Channel("奇趣", 1, null, null, ""),
            new Channel("社会", 1, null, null, "Society"),
            new Channel("体育", 1, null, null, "Sports"),
            new Channel("重口味", 1, null, null, "strong"),
            new Channel("女性时尚", 1, "女性", null, "Women"),
            new Channel("情感", 1, null, null, "Emotion"),
            new Channel("汽车", 1, null, null, "Car"),
            new Channel("精选", 1, null, null, "Selection"),
            new Channel("美食", 1, null, null, "Food"),
            new Channel("科学", 1, null, null, "Science"),
            new Channel("商业", 1, null, null, "Business"),
            new Channel("互联网", 1, null, null, "Internet"),
            new Channel("育儿", 0, null, null, "Parenting"),
            new Channel("数码", 0, null, null, "Digital"),
            new Channel("国际足球", 0, "足球", null, "Football"),
            new Channel("保健", 0, null, null, "Health"),
            new Channel("星座", 0, null, null, "Constellation"),
            new Channel("旅游", 0, null, null, "Travel"),
            new Channel("nba", 0, "NBA", null, "NBA"),
            new Channel("家居", 0, null, null, "Home"),
            new Channel("动漫", 0, null, null, "Cartoon"),
            new Channel("摄影", 0, null, null, "Photography"),
            new Channel("电影", 0, null, null, "Movie"),
            new Channel("读书", 0, null, null, "Reading"),
            new Channel("本地", 0, "北京", null, "Local"),
            new Channel("创意", 0, null, null, "Originality"),
            new Channel("钓鱼", 0, null, null, "Fishing"),
            new Channel("收藏", 0, null, null, "Collection"),
            new Channel("中医", 0, null, null, "Chinese Medicine")
    };

    /**
     * Adds the video entry at index 1 and gives the joke entry a request name; because the table
     * key is the name, the video entry is told apart by its name 大图视频, not by its display name.
     */
    private static final Channel[] defaultCategoriesV3 = {
            new Channel("推荐", 3, null, null, "Headline"),
            new Channel("大图视频", 1, "视频", null, "video"),
            new Channel("头条", 1, null, null, "Toutiao"),
            new Channel("娱乐", 1, null, null, "Entertainment"),
            new Channel("历史", 1, null, null, "History"),
            new Channel("小呆萌", 1, "美女", null, "Beauty"),
            new Channel("军事", 1, null, null, "Military"),
            new Channel("图集", 1, null, null, "Gallery"),
            new Channel("笑话", 1, "段子", "段子", "Joke"),
            new Channel("GIF", 1, null, null, "Joke"),
            new Channel("奇趣", 1, null, null, ""),
            new Channel("社会", 1, null, null, "Society"),
            new Channel("体育", 1, null, null, "Sports"),
            new Channel("重口味", 1, null, null, "strong"),
            new Channel("女性时尚", 1, "女性", null, "Women"),
            new Channel("情感", 1, null, null, "Emotion"),
            new Channel("汽车", 1, null, null, "Car"),
            new Channel("精选", 1, null, null, "Selection"),
            new Channel("美食", 1, null, null, "Food"),
            new Channel("科学", 1, null, null, "Science"),
            new Channel("商业", 1, null, null, "Business"),
            new Channel("互联网", 1, null, null, "Internet"),
            new Channel("育儿", 0, null, null, "Parenting"),
            new Channel("数码", 0, null, null, "Digital"),
            new Channel("国际足球", 0, "足球", null, "Football"),
            new Channel("保健", 0, null, null, "Health"),
            new Channel("星座", 0, null, null, "Constellation"),
            new Channel("旅游", 0, null, null, "Travel"),
            new Channel("nba", 0, "NBA", null, "NBA"),
            new Channel("家居", 0, null, null, "Home"),
            new Channel("动漫", 0, null, null, "Cartoon"),
            new Channel("摄影", 0, null, null, "Photography"),
            new Channel("电影", 0, null, null, "Movie"),
            new Channel("读书", 0, null, null, "Reading"),
            new Channel("本地", 0, "北京", null, "Local"),
            new Channel("创意", 0, null, null, "Originality"),
            new Channel("钓鱼", 0, null, null, "Fishing"),
            new Channel("收藏", 0, null, null, "Collection"),
            new Channel("中医", 0, null, null, "Chinese Medicine")
    };

    /**
     * Flag value 3, by the bit layout this class uses when reading rows (2 for fixed, 1 for
     * selected), marks the single video channel as fixed and selected.
     */
    private static final Channel[] videoCategories = {
        new Channel("视频", 3, null, null, "Headline")
    };

    static {
        // Registration must finish before any lookup, since getCategoriesForVersion reads the map;
        // the static block runs once when the class is first used.
        registerCategories(1, defaultCategoriesV1);
        registerCategories(2, defaultCategoriesV2);
        registerCategories(3, defaultCategoriesV3);
    }
    
    /**
     * Writes each array index into the Channel itself as its order, so the shared default objects
     * carry positions 0..n-1 and later reads of them see these orders.
     */
    private static void registerCategories(int version, Channel[] categories) {
        List<Channel> categoryList = new ArrayList<Channel>();
        for (int i = 0; i < categories.length; i++) {
        		Channel category = categories[i];
        		category.setOrder(i);
            categoryList.add(category);
        }

        categoryMap.put(version, categoryList);
    }

    /**
     * Walks down from the requested version to 1 and returns the first registered list; for
     * example version 9 checks 9 through 4, finds nothing and returns the V3 list. It returns null
     * only for versions below 1, and it hands out the shared list, not a copy.
     */
    private static List<Channel> getCategoriesForVersion(int version) {
        for (int v = version; v >= 1; v--) {
            List<Channel> categories = categoryMap.get(v);
            if (categories != null) {
                return categories;
            }
        }

        return null;
    }

    /**
     * Both tables share one schema built by createCategoryTable; the legacy table named category
     * is read only by loadOldCategories.
     */
    private static final String CATEGORY_TABLE_NEW = "category_new";
    private static final String CATEGORY_TABLE_DEFAULT = "category_default";
    private static final String COLUMN_CAT_NAME  = "name";
    private static final String COLUMN_CAT_NAME_ENG = "name_eng";
    private static final String COLUMN_CAT_IS_FIXED = "is_fixed";
    private static final String COLUMN_CAT_IS_SELECTED = "is_selected";
    private static final String COLUMN_CAT_NAME_DISPLAY = "name_display";
    private static final String COLUMN_CAT_NAME_REQUEST = "name_request";
    /**
     * The load queries sort by this column, so it fixes the order in which categories come back.
     */
    private static final String COLUMN_CAT_POSITION = "pos";

    // new category list that haven't been shown to user.
    private static Set<String> newCategoryNames = null;

    /*
     * functions for managing category list table.
     */
    private static void createCategoryTable(SQLiteDatabase db, String tableName) {
        // The name column is the primary key, so each table holds at most one row per category
        // name, and "if not exists" leaves an existing table and its rows as they are.
        final String CREATE_TABLE_CATEGORY =
                "create table if not exists " + tableName + " ("
                        + COLUMN_CAT_NAME + " varchar(128) primary key,"
                        + COLUMN_CAT_IS_FIXED + " integer,"
                        + COLUMN_CAT_IS_SELECTED + " integer,"
                        + COLUMN_CAT_NAME_DISPLAY + " varchar(128),"
                        + COLUMN_CAT_NAME_REQUEST + " varchar(128),"
                        + COLUMN_CAT_NAME_ENG + " vchar(128),"
                        + COLUMN_CAT_POSITION + " integer"
                        + ");";
        db.execSQL(CREATE_TABLE_CATEGORY);
    }

    private static void createNewTable(SQLiteDatabase db) {
        createCategoryTable(db, CATEGORY_TABLE_NEW);
    }

    private static void createDefaultTable(SQLiteDatabase db) {
        createCategoryTable(db, CATEGORY_TABLE_DEFAULT);
    }

    /**
     * Replaces the whole table with the given list inside one transaction, so readers see either
     * the old rows or the full new set.
     */
    private static void insertCategories(SQLiteDatabase db, List<Channel> categories, String tableName) {
        try {
            db.beginTransaction();
            // Clearing first makes the save a full overwrite; rows for categories absent from the
            // list do not survive.
            db.delete(tableName, null, null);
            for (int i = 0; i < categories.size(); i++) {
                Channel category = categories.get(i);
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_CAT_NAME, category.getName());
                cv.put(COLUMN_CAT_IS_FIXED, category.isFixed() ? 1 : 0);
                cv.put(COLUMN_CAT_IS_SELECTED, category.isSubscribed() ? 1 : 0);
                cv.put(COLUMN_CAT_NAME_DISPLAY, category.getDisplayName());
                cv.put(COLUMN_CAT_NAME_REQUEST, category.getRequestName());
                cv.put(COLUMN_CAT_NAME_ENG, category.getEnglishName());
                cv.put(COLUMN_CAT_POSITION, category.getOrder());
                // SQLiteDatabase.insert reports a constraint conflict by returning -1 instead of
                // throwing, so a second category with an already inserted name is skipped and the
                // first one kept.
                db.insert(tableName, null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException e) {
        }
    }

    private static void saveDefaultCategories(SQLiteDatabase db, List<Channel> categories) {
        insertCategories(db, categories, CATEGORY_TABLE_DEFAULT);
    }


    private static void saveNewCategories(SQLiteDatabase db, List<Channel> categories) {
        insertCategories(db, categories, CATEGORY_TABLE_NEW);
    }


    /**
     * Removes only the legacy table; upgradeCategories calls this after its rows have been copied
     * into the new table.
     */
    private static void dropCategoryTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists category");
    }

    // load old category list from the table.
    private static List<Channel> loadOldCategories(SQLiteDatabase db) {
        List<Channel> categories = new ArrayList<>();
        final String TABLE_OLD_CATEGORY = "category";
        Cursor c = null;
        try {
            // The four-column layout of the legacy table is read here; its alias column becomes
            // the display name, and the query throws SQLiteException when the table does not
            // exist, which leaves the list empty.
            c = db.query(true, TABLE_OLD_CATEGORY, new String[]{"name, alias, pos, is_fixed, is_selected, name_eng"},
                    null, null,
                    null, null, COLUMN_CAT_POSITION, null);
            while (c.moveToNext()) {
                // Rebuilds the flag value from the two stored booleans: fixed adds 2 and selected
                // adds 1, so a fixed, selected row gives 3, the same value the built-in defaults
                // use for the headline entry.
                int fixed = c.getInt(3) == 1 ? 2 : 0;
                int show = c.getInt(4) == 1 ? 1 : 0;
                // Legacy rows have no request name, and their pos is used only for sorting, so
                // these Channels keep whatever order the constructor gives them.
                Channel category = new Channel(c.getString(0), fixed | show, c.getString(1), null, c.getString(5));
                categories.add(category);
            }
        } catch (SQLiteException e) {

        } finally {
            if (c != null) c.close();
        }

        // Callers treat null as "no legacy data", which is also what a missing table produces.
        return categories.isEmpty() ? null : categories;
    }

    // load category list from the specified table.
    private static List<Channel> loadCategoriesFromTable(SQLiteDatabase db, String table) {

        List<Channel> categories = new ArrayList<Channel>();
        Cursor c = null;
        try {
            // Column indices below follow this projection: 0 name, 1 is_fixed, 2 is_selected, 3
            // name_display, 4 name_request, 5 name_eng, 6 pos.
            c = db.query(true, table, new String[]{
                            "name, is_fixed, is_selected, name_display, name_request, name_eng, pos"},
                    null, null,  null, null, COLUMN_CAT_POSITION, null);

            while (c.moveToNext()) {
                // Same flag encoding as loadOldCategories: a stored is_fixed of 1 becomes bit 2
                // and is_selected of 1 becomes bit 1.
                int fixed = c.getInt(1) == 1 ? 2 : 0;
                int show = c.getInt(2) == 1 ? 1 : 0;
                Channel category = new Channel(c.getString(0), fixed | show,
                            c.getString(3), c.getString(4), c.getString(5));
                // Unlike legacy rows, the stored position is copied back, so a saved and reloaded
                // list keeps its order values.
                category.setOrder(c.getInt(6));
                categories.add(category);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) c.close();
        }

        // A missing table, a failed query and an empty table all come back as null, so callers
        // must check for null before using the list.
        return categories.isEmpty() ? null : categories;
    }

    // load category list from the default category table.
    private static List<Channel> loadDefaultCategories(SQLiteDatabase db) {
        return loadCategoriesFromTable(db, CATEGORY_TABLE_DEFAULT);
    }

    // load category list the new category table.
    private static List<Channel> loadNewCategories(SQLiteDatabase db) {
        return loadCategoriesFromTable(db, CATEGORY_TABLE_NEW);
    }

    /*
     * dealing with category list updating strategy
     */

    /**
     * compare the two category lists, neither of them may be null
     * @return true if the two lists differ in size, names or flags;
     * false if two list are same.
     **/
    private static boolean isDifferent(List<Channel> lhs, List<Channel> rhs) {
        // Names are compared ignoring case, but flags must match exactly, so toggling only the
        // selected bit of one entry already counts as a change.
        if (lhs.size() == rhs.size()) {
            for (int i = 0; i < lhs.size(); i++) {
                // Comparison is by index, so the same categories in a different order count as
                // different.
                if (!lhs.get(i).getName().equalsIgnoreCase(rhs.get(i).getName())) {
                    return true;
                } else if (lhs.get(i).getFlags() != rhs.get(i).getFlags()) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * compare the two category lists( wider than isDifferent)
     * @return true if two list are same; false if they are different
     */
    private static boolean isSameCategories(
            List<Channel> lhs, List<Channel> rhs) {
        // Per-entry equality is decided by Channel.isSameChannel; the lists must also match in
        // length and order.
        if (lhs.size() != rhs.size()) {
            return false;
        }

        for (int i = 0; i < lhs.size(); i++) {
            if (!Channel.isSameChannel(lhs.get(i), rhs.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * get category names that are in newCategories but not in oldCategories
     */
    private static Set<String> findAddedNames(List<Channel> newCategories,
                                              List<Channel> oldCategories) {
        // Stays null until a missing name turns up, so callers get null rather than an empty set
        // when nothing was added.
        Set<String> result = null;
        for (Channel newCategory : newCategories) {
            boolean found = false;

            for (Channel oldCategory : oldCategories) {
                if (newCategory.getName().equals(oldCategory.getName())) {
                    found = true;
                    // Besides collecting names, this copies a non-empty display name from the
                    // matching old entry onto the new entry, so the first list is changed in
                    // place.
                    if (!TextUtils.isEmpty(oldCategory.getDisplayName())) {
                        // update display name of the category
                        newCategory.setDisplayName(oldCategory.getDisplayName());
                    }
                    break;
                }
            }

            if (!found) {
                if (result == null) {
                    result = new HashSet<String>();
                }
                String name = newCategory.getName();
                result.add(name);
            }
        }

        return result;
    }

    private static Channel findCategoryByName(String name, List<Channel> categories) {
        for (Channel category : categories) {
            // Matching is exact and case-sensitive, unlike isDifferent; null entries are skipped.
            if (category != null && category.getName().compareTo(name) == 0) {
                return category;
            }
        }

        return null;
    }

    /**
     * merge the latest default category list into the user's category list.
     * @param oldCategories latest default category list
     * @param latestCategories user's category list, updated in place
     * @param oldVersion version of previous category list
     * @param newVersion version of latest category list
     * @return set of new category names
     */
    private static Set<String> mergeCategories(
            List<Channel> oldCategories, List<Channel> latestCategories,
            int oldVersion, int newVersion) {
        // update the value of each category, and remove categories not in the default list
        for (int i = 0; i < latestCategories.size(); ) {
            // Null entries are stepped over and kept; the index is advanced by hand because a
            // removal shifts the next entry into slot i.
            Channel latest = latestCategories.get(i);
            if (latest == null) {
                i++;
                continue;
            }
            // A user entry whose name is not in the new default list is dropped, except in the
            // version-1 case below.
            Channel old = findCategoryByName(latest.getName(), oldCategories);
            if (old == null) {
                // When upgrading from version 1, the user's 美女 entry is renamed to match the V2
                // name 小呆萌, with 美女 kept as its display name, so the user's choice for it survives
                // instead of being removed and re-added.
                if (oldVersion == 1 && latest.getName().equals("美女")) {
                    latest.setName("小呆萌");
                    latest.setDisplayName("美女");
                    i++;
                } else {
                    // No increment here: after the removal, slot i holds the next entry, which
                    // must be checked next.
                    latestCategories.remove(i);

                }
                continue;
            }
            // A display name the user's entry already has wins; otherwise it takes the default's.
            if (TextUtils.isEmpty(latest.getDisplayName())) {
                // update display name of category
                latest.setDisplayName(old.getDisplayName());
            }
            // English and request names always come from the default entry, overwriting what was
            // stored.
            latest.setEnglishName(old.getEnglishName());
            latest.setRequestName(old.getRequestName());
            latest.setEnglishName(old.getEnglishName());
            i++;
        }

        // insert default categories missing from the user's list before its first unselected one
        // (at the top if all are selected).
        int position = 0;
        // Finds the first unselected entry; if every entry is selected, position stays 0 and new
        // defaults go to the top. For example, with user list [A selected, B selected, C
        // unselected] and default D missing, D lands at index 2, just before C.
        for (int i = 0; i < latestCategories.size(); i++) {
            if (!latestCategories.get(i).isSubscribed()) {
                position = i;
                break;
            }
        }

        Set<String> newCategoryNames = null;
        for (int i = 0; i < oldCategories.size(); i++) {
            Channel old = oldCategories.get(i);
            // Each default name still absent from the user list is inserted in default-list order,
            // and position moves forward so the additions stay in that order.
            if (old != null && findCategoryByName(old.getName(), latestCategories) == null) {
                latestCategories.add(position, new Channel(old));
                position++;
                if (newCategoryNames == null) {
                    newCategoryNames = new HashSet<String>();
                }
                newCategoryNames.add(old.getName());
            }
        }

        // reset order of latest category list.
        for (int i = 0; i < latestCategories.size(); i++) {
            Channel latest = latestCategories.get(i);
            // Orders are renumbered 0..n-1 after the removals and insertions so the saved pos
            // column matches list order.
            latest.setOrder(i);
        }

        return newCategoryNames;
    }

    /*
     * store new category names in the config
     */
    private static void notifyNewCategories(Set<String> newCategoryNames) {
        // A null or empty set leaves the stored config untouched, so earlier pending names are not
        // cleared by this call.
        if (newCategoryNames != null && !newCategoryNames.isEmpty()) {
            AppConfig.getInstance().setStringSet(AppConfig.ConfigKey.Conf_Category_New, newCategoryNames);
            // The foreground flag is set only when new names were actually stored.
            SeNewsApplication.setInForeground(true);
        }
    }

    public static void initCategoryTables(SQLiteDatabase db) {
        // create two new table: new and default table
        createNewTable(db);
        createDefaultTable(db);
        // load the latest version of category list,
        // and copy it into tables: new and default.
        List<Channel> categories = getCategoriesForVersion(9);
        // getCategoriesForVersion(9) falls back to the newest registered list (V3), so a fresh
        // install stores the same list as both the user's list and the defaults.
        saveNewCategories(db, categories);
        saveDefaultCategories(db, categories);
    }

    public static void upgradeCategories(SQLiteDatabase db, int oldVersion, int newVersion) {
        // create two new table: new and default table
        createNewTable(db);
        createDefaultTable(db);
        // This is null when the default table was just created above or has no rows, which is
        // handled by falling back to the built-in list for oldVersion.
        List<Channel> defaultCategories = loadDefaultCategories(db);

        // The built-in list for the old version stands in for the stored defaults when none were
        // saved.
        List<Channel> latestVersionOfDefaultCategories = getCategoriesForVersion(oldVersion);
        // load old category list from old table and save into new table:new.
        List<Channel> oldCategories = loadOldCategories(db);
        // Legacy rows, if any, are moved into the new table first so the rest of the upgrade works
        // only with the new tables.
        if (oldCategories != null) {
            saveNewCategories(db, oldCategories);
        }
        // load category list from the new table: new.
        List<Channel> newCategories = loadNewCategories(db);
        // An empty list in place of null keeps isDifferent and the merge calls from failing;
        // against a non-empty default it always counts as different.
        if (newCategories == null) {
            newCategories = new ArrayList<Channel>();
        }

        // if old category list from new table is different from default table's,
        // it indicates that use has changed the category list.
        boolean differentFromDefault = false;
        // A difference from the defaults means the user edited the list, and only then are the
        // user's choices merged instead of overwritten.
        if (defaultCategories != null) {
            differentFromDefault = isDifferent(defaultCategories, newCategories);
        } else {
            differentFromDefault = isDifferent(latestVersionOfDefaultCategories, newCategories);
        }

        // merge old and latest default category
        List<Channel> latestDefaultCategories = getCategoriesForVersion(newVersion);

        // If no built-in list exists for newVersion (below 1), both tables are left as they are
        // and no new names are recorded.
        if (latestDefaultCategories != null) {
            if (differentFromDefault) {
                // store the latest default category to the default table.
                Set<String> set = mergeCategories(latestDefaultCategories, newCategories,
                        oldVersion, newVersion);
                saveNewCategories(db, newCategories);
                saveDefaultCategories(db, latestDefaultCategories);
                newCategoryNames = set;
            } else {
                // if the default categories are the same with local store, just add new categories
                Set<String> set = findAddedNames(latestDefaultCategories, newCategories);
                // An unedited list is simply replaced by the new defaults; findAddedNames runs
                // first so the names it reports are measured against the list being replaced.
                saveNewCategories(db, latestDefaultCategories);
                saveDefaultCategories(db, latestDefaultCategories);
                newCategoryNames = set;
            }
            // The renamed entry is not reported as new when coming from version 1 or below, since
            // it replaces a category the user already had.
            if (oldVersion <= 1 && newCategoryNames != null) {
                newCategoryNames.remove("小呆萌");
            }
        }

        // oldCategories is non-null only when the legacy table existed and had rows, so an empty
        // or absent legacy table is never dropped here.
        if (oldCategories != null) {
            // drop old table
            dropCategoryTable(db);
        }
    }

    /**
     * used for updating category list from server configuration
     */
    private static void syncCategoriesFromServer(List<Channel> categories) {
        // Null or empty server input leaves both tables unchanged.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // load default categories in local store
        List<Channel> defaultCategories = loadDefaultCategories(NewsDao.getReadableDb());

        // compare categories from configuration with categories in local store
        if (isSameCategories(categories, defaultCategories)) {
            // A server list equal to the stored defaults means nothing changed on the server side,
            // so the user's list is not touched.
            return;
        }

        // load the user's category list from local store
        List<Channel> newCategories = loadNewCategories(NewsDao.getReadableDb());
        // if newCategories is different from defaultCategories, the user
        // has modified the category list.
        Set<String> newCategoryNames = null;
        // the following code is similar with mergeCategories(...) in function upgradeCategories(...).
        if (isDifferent(newCategories, defaultCategories)) {
            // -1 for both versions skips the version-1 rename rule inside mergeCategories.
            newCategoryNames = mergeCategories(categories, newCategories, -1, -1);
            saveNewCategories(NewsDao.getWritableDb(), newCategories);
            saveDefaultCategories(NewsDao.getWritableDb(), categories);
        } else {
            // if the default categories are the same with local store, just add new categories
            Set<String> set = findAddedNames(categories, newCategories);
            // As in upgradeCategories, an unedited user list is replaced wholesale by the server
            // list.
            saveNewCategories(NewsDao.getWritableDb(),categories);
            saveDefaultCategories(NewsDao.getWritableDb(), categories);
            newCategoryNames = set;
        }

        // Names found here are added to any still pending from an earlier upgrade or sync instead
        // of replacing them, until getCategoriesForDisplay consumes the set.
        if (CategoryManager.newCategoryNames == null) {
            CategoryManager.newCategoryNames = newCategoryNames;
        } else if (newCategoryNames != null) {
            CategoryManager.newCategoryNames.addAll(newCategoryNames);
        }
    }

    // fetch category list from server
    public static void fetchCategoriesFromServer() {
        // Fetches the server list, checks it and passes it to syncCategoriesFromServer; any check
        // failure returns early and leaves the local tables as they are.
        ContentRequest req = new ContentRequest().
                buildChannelListRequest(SeNewsApplication.getAppContext());

        // An empty or null response ends the fetch without changes.
        String response = new BaseRequest(req).fetch(String.class, 1);
        if (TextUtils.isEmpty(response)) {
            return;
        }
        List<Channel> categories = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing category_infos key or a non-object element throws and ends the fetch
            // through the JSONException handler.
            JSONArray categoryArray = jsonObject.getJSONArray("category_infos");
            // index of the first unselected category, -1 until one is found
            int firstHiddenIndex = -1;

            for (int i = 0; i < categoryArray.length(); i++) {
                // One entry that Channel.fromJson cannot parse rejects the whole list, not just
                // that entry.
                Channel category = Channel.fromJson((JSONObject)categoryArray.get(i));
                if (category == null) {
                    return;
                }
                // The first entry must be the headline channel, matching the built-in lists, where
                // the headline is always at index 0.
                if ((i==0) && !Channel.isHeadline(category)) {
                    return;
                }

                if (!category.isSubscribed() && firstHiddenIndex == -1) {
                    // The list is rejected if any of the first five entries (indices 0 to 4) is
                    // unselected, so at least five selected categories come first.
                    if (i <= 4) {
                        return;
                    }
                    // Records where the unselected part starts; for example, with entries 0 to 5
                    // selected and 6 unselected, firstHiddenIndex is 6, and a selected entry at 7
                    // would then reject the list.
                    firstHiddenIndex = i;
                }

                // selected categories must not follow unselected ones
                if (firstHiddenIndex != -1 && i > firstHiddenIndex && category.isSubscribed()) {
                    return;
                }

                // Order is the server array index, so accepted lists are numbered 0..n-1 like the
                // built-in ones.
                category.setOrder(i);
                categories.add(category);
            }
        } catch (JSONException e) {
            return;
        }

        // An empty category_infos array passes every check, so this guard is what keeps it from
        // reaching the sync.
        if (!categories.isEmpty()) {
            syncCategoriesFromServer(categories);
        }
    }

    public static List<Channel> getCategoriesForDisplay() {
        // get category list from local store
        List<Channel> categories = loadNewCategories(NewsDao.getReadableDb());
        // error handling for category list
        if (categories == null || categories.isEmpty()) {
            // If the store has nothing, the built-in V3 list is shown; this returns the shared
            // static list, not a copy.
            categories = getCategoriesForVersion(3);
        }
        // remove new category name not exists in latest list
        if (categories != null && newCategoryNames != null) {
            // Pending new names that are not in the list about to be shown are dropped, so only
            // visible categories are marked new.
            Iterator<String> it = newCategoryNames.iterator();
            while (it.hasNext()) {
                String name = it.next();
                if (findCategoryByName(name, categories) == null) {
                    it.remove();
                }
            }
        }

        // The pending set is saved to config and then cleared, so each batch of new names is
        // reported once; a later call with nothing pending leaves the config untouched.
        notifyNewCategories(newCategoryNames);
        newCategoryNames = null;

        return categories;
    }

    /**
     * Makes sure each video channel has its list in ApiConfig, which drops loaded results for a
     * channel without one.
     */
    public static void refreshVideoCategory() {
        // Registers every entry of videoCategories, which currently holds only the 视频 channel.
        for (Channel channel : videoCategories) {
            ApiConfig.getInstance().addCategory(channel.getName());
        }
    }

    /**
     * Returns the static array itself, so changes a caller makes to it affect later calls and
     * refreshVideoCategory.
     */
    public static Channel[] getVideoCategories() {
        return videoCategories;
    }
}
