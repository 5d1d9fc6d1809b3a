/*
 * Upgrade step to version 22: rebuilds babies, daily_actions and groups so each holds only the
 * columns listed in its new CREATE statement. Each rebuild creates a _temp table, copies the kept
 * columns, drops the original and renames the copy to its name. Columns left out, such as the
 * food_type_uid and medicine_type_uid that SqliteUpgrade_14 read, are lost with their data.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

public class SqliteUpgrade_22 {

    private SQLiteDatabase database;

    public SqliteUpgrade_22(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;
        rebuildBabiesTable();
        rebuildDailyActionsTable();
        rebuildGroupsTable();
    }

    private void rebuildBabiesTable() {

        //Recreate babies table with only the listed columns
        String createBabiesTableString = "CREATE TABLE IF NOT EXISTS babies_temp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid TEXT DEFAULT '' NOT NULL UNIQUE," +
                "sync_id TEXT DEFAULT '' NOT NULL," +
                "name TEXT DEFAULT '' NOT NULL," +
                "gender TEXT DEFAULT '' NOT NULL," +
                "birthday LONG DEFAULT 0 NOT NULL," +
                "photo_filename TEXT DEFAULT '' NOT NULL," +
                "ui_color TEXT DEFAULT '' NOT NULL," +
                "da_types_config TEXT DEFAULT '' NOT NULL)";
        // babies keeps photo_filename; SqliteUpgrade_200 later adds photo_base64 beside it.
        database.execSQL(createBabiesTableString);

        // _id is not copied, so AUTOINCREMENT hands out new ids in copy order; uid values carry
        // over under the same UNIQUE constraint.
        database.execSQL("INSERT INTO babies_temp (uid, sync_id, name, gender, birthday, photo_filename, ui_color, da_types_config) SELECT " +
                "uid, sync_id, name, gender, birthday, photo_filename, ui_color, da_types_config " +
                "FROM babies");

        // Dropping the table also drops its indexes and triggers; the rename then gives
        // babies_temp's layout the old name, and the two other rebuilds repeat this.
        database.execSQL("DROP TABLE babies");
        database.execSQL("ALTER TABLE babies_temp RENAME TO babies");
    }

    private void rebuildDailyActionsTable() {
        //Recreate daily_actions table with only the listed columns
        String createActionsTableString = "CREATE TABLE IF NOT EXISTS daily_actions_temp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid TEXT DEFAULT '' NOT NULL UNIQUE," +
                "sync_id TEXT DEFAULT '' NOT NULL," +
                "baby_uid TEXT DEFAULT '' NOT NULL," +
                "type TEXT DEFAULT '' NOT NULL," +
                "start_millis LONG DEFAULT 0 NOT NULL," +
                "end_millis LONG DEFAULT 0 NOT NULL," +
                "notes TEXT DEFAULT '' NOT NULL," +
                "side TEXT DEFAULT '' NOT NULL," +
                "volume REAL DEFAULT 0 NOT NULL," +
                "poo INTEGER DEFAULT 0 NOT NULL," +
                "hair_wash INTEGER DEFAULT 0 NOT NULL," +
                "group_uid TEXT DEFAULT '' NOT NULL)";
        // pee and pause_millis are absent; SqliteUpgrade_25 and SqliteUpgrade_277, which run after
        // this step, add them.
        database.execSQL(createActionsTableString);

        database.execSQL("INSERT INTO daily_actions_temp (uid, sync_id, baby_uid, type, start_millis, end_millis, notes, side, volume," +
                "poo, hair_wash, group_uid) SELECT " +
                "uid, sync_id, baby_uid, type, start_millis, end_millis, " +
                "notes, side, volume," +
                "poo, hair_wash, group_uid FROM daily_actions");

        database.execSQL("DROP TABLE daily_actions");
        database.execSQL("ALTER TABLE daily_actions_temp RENAME TO daily_actions");
    }

    private void rebuildGroupsTable(){
        //Recreate groups table with only the listed columns
        String createGroupsTableString = "CREATE TABLE IF NOT EXISTS groups_temp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid TEXT DEFAULT '' NOT NULL UNIQUE," +
                "sync_id TEXT DEFAULT '' NOT NULL," +
                "daily_action_type TEXT DEFAULT '' NOT NULL," +
                "title TEXT DEFAULT '' NOT NULL)";
        // groups has no baby_uid yet; SqliteUpgrade_200 adds it and makes groups per baby.
        database.execSQL(createGroupsTableString);

        database.execSQL("INSERT INTO groups_temp (uid, sync_id, daily_action_type, title) SELECT " +
                "uid, sync_id, daily_action_type, title " +
                "FROM groups");

        database.execSQL("DROP TABLE groups");
        database.execSQL("ALTER TABLE groups_temp RENAME TO groups");
    }

}
