/*
 * Upgrade step to version 200: adds photo_base64 to babies, user_uid to four tables and baby_uid
 * to groups, then splits each shared group into one copy per baby. A copy's uid is Static.md5 of
 * baby uid, type and title joined. Each baby's daily actions move from the old group uid to its
 * copy, and the shared rows, those with baby_uid '', are then deleted.
 */
package com.ralrizo.babydaybook.data.sqlite.upgrades;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.log.AppLog;

public class SqliteUpgrade_200 {

    private final SQLiteDatabase database;

    public SqliteUpgrade_200(SQLiteDatabase database) {
        AppLog.d("");
        this.database = database;

        database.execSQL("ALTER TABLE babies ADD COLUMN photo_base64 TEXT DEFAULT '' NOT NULL");

        addUserUidColumn("babies");
        addUserUidColumn("daily_actions");
        addUserUidColumn("groups");

        // migrateGroups selects on baby_uid, so the column must exist first; every existing group
        // gets '' here and counts as shared.
        addBabyUidColumn("groups");

        addUserUidColumn("growth");


        migrateGroups();
    }

    private void addUserUidColumn(String tableName){
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN user_uid TEXT DEFAULT '' NOT NULL");
    }

    private void addBabyUidColumn(String tableName){
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN baby_uid TEXT DEFAULT '' NOT NULL");
    }

    private void migrateGroups(){
        // Shared groups stay until deleteOrphanGroups, so the inner query returns all of them
        // again for each baby.
        Cursor c = database.rawQuery("SELECT uid FROM babies ORDER BY name", null);
        while (c.moveToNext()) {
            String babyUid = c.getString(c.getColumnIndex("uid"));
            AppLog.d("babyUid: " + babyUid);

            Cursor c2 = database.rawQuery("SELECT * FROM groups WHERE baby_uid='' ORDER BY daily_action_type, title", null);
            while (c2.moveToNext()){
                Group group = new Group();
                group.setUid(c2.getString(c2.getColumnIndex("uid")));
                group.setUserUid(c2.getString(c2.getColumnIndex("user_uid")));
                group.setBabyUid(c2.getString(c2.getColumnIndex("baby_uid")));
                group.setDaType(c2.getString(c2.getColumnIndex("daily_action_type")));
                group.setTitle(c2.getString(c2.getColumnIndex("title")));

                //Create a copy of the group for this baby with a new uid
                String newGroupUid = insertGroup(babyUid, group.getDaType(), group.getTitle());

                //Update grouped daily actions
                updateDailyActionGroup(babyUid, group.getUid(), newGroupUid);

            }
            c2.close();
        }
        c.close();

        //Delete all groups with baby_uid == ''
        deleteOrphanGroups();
    }

    private void deleteOrphanGroups(){
        database.delete("groups", "baby_uid=''", null);
    }

    private void updateDailyActionGroup(String babyUid, String oldGroupUid, String newGroupUid){
        String[] whereArgs = new String[]{babyUid, oldGroupUid};

        ContentValues values = new ContentValues();
        values.put("group_uid", newGroupUid);

        // Only this baby's rows still holding the old uid change; e.g. a group shared by two
        // babies becomes two copies, and each baby's actions move to its own.
        int affectedRows = database.update("daily_actions", values, "baby_uid=? AND group_uid=?", whereArgs);
        AppLog.d("rowsAffected: " + affectedRows);
    }


    private String insertGroup(String baby_uid, String daily_action_type, String title){
        AppLog.d("babyUid: " + baby_uid + ", daType: " + daily_action_type + ", title: " + title);
        ContentValues values = new ContentValues();
        // Equal inputs give equal uids, so two shared groups with the same type and title clash on
        // the UNIQUE uid for one baby, and the second insert throws.
        String uid = Static.md5(baby_uid + daily_action_type + title);

        values.put("uid", uid);
        values.put("baby_uid", baby_uid);
        values.put("daily_action_type", daily_action_type);
        values.put("title", title);

        try{
            if (database.insertOrThrow("groups", null, values) != -1){
                return values.getAsString("uid");
            }
        }catch (Exception e){
            AppLog.e("Exception: " + e);
        }
        // Returned after success or failure alike, so a clashing group's actions are repointed to
        // the copy already inserted.
        return uid;
    }


}
