/*
 * Opens the app's SQLite database through Android's SQLiteOpenHelper and, when the file is first
 * created, builds the whole current schema in one pass: the babies, daily_actions, groups and
 * growth tables plus five indexes on daily_actions. Column names come from the Tables constants,
 * but the CREATE TABLE statements spell table names literally, so they must stay equal to the
 * Tables.TABLE_* values. All four tables begin with _id, a unique uid, svt and user_uid. Every
 * other column is NOT NULL with a default, so inserts may leave any of them out.
 */
package com.ralrizo.babydaybook.data.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.log.AppLog;

public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * Passes the MyApp singleton as Context and no cursor factory; SQLiteOpenHelper opens the
     * file, and calls onCreate, only when a database is first requested.
     */
    public SqliteHelper(String databaseName, int databaseVersion) {
        super(MyApp.getInstance(), databaseName, null, databaseVersion);
        AppLog.d("databaseVersion: " + databaseVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LONG columns such as birthday get NUMERIC affinity in SQLite, so millisecond values are
        // stored as integers; convert_units starts at 1 for new babies.
        db.execSQL("CREATE TABLE IF NOT EXISTS babies (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Tables.KEY_UID + " TEXT DEFAULT '' NOT NULL UNIQUE," +
                Tables.KEY_SVT + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_USER_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_NAME + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_GENDER + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_BIRTHDAY + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_BABY_IS_PREMATURE + " INTEGER DEFAULT 0 NOT NULL," +
                Tables.KEY_BABY_EXPECTED_BIRTHDAY + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_BABY_UI_COLOR + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_DA_TYPES_CONFIG + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_PHOTO_BASE64 + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_CONVERT_UNITS + " INTEGER DEFAULT 1 NOT NULL)");

        // One row per logged event, tied to a baby by baby_uid and to a groups row by group_uid,
        // which defaults to ''.
        db.execSQL("CREATE TABLE IF NOT EXISTS daily_actions (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Tables.KEY_UID + " TEXT DEFAULT '' NOT NULL UNIQUE," +
                Tables.KEY_SVT + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_USER_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_DA_TYPE + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_DA_START_MILLIS + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_END_MILLIS + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_PAUSE_MILLIS + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_NOTES + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_DA_SIDE + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_DA_VOLUME + " REAL DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_TEMPERATURE + " REAL DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_PEE + " INTEGER DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_POO + " INTEGER DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_HAIR_WASH + " INTEGER DEFAULT 0 NOT NULL," +
                Tables.KEY_DA_GROUP_UID + " TEXT DEFAULT '' NOT NULL)");

        // Titled entries for one baby and one daily action type; daily_actions.group_uid holds
        // their uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Tables.KEY_UID + " TEXT DEFAULT '' NOT NULL UNIQUE," +
                Tables.KEY_SVT + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_USER_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_GROUP_DA_TYPE + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_GROUP_TITLE + " TEXT DEFAULT '' NOT NULL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS growth (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                Tables.KEY_UID + " TEXT DEFAULT '' NOT NULL UNIQUE," +
                Tables.KEY_SVT + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_USER_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_BABY_UID + " TEXT DEFAULT '' NOT NULL," +
                Tables.KEY_GROWTH_DATE_MILLIS + " LONG DEFAULT 0 NOT NULL," +
                Tables.KEY_GROWTH_WEIGHT + " REAL DEFAULT 0 NOT NULL," +
                Tables.KEY_GROWTH_HEIGHT + " REAL DEFAULT 0 NOT NULL," +
                Tables.KEY_GROWTH_HEAD_SIZE + " REAL DEFAULT 0 NOT NULL," +
                Tables.KEY_GROWTH_NOTES + " TEXT DEFAULT '' NOT NULL)");

        // Plain CREATE INDEX fails if the name exists, which cannot happen here because onCreate
        // runs only for a new file; SqliteUpgrade_319 uses IF NOT EXISTS for the same
        // IX_start_millis name.
        db.execSQL("CREATE INDEX IX_start_millis ON " + Tables.TABLE_DAILY_ACTIONS + " (" + Tables.KEY_DA_START_MILLIS +
                ")");
        db.execSQL("CREATE INDEX IX_end_millis ON " + Tables.TABLE_DAILY_ACTIONS + " (" + Tables.KEY_DA_END_MILLIS +
                ")");
        // Led by svt, so it also serves filters on svt alone, but not on baby_uid alone.
        db.execSQL("CREATE INDEX IX_svt_babyuid ON " + Tables.TABLE_DAILY_ACTIONS + " (" + Tables.KEY_SVT + ", " + Tables.KEY_BABY_UID +
                ")");
        // This and the next index cover a type and baby pair ordered or ranged by start_millis or
        // end_millis; SQLite can use them only from type onward.
        db.execSQL("CREATE INDEX IX_type_babyuid_startmillis ON " + Tables.TABLE_DAILY_ACTIONS + " (" + Tables.KEY_DA_TYPE + ", " + Tables.KEY_BABY_UID + ", " + Tables.KEY_DA_START_MILLIS +
                ")");
        db.execSQL("CREATE INDEX IX_type_babyuid_endmillis ON " + Tables.TABLE_DAILY_ACTIONS + " (" + Tables.KEY_DA_TYPE + ", " + Tables.KEY_BABY_UID + ", " + Tables.KEY_DA_END_MILLIS +
                ")");
    }

    /**
     * Called when the stored version is below the constructor's; this body leaves the schema
     * unchanged, and the stepwise schema changes are in the SqliteUpgrade classes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
