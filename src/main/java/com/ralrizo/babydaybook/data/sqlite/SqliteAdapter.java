/*
 * Wraps the app's one SQLite database of babies, daily actions, groups and growth rows, and offers
 * lookups, writes and multi-step transactions over them to the rest of the app. The constructor
 * posts init to the application's slow thread. Until init has opened and upgraded the database,
 * the locked flag makes every getDatabase call spin, so reads and writes issued early simply wait.
 * Finished writes report through SqliteCallbacks: either a callback passed to the call or the one
 * set with setCallbacks, which batched daily-action flushes and backup restores use. Rows written
 * here are stamped with svt -2, which the sync queries later pick up in the reset range -10 to -1.
 */
package com.ralrizo.babydaybook.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.da.groups.GroupStatic;
import com.ralrizo.babydaybook.data.callbacks.SqliteCallbacks;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.data.sqlite.upgrades.SqliteUpgrade;
import com.ralrizo.babydaybook.growth.GrowthStatic;
import com.ralrizo.babydaybook.growth.Percentiles;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.timeline.TimelineDailyAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;

public class SqliteAdapter {

    public static final String DB_NAME = "BabyDaybook.db";
    /**
     * Starts true, so any call made before the posted init finishes waits in getDatabase; init and
     * restoreDataFromBackupFile raise and clear it around reopening the file.
     */
    private boolean locked = true;
    private SQLiteDatabase database;
    private final Context context;
    /**
     * Shared callback target for doTransactionUpdateDailyActions and restoreDataFromBackupFile;
     * setCallbacks must have run before either reaches its callback call.
     */
    private SqliteCallbacks callbacks;

