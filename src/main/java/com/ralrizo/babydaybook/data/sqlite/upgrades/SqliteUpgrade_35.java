/*
 * Adds the temperature column to daily_actions when the object is constructed.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Adds the temperature column to daily_actions.
 */
public class SqliteUpgrade_35 {

    /**
     * SQLite needs a non-null default for a NOT NULL column added by ALTER TABLE, which DEFAULT 0
     * gives.
     */
    public SqliteUpgrade_35(SQLiteDatabase database) {
        AppLog.d("");
        // Existing actions get 0, the value meaning no temperature.
        database.execSQL("ALTER TABLE daily_actions ADD COLUMN temperature REAL DEFAULT 0 NOT NULL");
    }

}
