/*
 * Upgrade step to version 241, run by SqliteUpgrade; every svt column must exist before resetSvt
 * runs, since it writes svt and filters on sync_id.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Adds the svt column to all tables and sets it to -2 for rows with an empty sync_id.
 */
public class SqliteUpgrade_241 {
    
    private final SQLiteDatabase database;

    public SqliteUpgrade_241(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;

        addSvtColumn("babies");
        addSvtColumn("daily_actions");
        addSvtColumn("groups");
        addSvtColumn("growth");

        resetSvt("babies");
        resetSvt("daily_actions");
        resetSvt("groups");
        resetSvt("growth");

        AppLog.d("");
    }
    
    private void addSvtColumn(String tableName){
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN svt LONG DEFAULT 0 NOT NULL");
    }

    private void resetSvt(String tableName){
        ContentValues values = new ContentValues();
        // -2 marks rows never given a sync_id; rows with one keep the default 0.
        values.put("svt", Long.valueOf(-2L));
        database.update(tableName, values, "sync_id=''", null);
    }

}
