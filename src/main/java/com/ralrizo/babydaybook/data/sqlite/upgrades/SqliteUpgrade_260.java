/*
 * Upgrade step to version 260, run by SqliteUpgrade inside a transaction; one try covers the body,
 * so a failed ALTER skips the row update too.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Unit conversion added.
 * Add integer column to babies table with name 'convert_units' default value 1.
 */
public class SqliteUpgrade_260 {

    private final SQLiteDatabase database;

    public SqliteUpgrade_260(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;

        addConvertUnitsColumn();

        AppLog.d("");
    }

    private void addConvertUnitsColumn(){
        try {
            database.execSQL("ALTER TABLE babies ADD COLUMN convert_units INTEGER DEFAULT 1 NOT NULL");

            //Existing babies get convert_units 0 and svt -2
            ContentValues values = new ContentValues();
            values.put("convert_units", Integer.valueOf(0));
            values.put("svt", Long.valueOf(-2L));

            // An empty where clause makes update touch every row, so all babies present before
            // this step get convert_units 0 and svt -2, while babies inserted later keep the
            // default 1.
            int rowsAffected = database.update("babies", values, "", null);
            AppLog.d("rowsAffected: " + rowsAffected);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
