/*
 * Upgrade step to version 16: adds da_types_config to babies and an empty sync_id TEXT column to
 * babies, daily_actions and groups, not to growth.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

public class SqliteUpgrade_16 {

    private SQLiteDatabase database;

    public SqliteUpgrade_16(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;
        this.database.execSQL("ALTER TABLE babies ADD COLUMN da_types_config TEXT DEFAULT '' NOT NULL");

        addSyncIdColumn("babies");
        addSyncIdColumn("daily_actions");
        addSyncIdColumn("groups");
    }

    /**
     * ADD COLUMN fails on an existing column, so pass each table once.
     */
    private void addSyncIdColumn(String tableName){
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN sync_id TEXT DEFAULT '' NOT NULL");
    }

}
