/*
 * Runs when the object is constructed, adding four indexes on daily_actions for end time, svt, and
 * type with baby and start or end time.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.log.AppLog;

/**
 * Adds the daily_actions indexes SqliteHelper creates that SqliteUpgrade_319 did not.
 */
public class SqliteUpgrade_329 {

    public SqliteUpgrade_329(SQLiteDatabase database) {
        AppLog.d("");
        // IF NOT EXISTS makes each statement do nothing on databases that already have the index.
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_end_millis ON daily_actions (end_millis)");
        // svt leads this index, so it serves lookups by svt, alone or together with baby_uid.
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_svt_babyuid ON daily_actions (svt, baby_uid)");
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_type_babyuid_startmillis ON daily_actions (type, baby_uid, start_millis)");
        database.execSQL("CREATE INDEX IF NOT EXISTS IX_type_babyuid_endmillis ON daily_actions (type, baby_uid, end_millis)");
    }

}
