/*
 * Adds two columns to babies when the object is constructed.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Adds the premature flag and expected birthday to babies, for the adjusted-age growth chart.
 */
public class SqliteUpgrade_79 {

    public SqliteUpgrade_79(SQLiteDatabase database) {
        AppLog.d("");
        // SQLite has no boolean, so is_premature holds 0 or 1. Existing babies become not
        // premature, with expected_birthday 0.
        database.execSQL("ALTER TABLE babies ADD COLUMN is_premature INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE babies ADD COLUMN expected_birthday LONG DEFAULT 0 NOT NULL");
    }

}
