/*
 * Brings an opened SQLite database up to the app's version code. The constructor stores the
 * database and immediately runs upgradeIfNeeded, so creating the object performs the upgrade.
 * Upgrade steps run in ascending version order, each inside its own transaction. The stored
 * version is raised to a step's number right after that step commits, so the later checks skip it.
 * Finally the stored version is raised to the app version code if it is still lower.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.utils.AppLog;

public class SqliteUpgradeMgr {

    private final SQLiteDatabase database;

    public SqliteUpgradeMgr(SQLiteDatabase database){
        AppLog.d("");
        this.database = database;
        upgradeIfNeeded();
    }

    private void upgradeIfNeeded(){
        int appVersionCode = Static.getAppVersionCode();

        AppLog.d("appVersionCode: " + appVersionCode + ", getDbVersion(): " + getDbVersion());

        // Only databases above version 1 and behind the app get step upgrades; a database at
        // version 0 or 1 skips straight to the final version bump below. Example: version 22 with
        // app code 250 skips steps 14, 16 and 22, runs 25 through 241, and is then set to 250.
        if(getDbVersion() > 1 && getDbVersion() < appVersionCode) {
            if(getDbVersion() < 14){
                beginTransaction();
                new SqliteUpgrade_14(database);
                endTransaction();
                setDbVersion(14);
            }

            if(getDbVersion() < 16){
                beginTransaction();
                new SqliteUpgrade_16(database);
                endTransaction();
                setDbVersion(16);
            }

            if(getDbVersion() < 22){
                beginTransaction();
                new SqliteUpgrade_22(database);
                endTransaction();
                setDbVersion(22);
            }

            if(getDbVersion() < 25){
                beginTransaction();
                new SqliteUpgrade_25(database);
                endTransaction();
                setDbVersion(25);
            }

            if(getDbVersion() < 35){
                beginTransaction();
                new SqliteUpgrade_35(database);
                endTransaction();
                setDbVersion(35);
            }

            if(getDbVersion() < 65){
                beginTransaction();
                new SqliteUpgrade_65(database);
                endTransaction();
                setDbVersion(65);
            }

            if(getDbVersion() < 79){
                beginTransaction();
                new SqliteUpgrade_79(database);
                endTransaction();
                setDbVersion(79);
            }

            if(getDbVersion() < 200){
                beginTransaction();
                new SqliteUpgrade_200(database);
                endTransaction();
                setDbVersion(200);
            }

            if(getDbVersion() < 241){
                beginTransaction();
                new SqliteUpgrade_241(database);
                endTransaction();
                setDbVersion(241);
            }

            AppLog.d("SQLite upgrade successful");
        }

        // The version is only ever raised here; a database already at or above the app code is
        // left unchanged.
        if(getDbVersion() < appVersionCode) {
            setDbVersion(appVersionCode);
        }

        AppLog.d("getDbVersion(): "+getDbVersion());
    }

    private void beginTransaction(){
        database.beginTransaction();
    }

    private void endTransaction(){
        // Marks the transaction successful before ending it, so the step's changes are committed
        // rather than rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private int getDbVersion(){
        return database.getVersion();
    }

    private void setDbVersion(int version){
        database.setVersion(version);
    }
}
