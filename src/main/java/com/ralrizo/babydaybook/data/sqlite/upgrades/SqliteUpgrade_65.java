/*
 * Creates the growth table, if missing, when the object is constructed.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Creates the growth table. It has a sync_id column like the other tables of that time; user_uid
 * and svt are added by later upgrades.
 */
public class SqliteUpgrade_65 {

    public SqliteUpgrade_65(SQLiteDatabase database) {
        AppLog.d("");
        // uid is UNIQUE, so an insert with a uid already present fails. Every column has a
        // default, so rows may omit any of them.
        database.execSQL("CREATE TABLE IF NOT EXISTS growth (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "uid TEXT DEFAULT '' NOT NULL UNIQUE," +
                "sync_id TEXT DEFAULT '' NOT NULL," +
                "baby_uid TEXT DEFAULT '' NOT NULL," +
                "date_millis LONG DEFAULT 0 NOT NULL," +
                "weight REAL DEFAULT 0 NOT NULL," +
                "height REAL DEFAULT 0 NOT NULL," +
                "head_size REAL DEFAULT 0 NOT NULL," +
                "notes TEXT DEFAULT '' NOT NULL)");
    }

}