    public SqliteAdapter(Context ctx) {
        context = ctx;

        // The handler is created before init runs and is later reused to debounce the batched
        // daily-action flush, so the first open and every delayed flush run on the slow thread's
        // looper.
        handler = new Handler(MyApp.getInstance().slowThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    public void setCallbacks(SqliteCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void init() {

        // Locks first so that when restoreDataFromBackupFile runs init again, other callers block
        // instead of using the closed database handle.
        setLocked(true);

        File dbFile = null;
        int oldDbVersion = 0;
        dbFile = MyApp.getInstance().getDatabasePath(DB_NAME);

        // An existing file's stored schema version is read so SqliteHelper opens it at that same
        // version; a missing file or a version of 0 is treated as version 1.
        if (dbFile.exists()) {
            SQLiteDatabase sqliteDbOld = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            oldDbVersion = sqliteDbOld.getVersion();
        }

        if (oldDbVersion == 0) {
            oldDbVersion = 1;
        }

        SqliteHelper sqliteHelper = new SqliteHelper(DB_NAME, oldDbVersion);
        database = sqliteHelper.getWritableDatabase();

        AppLog.d("Database opened");

        // SqliteUpgrade gets the already-open writable database, and it runs before the unlock, so
        // no caller sees the database until it has finished.
        new SqliteUpgrade(database);

        setLocked(false);

    }

    private void setLocked(boolean locked) {
        AppLog.d("isLocked: " + locked);

        this.locked = locked;
    }

    // Waits until the database is unlocked
    private SQLiteDatabase getDatabase() {
        // Polls every 100 ms on the calling thread, so a call made during init or a restore stalls
        // that thread for as long as the lock is held.
        while (locked) {
            Static.makePause(100);
            AppLog.d("isLocked: " + locked);
        }

        return database;
    }

    private void closeDatabase() {
        // Errors during close are logged and swallowed so restoreDataFromBackupFile can go on to
        // replace the file.
        try {
            if (database.isOpen()) {
                database.close();
            }
            AppLog.d("DATABASE CLOSED");
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }
    }

    private boolean insertRow(String tableName, ContentValues initialValues) {
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written; the values
        // must already hold uid and every column the caller wants stored.
        return getDatabase().insert(tableName, null, initialValues) != -1;
    }

    public boolean updateRowSvt(String tableName, @NonNull String uid, long svt) {

        ContentValues cv = new ContentValues();
        // Only the svt column changes; the result is true when at least one row with this uid was
        // updated.
        cv.put("svt", svt);

        return updateRow(tableName, uid, cv);

    }

    public void updateRowsSvt(String tableName, int svt) {

        ContentValues cv = new ContentValues();
        cv.put("svt", svt);

        // An empty where clause makes SQLiteDatabase.update apply to every row of the table.
        String where = "";
        updateRowsWhere(tableName, where, null, cv);

    }

    public void updateRowsSvt(String tableName, Set<String> uidList, int svt) {

        ContentValues cv = new ContentValues();
        cv.put("svt", svt);

        // The uids are joined with commas straight into the IN list text; an empty set produces
        // uid IN ().
        String where = "uid IN (" + TextUtils.join(",", uidList) + ")";
        updateRowsWhere(tableName, where, null, cv);

    }

    private boolean updateRow(String tableName, @NonNull String uid, ContentValues cv) {
        try {
            // An exception is logged and reported as false, the same result as when no row has the
            // uid, so callers cannot tell the two apart.
            if (getDatabase().update(tableName, cv, "uid=?", new String[]{uid}) > 0) {
                return true;
            }
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return false;
    }

    private boolean deleteRow(String tableName, @NonNull String uid) {

        return getDatabase().delete(tableName, "uid=?", new String[]{uid}) > 0;

    }

    private void deleteRows(String tableName, String where, String[] whereArgs) {

        // Here where is a bare condition without the WHERE keyword, because SQLiteDatabase.delete
        // adds it; the select helpers below expect the keyword instead.
        getDatabase().delete(tableName, where, whereArgs);

    }

    private void clearTable(String tableName) {

        AppLog.d("tableName: " + tableName);

        getDatabase().delete(tableName, null, null);
        // Deleting the table's sqlite_sequence entry restarts its AUTOINCREMENT counter, so the
        // next inserted row gets _id 1 again.
        getDatabase().delete("sqlite_sequence", "name=?", new String[]{tableName});

    }

    private Cursor selectRows(String tableName, String where, String[] selectionArgs) {

        // where is appended as it stands, so callers write the WHERE keyword themselves and may
        // add ORDER BY; an empty string selects every row.
        String sql = "SELECT * FROM " + tableName + " " + where;

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    private Cursor selectUids(String tableName, String where, String[] selectionArgs) {

        String sql = "SELECT uid FROM " + tableName + " " + where;

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    private Cursor selectColumns(String tableName, String[] columnsArray, String where, String[] selectionArgs) {

        // Column names are joined with commas, e.g. {uid, svt} gives SELECT uid,svt FROM followed
        // by the table and where text.
        String columns = StringUtils.join(columnsArray, ",");

        String sql = "SELECT " + columns + " FROM " + tableName + " " + where;

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    public int getDailyActionsWithResetSvtCount(String babyUid) {
        // svt values from -1 down to -10 count as reset; every local write in this class stamps
        // -2, which falls in that range.
        return getRowsCount("daily_actions", "WHERE baby_uid=? AND svt BETWEEN -10 AND -1", new String[]{babyUid});
    }

    public int getRowsCount(String tableName, String where, String[] selectionArgs) {

        int count = 0;

        // COUNT always yields one row, so a table with no matching rows returns 0; the getCount
        // check only guards an empty cursor.
        String sql = "SELECT COUNT(_id) FROM " + tableName + " " + where;

        Cursor c = getDatabase().rawQuery(sql, selectionArgs);

        if (c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }

        c.close();

        return count;

    }

    private Cursor selectFirstRow(String tableName, String where, String[] selectionArgs) {

        where += " LIMIT 1";

        // Appending LIMIT 1 means where must not already contain a LIMIT; the cursor comes back on
        // its first row, and callers check getCount to see whether one exists.
        Cursor cursor = selectRows(tableName, where, selectionArgs);

        cursor.moveToFirst();

        return cursor;

    }

    public Cursor getSingleRowColumnsCursorByUid(String tableName, String[] columns, @NonNull String uid) {

        String where = "WHERE uid=?";
        String[] selectionArgs = new String[]{uid};

        Cursor cursor = selectColumns(tableName, columns, where, selectionArgs);

        // The cursor is returned already positioned; the caller must close it and check getCount,
        // since an unknown uid leaves it empty.
        cursor.moveToFirst();

        return cursor;

    }

    private Cursor selectRowByUid(String tableName, @NonNull String uid) {

        String where = "WHERE uid=?";
        String[] selectionArgs = new String[]{uid};

        return selectFirstRow(tableName, where, selectionArgs);

    }

    private String getColumnString(String tableName, String column, String where, String[] selectionArgs) {

        String result = null;
        try {
            // Gives null when no row matches, when the column is NULL, or when the query throws,
            // since the exception is logged and swallowed.
            String sql = "SELECT " + column + " FROM " + tableName + " " + where + " LIMIT 1";

            Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);

            cursor.moveToFirst();

            // Requiring exactly one row of one column keeps getString from running on an empty
            // cursor.
            if (cursor.getCount() == 1 && cursor.getColumnCount() == 1) {
                result = cursor.getString(cursor.getColumnIndex(column));
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        }

        return result;
    }

    private String getColumnStringByUid(String tableName, String column, @NonNull String uid) {
        String where = "WHERE uid=?";
        String[] selectionArgs = new String[]{uid};

        return getColumnString(tableName, column, where, selectionArgs);
    }

    public boolean rowExists(String tableName, @NonNull String uid) {
        return getRowsCount(tableName, "WHERE uid=?", new String[]{uid}) > 0;
    }

    public Long getRowSvt(String tableName, @NonNull String uid) {

        // -1 is what callers get when no row has this uid.
        Long result = -1L;

        String sql = "SELECT svt FROM " + tableName + " WHERE uid=? LIMIT 1";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{uid});

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();

            result = cursor.getLong(cursor.getColumnIndex("svt"));
        }

        cursor.close();

        return result;

    }

    private String getRowBabyUid(String tableName, @NonNull String uid) {
        // Callers read this before deleting the row, because once it is gone its owning baby can
        // no longer be found.
        return getColumnStringByUid(tableName, "baby_uid", uid);
    }

    public Cursor getBabiesCursor(String where, String[] selectionArgs) {

        // ORDER BY name is appended after the where text, so where must not carry its own ORDER
        // BY; getFirstBabyUid relies on this order.
        String sql = "SELECT * FROM babies " + where + " ORDER BY name";

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    private Cursor selectGroups(String where, String[] selectionArgs) {

        // Sorting by baby, type and title keeps each baby's groups for one action type together
        // and in alphabetical order.
        String sql = "SELECT * FROM groups " + where + " ORDER BY baby_uid, daily_action_type, title";

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    public DailyAction getDailyAction(@NonNull String uid) {

        Cursor c = selectRowByUid("daily_actions", uid);

        DailyAction da = null;
        if (c.getCount() > 0) {
            // selectRowByUid has already moved to the first row, so the cursor is read as it is.
            da = DailyActionStatic.getDaFromCursor(c);
        }

        c.close();

        return da;

    }

    public DailyAction getDailyActionWithGroup(@NonNull String uid) {

        // The LEFT JOIN keeps actions whose group_uid matches no group, giving them a NULL
        // group_title instead of dropping them.
        String sql = "SELECT da.*, g.title as group_title FROM daily_actions da" +
                " LEFT JOIN groups g ON g.uid=da.group_uid" +
                " WHERE da.uid=?";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{uid});

        DailyAction da = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            da = DailyActionStatic.getDaFromCursor(cursor);
        }

        cursor.close();

        return da;

    }

    public boolean sameBabyExists(String uid, String name) {

        if (uid == null || name == null) {
            return false;
        }

        // The match ignores case by upper-casing both sides, and the baby's own row is excluded by
        // uid, so renaming a baby to its own name in other case is not a duplicate. Example: an
        // existing 'Anna' makes a new baby named 'ANNA' count as a duplicate.
        String where = "WHERE UPPER(name)=? AND uid!=?";
        String[] selectionArgs = new String[]{name.toUpperCase(Locale.getDefault()), uid};

        return getRowsCount("babies", where, selectionArgs) > 0;

    }

    public boolean sameGroupExists(String uid, String babyUid, String daType, String title) {

        if (uid == null || babyUid == null || daType == null || title == null) {
            return false;
        }

        // Duplicates are only sought within the same baby and action type, so one title can be
        // reused under another type or baby.
        String where = "WHERE baby_uid=? AND daily_action_type=? AND UPPER(title)=? AND uid!=?";
        String[] selectionArgs = new String[]{babyUid, daType, title.toUpperCase(Locale.getDefault()), uid};

        return getRowsCount("groups", where, selectionArgs) > 0;

    }

    /**
     * Seeds fifteen groups over the bottle, drink, food and medicine types; the first ten titles
     * come from string resources through context, the five medicine titles are fixed text.
     */
    private void insertDefaultGroups(String babyUid) {

        insertGroup(babyUid, "bottle", context.getString(R.string.mothers_milk));
        insertGroup(babyUid, "bottle", context.getString(R.string.formula));

        insertGroup(babyUid, "drink", context.getString(R.string.juice));
        insertGroup(babyUid, "drink", context.getString(R.string.tea));
        insertGroup(babyUid, "drink", context.getString(R.string.water));

        insertGroup(babyUid, "food", context.getString(R.string.cereal));
        insertGroup(babyUid, "food", context.getString(R.string.fruit));
        insertGroup(babyUid, "food", context.getString(R.string.meat));
        insertGroup(babyUid, "food", context.getString(R.string.snack));
        insertGroup(babyUid, "food", context.getString(R.string.veggies));

        insertGroup(babyUid, "medicine", "Benadryl");
        insertGroup(babyUid, "medicine", "Motrin");
        insertGroup(babyUid, "medicine", "Mylicon");
        insertGroup(babyUid, "medicine", "Tylenol");
        insertGroup(babyUid, "medicine", "Vitamin D");

    }

    private void insertGroup(String babyUid, String daType, String title) {

        ContentValues cv = new ContentValues();
        // -2 puts each new group in the reset svt range, and every group gets its own random uid.
        cv.put("svt", -2L);
        cv.put("uid", Static.generateRandomUid());
        cv.put("baby_uid", babyUid);
        cv.put("daily_action_type", daType);
        cv.put("title", title);

        insertRow("groups", cv);

    }

    private boolean updateOrInsertRow(String tableName, @NonNull String uid, ContentValues cv) {

        boolean result;

        // Existence is checked by uid first; on insert only cv is written, so it must itself
        // contain the uid.
        if (rowExists(tableName, uid)) {
            result = updateRow(tableName, uid, cv);
        } else {
            result = insertRow(tableName, cv);
        }

        return result;

    }

    /**
     * BABIES
     */

    public void updateOrCreateBaby(@NonNull Baby baby, @NonNull SqliteCallbacks.BabiesCallback callbacks, boolean setCurrent) {

        // Default groups are seeded only when the baby is newly inserted and setCurrent is false;
        // an update never seeds, and the callback fires only after a successful write.
        boolean result = false;
        if (rowExists("babies", baby.getUid())) {
            ContentValues cv = BabyStatic.getContentValues(baby);
            result = updateRow("babies", baby.getUid(), cv);
        } else {
            ContentValues cv = BabyStatic.getContentValues(baby);
            result = insertRow("babies", cv);

            if (result && !setCurrent) {
                insertDefaultGroups(baby.getUid());
            }
        }

        if (result) {
            callbacks.onBabyUpdated(baby, setCurrent);
        }

    }

    public void doTransactionDeleteBabyAndItsData(String babyUid, boolean showToast, @NonNull SqliteCallbacks.BabiesCallback callbacks, boolean setCurrent) {

        // The baby is read before deletion so the callback gets its last state; it is null when no
        // such baby exists.
        Baby baby = getBaby(babyUid);

        boolean success = true;

        try {
            String[] selectionArgs = new String[]{babyUid};

            // Child rows in daily_actions, groups and growth go before the baby row, all in one
            // transaction, so an exception rolls back every delete. A missing baby row is not a
            // failure; only an exception clears success.
            getDatabase().beginTransaction();

            deleteRows("daily_actions", "baby_uid=?", selectionArgs);
            deleteRows("groups", "baby_uid=?", selectionArgs);
            deleteRows("growth", "baby_uid=?", selectionArgs);

            deleteRow("babies", babyUid);

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            AppLog.e("Exception: " + e);
        } finally {
            // inTransaction guards endTransaction because beginTransaction itself may have thrown.
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }

        if (success) {
            callbacks.onDeleteBabyAndItsDataTransactionCompleted(baby, showToast, setCurrent);
        }

    }

    /**
     * DAILY_ACTIONS
     */

    private Handler handler;
    /**
     * Pending daily-action writes keyed by uid, so a later version of the same action replaces an
     * earlier one that has not been flushed yet.
     */
    private ConcurrentHashMap<String, ContentValues> daTransactionMap = new ConcurrentHashMap<>();

    public void addDaToTransactionMap(DailyAction da) {

        // Cancelling and re-posting the flush on every call debounces it: the batch is written one
        // second after the last addition, or at once when the map reaches
        // Constants.MAX_SQLITE_DA_MAP_SIZE. A null action or uid still restarts the timer without
        // being queued.
        handler.removeCallbacks(updateDailyActionsRunnable);

        if (da != null && da.getUid() != null) {
            daTransactionMap.put(da.getUid(), DailyActionStatic.getContentValues(da));
        }

        int mapLimit = Constants.MAX_SQLITE_DA_MAP_SIZE;
        if (daTransactionMap.size() >= mapLimit) {
            doTransactionUpdateDailyActions();
        } else {
            handler.postDelayed(updateDailyActionsRunnable, 1000);
        }

    }

    public void doTransactionUpdateDailyActions() {

        handler.removeCallbacks(updateDailyActionsRunnable);

        AppLog.d("daTransactionMap.size(): " + daTransactionMap.size());

        if (daTransactionMap.size() == 0) {
            return;
        }

        // The map is copied and then cleared, so the transaction works on a fixed snapshot and
        // later additions wait for the next flush.
        final ConcurrentHashMap<String, ContentValues> temp = new ConcurrentHashMap<>(daTransactionMap);

        daTransactionMap.clear();

        try {

            // Every queued row is upserted in one transaction; an exception rolls them all back
            // and they are not queued again.
            getDatabase().beginTransaction();

            for (Map.Entry<String, ContentValues> entry : temp.entrySet()) {
                updateOrInsertRow("daily_actions", entry.getKey(), entry.getValue());
            }

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }

        // The callback reports the snapshot size whether or not the transaction committed.
        callbacks.onUpdateDailyActionsTransactionCompleted(temp.size());

    }

    private Runnable updateDailyActionsRunnable = new Runnable() {
        @Override
        public void run() {
            doTransactionUpdateDailyActions();
        }
    };

    public void updateOrCreateDailyAction(DailyAction da, @NonNull SqliteCallbacks.DailyActionsCallback callbacks) {

        // Dropping any queued copy first stops a later batched flush from overwriting this direct
        // write with older values.
        daTransactionMap.remove(da.getUid());

        ContentValues cv = DailyActionStatic.getContentValues(da);
        if (updateOrInsertRow("daily_actions", da.getUid(), cv)) {
            callbacks.onDailyActionUpdated(da);
        }

    }

    public void deleteDailyAction(String uid, @NonNull SqliteCallbacks.DailyActionsCallback callbacks, boolean showToast) {

        String babyUid = getRowBabyUid("daily_actions", uid);

        // The callback fires only if a row was removed; babyUid is null when the uid was unknown.
        if (deleteRow("daily_actions", uid)) {
            callbacks.onDailyActionDeleted(uid, babyUid, showToast);
        }

    }

    /**
     * GROUPS
     */

    public void updateOrCreateGroup(Group group, @NonNull SqliteCallbacks.GroupsCallback callbacks, boolean showToast) {

        ContentValues cv = GroupStatic.getContentValues(group);
        if (updateOrInsertRow("groups", group.getUid(), cv)) {
            callbacks.onGroupUpdated(group, showToast);
        }

    }

    public void doTransactionDeleteGroupAndUpdateDailyActions(String groupUid, @NonNull SqliteCallbacks.GroupsCallback callbacks, boolean showToast) {

        AppLog.d("groupUid: " + groupUid);

        String babyUid = getRowBabyUid("groups", groupUid);

        boolean success = true;

        try {

            getDatabase().beginTransaction();

            // Actions that pointed at the deleted group are detached by blanking group_uid and
            // stamping svt -2, in the same transaction as the delete so neither change lands
            // alone.
            deleteRow("groups", groupUid);

            ContentValues cv = new ContentValues();
            cv.put("svt", -2L);
            cv.put("group_uid", "");

            updateRowsWhere("daily_actions", "group_uid=?", new String[]{groupUid}, cv);

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            AppLog.e("Exception: " + e);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }

        if (success) {
            callbacks.onDeleteGroupAndUpdateDailyActionsTransactionCompleted(babyUid, groupUid, showToast);
        }

    }

    private void updateRowsWhere(String tableName, String where, String[] whereArgs, ContentValues newValues) {

        // where is a bare condition for SQLiteDatabase.update, and an empty one updates every row;
        // the affected-row count is only logged.
        int rowsAffected = getDatabase().update(tableName, newValues, where, whereArgs);

        AppLog.d("rowsAffected: " + rowsAffected);

    }

    /**
     * GROWTH
     */

    public void updateOrCreateGrowth(Growth growth, @NonNull SqliteCallbacks.GrowthCallback callbacks, boolean showToast) {

        ContentValues cv = GrowthStatic.getContentValues(growth);
        if (updateOrInsertRow("growth", growth.getUid(), cv)) {
            callbacks.onGrowthUpdated(growth, showToast);
        }

    }

    public void deleteGrowth(String uid, @NonNull SqliteCallbacks.GrowthCallback callbacks, boolean showToast) {

        String babyUid = getRowBabyUid("growth", uid);

        if (deleteRow("growth", uid)) {
            callbacks.onGrowthDeleted(uid, babyUid, showToast);
        }

    }

    /**
     * OTHERS
     */

    public int findOverlappingDailyActions(String babyUid, String currentUid, String daType, long startMillis, long endMillis) {

        // Counts the baby's same-type actions, other than currentUid, that start within
        // startMillis to endMillis - 1, or started earlier and end after startMillis or are still
        // running with end_millis 0. Example: for 1000 to 2000, a row starting at 1999 counts, one
        // starting at 2000 does not, and one spanning 500 to 1200 counts.
        String where = "WHERE baby_uid=? " +
                "AND type=? " +
                "AND uid!=? " +
                "AND (" +
                "start_millis BETWEEN " + startMillis + " AND " + (endMillis - 1) + " " +
                "OR (start_millis<" + startMillis + " AND (end_millis>" + startMillis + " OR end_millis=0)" +
                ")" +
                ")";

        // A new action has no uid yet; the empty string keeps the bind argument non-null, which
        // rawQuery requires.
        if (currentUid == null) {
            currentUid = "";
        }

        return getRowsCount("daily_actions", where, new String[]{babyUid, daType, currentUid});

    }

    public Group getGroup(@NonNull String groupUid) {

        Cursor c = selectRowByUid("groups", groupUid);

        Group group = null;
        if (c.getCount() > 0) {
            group = new Group(c);
        }

        c.close();

        return group;

    }

    public Growth getLastGrowthForSidemenu(String babyUid) {

        // Starts from an empty Growth with zero measurements, which is what a baby with no growth
        // rows gets back.
        Growth result = new Growth();

        String where = "WHERE baby_uid=? ORDER BY date_millis DESC";
        String[] selectionArgs = new String[]{babyUid};

        Cursor cursor = selectRows("growth", where, selectionArgs);

        // Rows are walked newest first and each measurement is taken from the most recent row
        // where it is nonzero. Example: the newest row has only weight 7.1 and an older one has
        // height 65 and head size 42, so the result holds all three and the loop stops once none
        // is zero.
        while (cursor.moveToNext()) {

            Growth row = new Growth(cursor);

            if (result.getWeight() == 0) {
                result.setWeight(row.getWeight());
            }

            if (result.getHeight() == 0) {
                result.setHeight(row.getHeight());
            }

            if (result.getHeadSize() == 0) {
                result.setHeadSize(row.getHeadSize());
            }

            if (result.getWeight() > 0 && result.getHeight() > 0 && result.getHeadSize() > 0) {
                break;
            }

        }

        cursor.close();

        return result;

    }

    public Growth getLastGrowth(String babyUid) {

        Growth result = null;

        String where = "WHERE baby_uid=? ORDER BY date_millis DESC";
        String[] selectionArgs = new String[]{babyUid};

        // Only the newest row by date_millis is fetched; the result is null when the baby has no
        // growth entries.
        Cursor cursor = selectFirstRow("growth", where, selectionArgs);

        if (cursor.getCount() == 1) {

            result = new Growth(cursor);

        }

        cursor.close();

        return result;

    }

    public Growth getGrowth(@NonNull String growthUid) {

        Cursor c = selectRowByUid("growth", growthUid);

        Growth growth = null;
        if (c.getCount() > 0) {
            growth = new Growth(c);
        }

        c.close();

        return growth;

    }

    public DailyAction getDailyActionInProgress(String babyUid, String daType) {

        // end_millis 0 marks an action still running; no ORDER BY is given, so if several match,
        // LIMIT 1 returns whichever row SQLite yields first.
        String where = "WHERE baby_uid=? AND type=? AND end_millis=0";
        String[] selectionArgs = new String[]{babyUid, daType};

        Cursor cursor = selectFirstRow("daily_actions", where, selectionArgs);

        DailyAction dailyAction = null;
        if (cursor.getCount() > 0) {
            dailyAction = DailyActionStatic.getDaFromCursor(cursor);
        }

        cursor.close();

        return dailyAction;

    }

    public DailyAction getFirstDaForSession(String babyUid, String daType, long olderDaStartMillis) {

        long hour = 3600000;
        long minute = 60000;
        // Only actions that ended within two hours before the given start are fetched, so the walk
        // back can never reach an action that ended earlier than that.
        long timeframe = 2 * hour;
        long minmax = olderDaStartMillis - timeframe;

        String sql = "SELECT * FROM daily_actions" +
                " WHERE baby_uid=?" +
                " AND type=?" +
                " AND end_millis BETWEEN " + minmax + " AND " + olderDaStartMillis +
                " ORDER BY start_millis DESC";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid, daType});

        // Walks back through actions that ended less than 5 minutes before the next one started
        DailyAction da = null;
        while (cursor.moveToNext()) {
            DailyAction row = DailyActionStatic.getDaFromCursor(cursor);

            // Rows come newest start first, and each one that ended within five minutes before the
            // current boundary joins the session and moves the boundary to its start. Example: a
            // feed starts at 10:00; a row from 9:30 to 9:57 joins and the boundary becomes 9:30; a
            // row from 8:50 to 9:20 ended ten minutes before that, so the walk stops and the 9:30
            // row is returned.
            if (row.getEndMillis() > olderDaStartMillis - 5 * minute) {
                olderDaStartMillis = row.getStartMillis();
                da = row;
            } else {
                break;
            }

        }

        cursor.close();

        return da;

    }

    public int getBabiesWithGenderCount(String baby_gender) {

        String where = "WHERE gender=?";
        String[] selectionArgs = new String[]{baby_gender};

        return getRowsCount("babies", where, selectionArgs);

    }

    public int getBabiesCount() {

        String where = "", selectionArgs[] = null;
        return getRowsCount("babies", where, selectionArgs);

    }

    public int getBabyDaCount(String babyUid) {
        return getRowsCount("daily_actions", "WHERE baby_uid=?", new String[]{babyUid});
    }

    public int getDailyActionsCount() {
        return getRowsCount("daily_actions", "", null);
    }

    public Baby getBaby(@NonNull String babyUid) {

        Cursor c = selectRowByUid("babies", babyUid);

        Baby baby = null;
        if (c.getCount() > 0) {
            baby = new Baby(c);
        }

        c.close();

        return baby;

    }

    public void updateBabyPhoto(@NonNull String babyUid, String photoBase64, @NonNull SqliteCallbacks.BabiesCallback callbacks) {

        ContentValues cv = new ContentValues();
        cv.put("photo_base64", photoBase64);

        // The baby is read again after the update so the callback carries the new photo_base64; a
        // null photo is stored as NULL.
        boolean success = updateRow("babies", babyUid, cv);

        Baby baby = getBaby(babyUid);

        if (success) {
            callbacks.onBabyUpdated(baby, false);
        }

    }

    public String getFirstBabyUid() {

        String uid = null;

        // Because getBabiesCursor orders by name, this is the uid of the alphabetically first
        // baby, or null when there are none.
        Cursor c = getBabiesCursor("", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            uid = c.getString(c.getColumnIndex("uid"));
        }

        c.close();

        return uid;

    }

    public ArrayList<Baby> getBabiesList() {

        ArrayList<Baby> babies = new ArrayList<>();

        String where = "", selectionArgs[] = null;

        Cursor c = getBabiesCursor(where, selectionArgs);

        while (c.moveToNext()) {
            babies.add(new Baby(c));
        }

        c.close();

        return babies;

    }

    public ArrayList<Group> getGroupsList(String babyUid, String daType) {

        ArrayList<Group> groups = new ArrayList<>();

        String where = "WHERE baby_uid=? AND daily_action_type=?";
        String[] selectionArgs = new String[]{babyUid, daType};

        Cursor c = selectGroups(where, selectionArgs);

        while (c.moveToNext()) {
            Group group = new Group(c);

            groups.add(group);
        }

        c.close();

        return groups;

    }

    private String joinQuoted(List<String> notQuoted) {
        // Wraps each value in single quotes for an IN list, e.g. [bottle, food] gives
        // 'bottle','food'; an empty list gives '', which matches only an empty type.
        return "'" + TextUtils.join("','", notQuoted) + "'";
    }

    /**
     * DASHBOARD / STATS
     */

    public ArrayList<Integer> getLastDaIdsListForPeriod(String babyUid, ArrayList<String> daTypes, long periodEndMillis) {

        // SQLite fills a bare column beside MAX from the row holding the maximum, so each _id is
        // the latest action of its type that starts before periodEndMillis; a null daTypes means
        // every type.
        ArrayList<Integer> dailyActionsIds = new ArrayList<>();

        String daTypesString = "";
        if (daTypes != null) {
            daTypesString = " AND type IN (" + joinQuoted(daTypes) + ")";
        }

        String periodEndMillisString = " AND start_millis<" + periodEndMillis;

        String sql = "SELECT _id, MAX(start_millis) FROM daily_actions" +
                " WHERE baby_uid=?" + daTypesString + periodEndMillisString +
                " GROUP BY type";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

        while (cursor.moveToNext()) {
            dailyActionsIds.add(cursor.getInt(0));
        }

        cursor.close();

        return dailyActionsIds;

    }

    public Map<String, DailyAction> getLastDaMapForPeriod(ArrayList<Integer> ids) {

        Map<String, DailyAction> map = new HashMap<String, DailyAction>();

        String sql = "SELECT * FROM daily_actions WHERE _id IN (" + TextUtils.join(",", ids) + ")";

        Cursor cursor = getDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            // The ids come one per type from getLastDaIdsListForPeriod, so keying by type keeps
            // one action each; a repeated type would keep the later cursor row.
            map.put(cursor.getString(cursor.getColumnIndex("type")), DailyActionStatic.getDaFromCursor(cursor));
        }

        cursor.close();

        return map;

    }

    public ArrayList<String> getDaInProgressList(String babyUid, String columnName, long nowMillis, long olderDaStartMillis, long newerDaStartMillis) {

        ArrayList<String> ids = new ArrayList<>();

        String where = "";

        // The extra filter applies only when all three times are positive; besides start_millis
        // before olderDaStartMillis it adds a comparison of two constants, which lets rows through
        // only when newerDaStartMillis is after nowMillis.
        if (nowMillis > 0 && olderDaStartMillis > 0 && newerDaStartMillis > 0) {
            where = " AND start_millis<" + olderDaStartMillis + " AND " + newerDaStartMillis + ">" + nowMillis;
        }

        String sql = "SELECT " + columnName + ", MAX(start_millis)" +
                " FROM daily_actions" +
                " WHERE baby_uid=? AND type IN (" + TextUtils.join(",", Tables.quotedDaTypes) + ") AND end_millis=0" + where +
                " GROUP BY type";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex(columnName)));
        }

