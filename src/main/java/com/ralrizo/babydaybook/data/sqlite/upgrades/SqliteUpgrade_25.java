/*
 * Upgrade step to version 25: adds pee as an INTEGER column, default 0, to daily_actions, so
 * existing rows read 0.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

public class SqliteUpgrade_25 {

    public SqliteUpgrade_25(SQLiteDatabase database) {
        AppLog.d("");
        database.execSQL("ALTER TABLE daily_actions ADD COLUMN pee INTEGER DEFAULT 0 NOT NULL");
    }

}
