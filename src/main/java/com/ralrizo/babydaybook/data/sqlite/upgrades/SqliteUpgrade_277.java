/*
 * Upgrade step to version 277; existing daily_actions rows read pause_millis as 0.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Add long column to daily_actions table with name 'pause_millis' default value 0.
 */
public class SqliteUpgrade_277 {

    private final SQLiteDatabase database;

    public SqliteUpgrade_277(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;

        addPauseMillisColumn();

        AppLog.d("");
    }

    private void addPauseMillisColumn(){
        // ADD COLUMN fails if pause_millis already exists; the version check in SqliteUpgrade
        // keeps this from running twice.
        database.execSQL("ALTER TABLE daily_actions ADD COLUMN pause_millis LONG DEFAULT 0 NOT NULL");
    }

}