        cursor.close();

        return ids;

    }

    public Map<String, DailyAction> getDaInProgressMap(String babyUid) {

        Map<String, DailyAction> map = new HashMap<String, DailyAction>();

        // SELECT * beside MAX returns, per type, the full row of the latest-starting action still
        // running, and the map is keyed by that row's type.
        String sql = "SELECT *, MAX(start_millis)" +
                " FROM daily_actions" +
                " WHERE baby_uid=? AND type IN (" + TextUtils.join(",", Tables.quotedDaTypes) + ") AND end_millis=0" +
                " GROUP BY type";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

        while (cursor.moveToNext()) {

            DailyAction da = DailyActionStatic.getDaFromCursor(cursor);

            map.put(da.getType(), da);

        }

        cursor.close();

        return map;

    }

    public Map<String, Integer> getDaCountsMapForPeriod(String babyUid, ArrayList<String> daTypes, long startMillis, long endMillis) {

        Map<String, Integer> counts = new HashMap<String, Integer>();

        // daTypes must not be null here, unlike the other period queries. BETWEEN includes both
        // ends, and a type with no action in the period is absent from the map rather than mapped
        // to 0.
        String daTypesString = " AND type IN (" + joinQuoted(daTypes) + ")";

        String sql = "SELECT COUNT(_id), type " +
                "FROM daily_actions " +
                "WHERE baby_uid=?" + daTypesString + " " +
                "AND start_millis BETWEEN " + startMillis + " AND " + endMillis + " " +
                "GROUP BY type";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

        while (cursor.moveToNext()) {
            counts.put(cursor.getString(cursor.getColumnIndex("type")), cursor.getInt(0));
        }

        cursor.close();

        return counts;

    }

    public DailyAction getLastDaByType(String babyUid, String daType, long endMillis) {

        // Both checks use endMillis; a running action has end_millis 0 and so also passes the end
        // check, which means an action in progress can be returned.
        String sql =
                "SELECT *, MAX(start_millis) FROM daily_actions WHERE baby_uid=? " +
                        "AND type=? " +
                        "AND start_millis<=" + endMillis + " " +
                        "AND end_millis<=" + endMillis + " " +
                        "GROUP BY type"
                ;
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid, daType});

        DailyAction da = null;
        if (cursor.moveToFirst()) {
            da = DailyActionStatic.getDaFromCursor(cursor);

            // With the preference on, a breastfeeding result keeps its own end time but takes its
            // start from the first action of its session found by getFirstDaForSession, so the
            // feed spans the whole session.
            if (daType.equals("breastfeeding") && PrefsMgr.getInstance().getPrefLastBreastfeedingFromStart()) {
                DailyAction firstDa = getFirstDaForSession(da.getBabyUid(), daType, da.getStartMillis());
                if (firstDa != null) {
                    da.setStartMillis(firstDa.getStartMillis());
                }
            }
        }

        cursor.close();

        return da;

    }

    public DailyAction getNewerDaFromSqlite(String babyUid, String daType, long olderStartMillis) {

        // MIN makes SQLite fill the other columns from the earliest action starting strictly after
        // olderStartMillis; the min_start_millis alias is not read here.
        String sql =
                "SELECT *, MIN(start_millis) as min_start_millis FROM daily_actions WHERE baby_uid=? " +
                        "AND type=? " +
                        "AND start_millis>" + olderStartMillis + " " +
                        "GROUP BY type"
                ;
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid, daType});

        DailyAction da = null;
        if (cursor.moveToFirst()) {
            da = DailyActionStatic.getDaFromCursor(cursor);
        }

        cursor.close();

        return da;

    }

    public DailyAction getOlderDaFromSqlite(String babyUid, String daType, long newerStartMillis) {

        // The mirror of the newer lookup: the latest action starting strictly before
        // newerStartMillis, or null when none exists.
        String sql =
                "SELECT *, MAX(start_millis) FROM daily_actions WHERE baby_uid=? " +
                        "AND type=? " +
                        "AND start_millis<" + newerStartMillis + " " +
                        "GROUP BY type"
                ;
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid, daType});

        DailyAction da = null;
        if (cursor.moveToFirst()) {
            da = DailyActionStatic.getDaFromCursor(cursor);
        }

        cursor.close();

        return da;

    }

    /**
     * TIMELINE
     */

    public Cursor getDailyActionsCursorWithGroup(String babyUid, long fromMillis, long toMillis, ArrayList<String> daTypes, ArrayList<String> olderIds) {

        // Selects actions that start or end within the inclusive range, plus the rows named in
        // olderIds, which must not be null. UNION drops rows picked by both branches, and the
        // trailing ORDER BY sorts the combined result. The caller owns and closes the cursor.
        String daTypesString = "";
        if (daTypes != null) {
            daTypesString = " AND da.type IN (" + joinQuoted(daTypes) + ")";
        }

        String query =
                "SELECT da.*, g.title as group_title FROM daily_actions da " +
                        "LEFT JOIN groups g ON g.uid=da.group_uid " +
                        "WHERE da.baby_uid=?" + daTypesString + " AND " +
                        "(da.start_millis BETWEEN " + fromMillis + " AND " + toMillis + " " +
                        "OR da.end_millis BETWEEN " + fromMillis + " AND " + toMillis + ")";

        if (!olderIds.isEmpty()) {
            query += " UNION " + "SELECT da.*, g.title as group_title FROM daily_actions da " +
                    "LEFT JOIN groups g ON g.uid=da.group_uid " +
                    "WHERE da._id IN (" + TextUtils.join(",", olderIds) + ")";
        }

        query += " ORDER BY da.start_millis DESC, da.type, da.uid";

        // Only babyUid is bound; the times and ids are written into the SQL text.
        return getDatabase().rawQuery(query, new String[]{babyUid});
    }

    /**
     * DAY SUMMARY
     */

    public Cursor getDaCursorForDaySummary(String babyUid, ArrayList<String> daTypes, long toMillis, long fromMillis, long nowMillis) {

        // toMillis is the earlier bound and fromMillis the later one in the BETWEEN. Besides
        // actions starting in that window, it keeps Tables.quotedDaTypes actions begun before
        // toMillis that ended after it, or are still running while nowMillis is past it. Example:
        // a sleep from 23:00 to 07:00 appears in the summary of the day starting at midnight.
        String daTypesString = "";
        if (daTypes != null) {
            daTypesString = " AND  type IN (" + joinQuoted(daTypes) + ")";
        }

        String where = "WHERE baby_uid=?" + daTypesString + " AND " +
                "(start_millis BETWEEN " + toMillis + " AND " + fromMillis + " " +
                "OR (type IN (" + TextUtils.join(",", Tables.quotedDaTypes) + ") AND start_millis<" + toMillis + " AND (end_millis>" + toMillis + " OR (end_millis=0 AND " + nowMillis + ">" + toMillis + "))" +
                ")" +
                ") " +
                "ORDER BY start_millis DESC,type, uid";

        return selectRows("daily_actions", where, new String[]{babyUid});

    }


    /**
     * STATS
     */

    public ArrayList<StatsDailyAction> getDailyActionsListForStats(String babyUid, String daType, String groupUid, long olderStartMillis, long newerStartMillis, long nowMillis) {

        ArrayList<StatsDailyAction> das = new ArrayList<>();

        // Uses the same carry-over rule as the day summary for actions begun before
        // olderStartMillis; when groupUid is given, one more placeholder is appended and
        // selectionArgs grows to match it in the same order.
        String where = "WHERE baby_uid=? AND type=? AND " +
                "(start_millis BETWEEN " + olderStartMillis + " AND " + newerStartMillis + " " +
                "OR (type IN (" + TextUtils.join(",", Tables.quotedDaTypes) + ") AND start_millis<" + olderStartMillis + " AND (end_millis>" + olderStartMillis + " OR (end_millis=0 AND " + nowMillis + ">" + olderStartMillis + ")))" +
                ")" + (groupUid != null ? " AND group_uid=?" : "");

        String[] selectionArgs = groupUid != null ? new String[]{babyUid, daType, groupUid} : new String[]{babyUid, daType};

        Cursor cursor = selectDailyActionColumns(where, selectionArgs);

        while (cursor.moveToNext()) {
            das.add(new StatsDailyAction(cursor));
        }

        cursor.close();

        return das;

    }

    private Cursor selectDailyActionColumns(String where, String[] selectionArgs) {

        // The fixed column list is all each StatsDailyAction cursor row holds; type is not
        // selected but still breaks ties in the sort, and rows come oldest first.
        String columns = "start_millis, end_millis, pause_millis, side, volume, pee, poo, hair_wash, temperature";

        String sql = "SELECT " + columns + " FROM daily_actions " + where + " ORDER BY start_millis ASC, type";

        return getDatabase().rawQuery(sql, selectionArgs);

    }

    /**
     * TIMELINE
     */

    public ArrayList<TimelineDailyAction> getDailyActionsListForTimeline(String babyUid, long olderStartMillis, long newerStartMillis, long nowMillis, ArrayList<String> daTypes) {

        ArrayList<TimelineDailyAction> das = new ArrayList<>();

        String daTypesString = "";
        if (daTypes != null) {
            daTypesString = " AND type IN (" + joinQuoted(daTypes) + ")";
        }

        // Same window and carry-over rule as the stats query, with an optional type filter; only
        // the six columns copied into each TimelineDailyAction are fetched.
        String where = "WHERE baby_uid=?" + daTypesString + " AND " +
                "(start_millis BETWEEN " + olderStartMillis + " AND " + newerStartMillis + " " +
                "OR (type IN (" + TextUtils.join(",", Tables.quotedDaTypes) + ") AND start_millis<" + olderStartMillis + " AND (end_millis>" + olderStartMillis + " OR (end_millis=0 AND " + nowMillis + ">" + olderStartMillis + ")))" +
                ")";

        String sql = "SELECT uid, start_millis, end_millis, type, poo, hair_wash FROM daily_actions " + where + " ORDER BY start_millis ASC, type";

        Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

        while (cursor.moveToNext()) {
            TimelineDailyAction tda = new TimelineDailyAction();

            tda.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            tda.setDaType(cursor.getString(cursor.getColumnIndex("type")));
            tda.setStartMillis(cursor.getLong(cursor.getColumnIndex("start_millis")));
            tda.setEndMillis(cursor.getLong(cursor.getColumnIndex("end_millis")));
            tda.setPoo(cursor.getInt(cursor.getColumnIndex("poo")));
            tda.setHairWash(cursor.getInt(cursor.getColumnIndex("hair_wash")));

            das.add(tda);
        }

        cursor.close();

        return das;

    }


    /**
     * GROWTH
     */

    public ArrayList<Growth> getGrowthListOrderedByDateAsc(String babyUid) {

        ArrayList<Growth> growthList = new ArrayList<>();

        // Oldest first; getGrowthList below returns the same rows newest first.
        String where = "WHERE baby_uid=? ORDER BY date_millis ASC";
        String[] selectionArgs = new String[]{babyUid};

        Cursor cursor = selectRows("growth", where, selectionArgs);

        while (cursor.moveToNext()) {
            growthList.add(new Growth(cursor));
        }

        cursor.close();

        return growthList;

    }

    public ArrayList<Growth> getGrowthList(String babyUid) {

        ArrayList<Growth> growthList = new ArrayList<>();

        String where = "WHERE baby_uid=? ORDER BY date_millis DESC";
        String[] selectionArgs = new String[]{babyUid};

        Cursor cursor = selectRows("growth", where, selectionArgs);

        while (cursor.moveToNext()) {
            growthList.add(new Growth(cursor));
        }

        cursor.close();

        return growthList;

    }

    /**
     * SYNC
     */

    public boolean sameGroupExists(String uid) {
        // Unlike the four-argument overload, this only checks that a group with the uid exists,
        // whatever its baby, type or title.
        return rowExists("groups", uid);
    }

    public HashSet<String> getBabiesUidsSet() {

        HashSet<String> uidsList = new HashSet<>();

        Cursor cursor = selectUids("babies", "", null);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            uidsList.add(uid);
        }

        cursor.close();

        return uidsList;

    }

    public Cursor getTableRowsUidsCursor(String babyUid, String tableName) {

        // babies rows match on their own uid and every other table on baby_uid; only daily_actions
        // rows are ordered, newest start first.
        if (tableName.equals("babies")) {
            return selectUids(tableName, "WHERE uid=?", new String[]{babyUid});
        } else {
            return selectUids(tableName, "WHERE baby_uid=? " + (tableName.equals("daily_actions") ? "ORDER BY start_millis DESC" : ""), new String[]{babyUid});
        }

    }

    public Cursor getTableRowsUidsWithResetSvtCursor(String babyUid, String tableName) {

        // For babies any negative svt counts, while other tables count only -10 through -1, the
        // same range as getDailyActionsWithResetSvtCount.
        if (tableName.equals("babies")) {
            return selectUids(tableName, "WHERE uid=? AND svt<0", new String[]{babyUid});
        } else {
            return selectUids(tableName, "WHERE baby_uid=? AND svt BETWEEN -10 AND -1", new String[]{babyUid});
        }

    }

    public long getLatestTableSvtForBaby(String tableName, String babyUid) {

        long result = 0;

        // The babies branch returns getRowSvt directly, so it skips the clamp below and gives -1
        // for an unknown baby. Other tables take the highest svt among the baby's rows, and a
        // negative maximum becomes 0.
        if (tableName.equals("babies")) {
            return getRowSvt(tableName, babyUid);
        } else {
            String sql = "SELECT MAX(svt) AS svt FROM " + tableName + " WHERE baby_uid=?";

            Cursor cursor = getDatabase().rawQuery(sql, new String[]{babyUid});

            int rowCount = cursor.getCount();
            if (rowCount > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(cursor.getColumnIndex("svt"));
            }

            cursor.close();
        }

        if (result < 0) {
            result = 0;
        }

        return result;

    }


    /**
     * REFRESH
     */
    private void resetAllSvt() throws Exception {

        // Stamps svt -2 on every row of the four tables in one transaction. The exception's
        // message is kept and rethrown only after endTransaction has run, so the database is never
        // left in an open transaction.
        String errorMessage = null;

        try {

            ContentValues cv = new ContentValues();
            cv.put("svt", -2L);

            getDatabase().beginTransaction();

            String where = "";

            updateRowsWhere("babies", where, null, cv);

            where = "";
            updateRowsWhere("daily_actions", where, null, cv);

            where = "";
            updateRowsWhere("groups", where, null, cv);

            where = "";
            updateRowsWhere("growth", where, null, cv);

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            errorMessage = e.getMessage();
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }

        if (errorMessage != null) {
            throw new Exception(errorMessage);
        }

    }

    public void restoreDataFromBackupFile(String backupDbPathStr) {

        try {
            // Locking first makes other callers wait in getDatabase while the file is swapped. The
            // backup is copied beside the live file under a _tmp name and then renamed over it;
            // the rename result is only logged.
            setLocked(true);
            closeDatabase();

            File currentDbFile = MyApp.getInstance().getDatabasePath(DB_NAME);
            File newDbFile = MyApp.getInstance().getDatabasePath(DB_NAME + "_tmp");

            Static.copyFileOrDirectory(new File(backupDbPathStr), newDbFile);

            boolean renamed = newDbFile.renameTo(currentDbFile);

            AppLog.d("renamed: " + renamed);

            // init locks and unlocks again around reopening, so the flag is false afterwards
            // either way. resetAllSvt then marks every restored row as reset; if it throws, the
            // failed callback fires even though the file was already replaced.
            init();

            setLocked(false);

            resetAllSvt();

            callbacks.onRestoreDataFromBackupFileSuccessful();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);

            // locked is still true only when the failure came before init finished, so init runs
            // again to reopen the database instead of leaving getDatabase callers spinning
            // forever.
            if (locked) {
                try {
                    init();
                } catch (Exception e2) {
                    AppLog.e("Exception: " + e2);
                }
            }

            callbacks.onRestoreDataFromBackupFileFailed(e.getMessage());
        }

    }

    public boolean doTransactionConvertUnitsToMetric(String babyUid, boolean temperature, boolean volume, boolean weight, boolean height, boolean headSize) {

        boolean success = true;

        try {

            // The chosen conversions and the baby's convert_units flag are written in one
            // transaction, so they commit together or not at all; the result is false only when an
            // exception occurred.
            getDatabase().beginTransaction();

            if (temperature) {
                convertTemperatureToMetric(babyUid);
            }

            if (volume) {
                convertVolumeToMetric(babyUid);
            }

            if (weight) {
                convertWeightToMetric(babyUid);
            }

            if (height) {
                convertHeightToMetric(babyUid);
            }

            if (headSize) {
                convertHeadSizeToMetric(babyUid);
            }

            ContentValues cv = new ContentValues();
            cv.put("convert_units", 1);

            updateRow("babies", babyUid, cv);

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            AppLog.e("Exception: " + e);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }

        return success;

    }

    private void convertTemperatureToMetric(String babyUid) {
        // Fahrenheit to Celsius, e.g. 212 becomes 100; rows holding 0 are skipped, so 0 does not
        // turn into about -17.8, and only converted rows get svt -2.
        String sql = "UPDATE daily_actions " +
                "SET temperature =(temperature-32)*5/9," +
                "svt=-2 " +
                "WHERE temperature!=0 AND baby_uid=?";

        getDatabase().execSQL(sql, new String[]{babyUid});
    }

    private void convertVolumeToMetric(String babyUid) {
        // Fluid ounces to millilitres by dividing by ounces per millilitre, e.g. 3.3814 becomes
        // about 100; zero volumes keep their value and svt.
        String sql = "UPDATE daily_actions " +
                "SET volume =volume/0.0338140227," +
                "svt=-2 " +
                "WHERE volume!=0 AND baby_uid=?";

        getDatabase().execSQL(sql, new String[]{babyUid});
    }

    private void convertWeightToMetric(String babyUid) {
        // Pounds to kilograms, e.g. 22.0462262 becomes 10; zero weights are left as they are.
        String sql = "UPDATE growth " +
                "SET weight =weight/2.20462262," +
                "svt=-2 " +
                "WHERE weight!=0 AND baby_uid=?";

        getDatabase().execSQL(sql, new String[]{babyUid});
    }

    private void convertHeightToMetric(String babyUid) {
        // Inches to centimetres, e.g. 20 becomes about 50.8.
        String sql = "UPDATE growth " +
                "SET height =height/0.393700787," +
                "svt=-2 " +
                "WHERE height!=0 AND baby_uid=?";

        getDatabase().execSQL(sql, new String[]{babyUid});
    }

    private void convertHeadSizeToMetric(String babyUid) {

        // The same inch-to-centimetre division as height, applied to head_size, e.g. 15.748
        // becomes about 40.
        String sql = "UPDATE growth " +
                "SET head_size =head_size/0.393700787," +
                "svt=-2 " +
                "WHERE head_size!=0 AND baby_uid=?";

        getDatabase().execSQL(sql, new String[]{babyUid});
    }

    /**
     * SAMPLE DATA
     */

    public void generateSampleDailyActions(Baby baby, int howManyTotal, boolean replace) {

        // With replace, the actions of every baby are cleared and their _id counter restarts, not
        // only this baby's.
        if (replace) {
            clearTable("daily_actions");
        }

        DateTime now = DateTime.now();

        DateTime birthdayDt = baby.getBirthdayStartOfDayDt();

        Days daysBetween = Days.daysBetween(birthdayDt, now);

        int howManyDays = daysBetween.getDays() + 1;
        // The total is spread over every day from the birthday to today, rounded down but at least
        // one per day. Example: born 9 days ago gives 10 days, so 25 total gives 2 per day and 20
        // rows, while 5 total still gives 1 per day and 10 rows.
        int howManyPerDay = (int) ((float) howManyTotal / howManyDays);

        if (howManyPerDay == 0) {
            howManyPerDay = 1;
        }

        // One ContentValues is reused for every row; each key it holds is overwritten on every
        // pass, so no value carries over from the previous row.
        ContentValues cv = new ContentValues();

        AppLog.d("daysBetween: " + howManyDays + ", howManyPerDay: " + howManyPerDay);

        String[] daTypes = new String[]{
                "bottle",
                "diaper_change",
                "food",
                "drink",
                "pump",
                "bath",
                "potty",
                "medicine",
                "temperature",
                "other"
        };

        int daTypesArrayLength = daTypes.length;
        Random r = new Random();
        long randomMillis = 0;
        String randomDaType = "no-type";

        try {

            getDatabase().beginTransaction();

            for (int nDay = 0; nDay < howManyDays; nDay++) {

                for (int i = 0; i < howManyPerDay; i++) {

                    cv.put("uid", Static.generateRandomUid());
                    cv.put("svt", -2L);
                    cv.put("baby_uid", baby.getUid());

                    randomDaType = daTypes[r.nextInt(daTypesArrayLength)]; // [0, daTypesArrayLength)
                    cv.put("type", randomDaType);

                    // The number is nDay * i, so it repeats across rows, e.g. every first row of a
                    // day gets 0.
                    cv.put("notes", "Test daily action " + (nDay * i));

                    long startOfDay = birthdayDt.plusDays(nDay).getMillis();
                    long endOfDay = birthdayDt.plusDays(nDay + 1).getMillis() - 1;

                    // The start is uniform over that day: endOfDay - startOfDay + 1 is the day's
                    // length in milliseconds, which fits in an int.
                    randomMillis = startOfDay + r.nextInt((int) (endOfDay - startOfDay + 1));

                    cv.put("start_millis", randomMillis);

                    insertRow("daily_actions", cv);

                }
            }

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        } finally {
            getDatabase().endTransaction();
        }

        AppLog.d("Done!");

    }

    public void generateSampleDataForScreenshots() {

        // Both tables are cleared for all babies before the transaction begins; each baby then
        // gets sixteen days of actions, today back to fifteen days ago, plus monthly growth rows.
        clearTable("daily_actions");
        clearTable("growth");

        try {

            getDatabase().beginTransaction();

            for (Baby baby : getBabiesList()) {

                for (int i = 0; i < 16; i++) {
                    generateSampleDay(baby, DateTime.now().withTimeAtStartOfDay().minusDays(i));
                }

                generateSampleGrowth(baby);

            }

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
        } finally {
            getDatabase().endTransaction();
        }

        AppLog.d("Done!");

    }

    private void generateSampleDay(Baby baby, DateTime dt) {

        Random r = new Random();
        int min = 60000;

        long startMillis = dt.getMillis();
        long endMillis = dt.plusDays(1).getMillis() - 1;

        // Six in the evening of the real current day; it only cuts off today's actions, since
        // every earlier day ends before it.
        long nowMillis = DateTime.now().withTimeAtStartOfDay().withHourOfDay(18).getMillis();

        ContentValues cv;

        // night sleep until the morning
        cv = createActionValues(baby, "sleeping");
        cv.put("start_millis", startMillis);
        // Wake-up falls six to eight hours after the day begins; the food and bottle times below
        // are counted from it.
        long wakeUpMillis = startMillis + 6 * 60 * min + r.nextInt(120 * min);
        cv.put("end_millis", wakeUpMillis);
        insertRow("daily_actions", cv);

        // daytime nap, no other actions are generated during it
        cv = createActionValues(baby, "sleeping");
        // The nap starts twelve to thirteen hours into the day and lasts one to two hours; the
        // loops below skip any start that falls strictly inside it.
        long napStartMillis = startMillis + 12 * 60 * min + r.nextInt(60 * min);
        cv.put("start_millis", napStartMillis);
        long napEndMillis = napStartMillis + 60 * min + r.nextInt(60 * min);
        cv.put("end_millis", napEndMillis);
        insertRow("daily_actions", cv);

        // Bedtime falls twenty to twenty-two hours into the day and caps the food and bottle
        // loops.
        long babyGoesToBedMillis = startMillis + 20 * 60 * min + r.nextInt(120 * min);

        int breastfeedings = 8 + r.nextInt(4);

        String side = "right";
        if (r.nextBoolean()) {
            side = "left";
        }

        long actionMillis = startMillis;

        // Each feed starts one to three hours after the previous start and lasts ten to fifteen
        // minutes, with sides alternating from a random first side. A feed skipped for the nap
        // still advances actionMillis, and the loop stops at the first feed ending past nowMillis
        // or the end of the day.
        for (int n = 0; n < breastfeedings; n++) {

            cv = createActionValues(baby, "breastfeeding");
            actionMillis += 60 * min + r.nextInt(120 * min);
            long endMillisLocal = actionMillis + r.nextInt(5 * min) + 10 * min;

            if (actionMillis > napStartMillis && actionMillis < napEndMillis) {
                continue;
            }

            if (endMillisLocal > nowMillis || endMillisLocal > endMillis) {
                break;
            }

            cv.put("start_millis", actionMillis);
            cv.put("end_millis", endMillisLocal);
            side = (side.equals("right") ? "left" : "right");
            cv.put("side", side);

            insertRow("daily_actions", cv);

        }

        // Six to nine diaper changes, two to five hours apart, each with pee set and poo chosen as
        // 0 or 1.
        int diaperChanges = 6 + r.nextInt(4);

        actionMillis = startMillis;

        for (int n = 0; n < diaperChanges; n++) {

            cv = createActionValues(baby, "diaper_change");
            actionMillis += 120 * min + r.nextInt(180 * min);

            if (actionMillis > napStartMillis && actionMillis < napEndMillis) {
                continue;
            }

            if (actionMillis > nowMillis || actionMillis > endMillis) {
                break;
            }

            cv.put("start_millis", actionMillis);
            cv.put("pee", 1);
            cv.put("poo", r.nextInt(2));

            insertRow("daily_actions", cv);

        }

        // Foods and bottles both count from wake-up, three to six hours apart, and stop at
        // bedtime; bottles get a volume from 100 to 190 in steps of 10.
        int foods = 2 + r.nextInt(2);

        actionMillis = wakeUpMillis;

        for (int n = 0; n < foods; n++) {

            cv = createActionValues(baby, "food");
            actionMillis += 180 * min + r.nextInt(180 * min);

            if (actionMillis > napStartMillis && actionMillis < napEndMillis) {
                continue;
            }

            if (actionMillis > nowMillis || actionMillis > babyGoesToBedMillis) {
                break;
            }

            cv.put("start_millis", actionMillis);

            insertRow("daily_actions", cv);

        }

        int drinks = 2 + r.nextInt(2);

        actionMillis = wakeUpMillis;

        for (int n = 0; n < drinks; n++) {

            cv = createActionValues(baby, "bottle");
            actionMillis += 180 * min + r.nextInt(180 * min);

            if (actionMillis > napStartMillis && actionMillis < napEndMillis) {
                continue;
            }

            if (actionMillis > nowMillis || actionMillis > babyGoesToBedMillis) {
                break;
            }

            cv.put("start_millis", actionMillis);
            cv.put("volume", 100 + r.nextInt(10) * 10);

            insertRow("daily_actions", cv);

        }

        // Today's bedtime, at least twenty hours in, is always past the six-o'clock cutoff, so
        // only earlier days get the sleep that runs to the end of the day.
        if (babyGoesToBedMillis > nowMillis) {
            AppLog.d("endMillis > nowMillis");

            return;
        }

        cv = createActionValues(baby, "sleeping");
        cv.put("start_millis", babyGoesToBedMillis);
        cv.put("end_millis", endMillis);

        insertRow("daily_actions", cv);

    }

    private ContentValues createActionValues(Baby baby, String daType) {

        // A fresh ContentValues per action, so fields such as side or volume from one row never
        // carry into the next.
        ContentValues cv = new ContentValues();
        cv.put("uid", Static.generateRandomUid());
        cv.put("svt", -2L);
        cv.put("baby_uid", baby.getUid());

        cv.put("type", daType);

        return cv;

    }

    private void generateSampleGrowth(Baby baby) {

        Random r = new Random();

        DateTime birthdayDt = baby.getBirthdayStartOfDayDt();
        int monthsBetween = Months.monthsBetween(birthdayDt, DateTime.now()).getMonths();

        // Each chart's series at index 3 of its percentile list gives the base value for each
        // month; the arrays are indexed by month, so each must hold at least monthsBetween
        // entries.
        double[] weightArray = (double[]) ((Pair) Percentiles.getPercentilesArrayList(Percentiles.ChartType.WEIGHT, baby.getGender()).get(3)).second;
        double[] heightArray = (double[]) ((Pair) Percentiles.getPercentilesArrayList(Percentiles.ChartType.HEIGHT, baby.getGender()).get(3)).second;
        double[] headSizeArray = (double[]) ((Pair) Percentiles.getPercentilesArrayList(Percentiles.ChartType.HEAD_SIZE, baby.getGender()).get(3)).second;

        // One entry per completed month since the birthday, dated on the birthday's day of that
        // month; a baby under a month old gets none.
        for (int i = 0; i < monthsBetween; i++) {

            long dt = birthdayDt.plusMonths(i).getMillis();

            // TRUE: plus, FALSE: minus
            int weightPercent = r.nextInt(3) * (r.nextBoolean() ? +1 : -1);

            // Weight moves by -2 to +2 percent, e.g. a base of 6.0 with +2 gives 6.12.
            // r.nextInt(1) is always 0, so height and head size equal their base values exactly.
            double weightToAdd = weightArray[i] * (1 + (((double) weightPercent) / 100));
            double heightToAdd = heightArray[i] * (1 + (((double) r.nextInt(1)) / 100));
            double headSizeToAdd = headSizeArray[i] * (1 + (((double) r.nextInt(1)) / 100));

            ContentValues cv = new ContentValues();
            cv.put("uid", Static.generateRandomUid());
            cv.put("svt", -2L);
            cv.put("baby_uid", baby.getUid());

            cv.put("date_millis", dt);
            cv.put("weight", weightToAdd);
            cv.put("height", heightToAdd);
            cv.put("head_size", headSizeToAdd);

            insertRow("growth", cv);

        }

    }

}
