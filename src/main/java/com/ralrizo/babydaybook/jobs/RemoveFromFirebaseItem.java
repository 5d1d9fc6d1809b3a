/*
 * Describes one record to delete from Firebase by table name, uid and an optional baby uid. It
 * converts to and from JSON with Gson so it can be stored as a string in job extras and cached
 * preferences.
 */
package com.ralrizo.babydaybook.jobs;

import com.google.gson.Gson;

public class RemoveFromFirebaseItem {
    private String tableName;
    private String uid;
    /**
     * The constructor does not set this, so it stays null unless setBabyUid is called.
     */
    private String babyUid;

    public RemoveFromFirebaseItem(String tableName, String uid) {
        this.tableName = tableName;
        this.uid = uid;
    }

    public static RemoveFromFirebaseItem fromJsonString(String jsonString) {
        return new Gson().fromJson(jsonString, RemoveFromFirebaseItem.class);
    }

    public String getTableName() {
        return tableName;
    }

    public String getBabyUid() {
        return babyUid;
    }

    public void setBabyUid(String babyUid) {
        this.babyUid = babyUid;
    }

    public String getUid() {
        return uid;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
