/*
 * Represents a titled grouping tied to a user, a baby and a daTypes value, built empty, from a uid
 * and title, or from a Cursor through GroupStatic, and mapped to Firebase through its accessors.
 * Unlike the other models, its getters mostly return the raw field values, so they can return
 * null.
 */
package com.ralrizo.babydaybook.data.models;

import android.database.Cursor;

import com.ralrizo.babydaybook.da.groups.GroupStatic;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Group {
    private String uid;
    private String userUid;
    private String babyUid;
    private String daType;
    private String title;
    private Long svt;

    @Exclude
    private String syncId;

    public Group() {
    }

    /**
     * Sets only the uid and title; userUid, babyUid and daType stay null.
     */
    public Group(String uid, String title) {
        this.uid = uid;
        this.title = title;
    }

    public Group(Cursor c) {
        // Fills this instance through GroupStatic.getGroupFromCursor, so the cursor must be on the
        // wanted row.
        GroupStatic.getGroupFromCursor(c, this);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Can return null on an instance built without calling setUserUid, even though the setter
     * itself never stores null.
     */
    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid == null ? "" : userUid;
    }

    public String getBabyUid() {
        return babyUid;
    }

    public void setBabyUid(String babyUid) {
        this.babyUid = babyUid;
    }

    public String getDaType() {
        return daType;
    }

    public void setDaType(String daType) {
        this.daType = daType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null svt is reported as 0.
     */
    public Long getSvt() {
        return svt == null ? 0 : svt;
    }

    public void setSvt(Long svt) {
        this.svt = svt;
    }
}
