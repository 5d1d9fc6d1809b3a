/*
 * Upgrade step to version 319, run once by SqliteUpgrade.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Adds indexes on the type and start_millis columns of daily_actions.
 */
public class SqliteUpgrade_319 {

    private final SQLiteDatabase database;

    public SqliteUpgrade_319(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;

        // IF NOT EXISTS lets both statements skip an index of the same name already present, such
        // as IX_start_millis from SqliteHelper.onCreate; IX_type is not created by onCreate.
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_type ON daily_actions (" +
                "type" +
                ")");
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_start_millis ON daily_actions (" +
                "start_millis" +
                ")");

        AppLog.d("");
    }

}
