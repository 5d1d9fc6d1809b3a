/*
 * Brings an existing database up to the app version code by running numbered upgrade steps in
 * ascending order, all from the constructor. The database's own version records the last step
 * applied, and each step runs only while that number is below the step's number, so a partly
 * upgraded file resumes at the next step. Each step runs in its own transaction, committed before
 * the version is raised.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.log.AppLog;

public class SqliteUpgrade {

    private final SQLiteDatabase database;

    /**
     * Creating the object performs the whole upgrade; the caller supplies an open database.
     */
    public SqliteUpgrade(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;
        runUpgrades();
    }

    private void runUpgrades() {
        int appVersionCode = Static.getAppVersionCode();
        AppLog.d("appVersionCode: " + appVersionCode + ", getDbVersion(): " + getDbVersion());

        // Versions 0 and 1, and any at or above the app version code, skip the chain; e.g. a file
        // at 241 with app version 340 runs steps 260, 277, 319 and 329, then the check below sets
        // 340.
        if (getDbVersion() > 1 && getDbVersion() < appVersionCode){
            if (getDbVersion() < 14){
                beginTransaction();
                new SqliteUpgrade_14(database);
                endTransaction();
                // Set after commit, so the next check sees the new number and skips this step.
                setDbVersion(14);
            }

            if (getDbVersion() < 16){
                beginTransaction();
                new SqliteUpgrade_16(database);
                endTransaction();
                setDbVersion(16);
            }

            if (getDbVersion() < 22){
                beginTransaction();
                new SqliteUpgrade_22(database);
                endTransaction();
                setDbVersion(22);
            }

            if (getDbVersion() < 25){
                beginTransaction();
                new SqliteUpgrade_25(database);
                endTransaction();
                setDbVersion(25);
            }

            if (getDbVersion() < 35){
                beginTransaction();
                new SqliteUpgrade_35(database);
                endTransaction();
                setDbVersion(35);
            }

            if (getDbVersion() < 65){
                beginTransaction();
                new SqliteUpgrade_65(database);
                endTransaction();
                setDbVersion(65);
            }

            if (getDbVersion() < 79){
                beginTransaction();
                new SqliteUpgrade_79(database);
                endTransaction();
                setDbVersion(79);
            }

            if (getDbVersion() < 200){
                beginTransaction();
                new SqliteUpgrade_200(database);
                endTransaction();
                setDbVersion(200);
            }

            if (getDbVersion() < 241){
                beginTransaction();
                new SqliteUpgrade_241(database);
                endTransaction();
                setDbVersion(241);
            }

            if (getDbVersion() < 260){
                beginTransaction();
                new SqliteUpgrade_260(database);
                endTransaction();
                setDbVersion(260);
            }

            if (getDbVersion() < 277){
                beginTransaction();
                new SqliteUpgrade_277(database);
                endTransaction();
                setDbVersion(277);
            }

            if (getDbVersion() < 319){
                beginTransaction();
                new SqliteUpgrade_319(database);
                endTransaction();
                setDbVersion(319);
            }

            if (getDbVersion() < 329){
                beginTransaction();
                new SqliteUpgrade_329(database);
                endTransaction();
                setDbVersion(329);
            }

            AppLog.d("SQLite upgrade successful");
        }

        // Runs whether or not the chain ran, so a database at 0 or 1 is stamped with the app
        // version code too.
        if (getDbVersion() < appVersionCode){
            setDbVersion(appVersionCode);
        }
        AppLog.d("getDbVersion(): " + getDbVersion());
    }

    private void beginTransaction(){
        database.beginTransaction();
    }

    /**
     * setTransactionSuccessful must come first, or endTransaction rolls the step back.
     */
    private void endTransaction(){
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Reads SQLite's user_version, the same number SQLiteOpenHelper keeps as its own version.
     */
    private int getDbVersion(){
        return database.getVersion();
    }

    private void setDbVersion(int dbVersion){
        database.setVersion(dbVersion);
    }


}
