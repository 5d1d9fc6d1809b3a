package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Moves food and medicine type links into one group_uid column and drops the old type tables.
 */
public class SqliteUpgrade_14 {

    public SqliteUpgrade_14(SQLiteDatabase database) {
        AppLog.d("");

        //Add column group_uid to daily_actions table
        database.execSQL("ALTER TABLE daily_actions ADD COLUMN group_uid TEXT DEFAULT '' NOT NULL");

        //Fill group_uid column from food_type_uid and medicine_type_uid columns
        database.execSQL("UPDATE daily_actions SET group_uid=food_type_uid WHERE food_type_uid!=''");

        // Runs after the food update, so a row with both columns set ends up with the medicine
        // uid.
        database.execSQL("UPDATE daily_actions SET group_uid=medicine_type_uid WHERE medicine_type_uid!=''");

        //Delete foods_types table
        database.execSQL("DROP TABLE IF EXISTS foods_types");

        //Delete medicine_types table
        database.execSQL("DROP TABLE IF EXISTS medicine_types");

        AppLog.d("");
    }

}
