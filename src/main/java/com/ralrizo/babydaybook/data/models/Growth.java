/*
 * Stores one growth measurement, with a date, weight, height, head size and notes, for a user's
 * baby, as a bean filled from a Cursor through GrowthStatic, mapped to Firebase, and round-tripped
 * as JSON through Gson. Only setUserUid replaces null with an empty string; the other string
 * getters and setters pass null straight through.
 */
package com.ralrizo.babydaybook.data.models;

import android.database.Cursor;

import com.ralrizo.babydaybook.growth.GrowthStatic;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;

@IgnoreExtraProperties
public class Growth {
    private String uid;
    private String userUid;
    private String babyUid;
    /**
     * Gson builds objects through the no-arg constructor, so JSON without dateMillis leaves this
     * at 0.
     */
    private long dateMillis = 0;
    private double weight;
    private double height;
    private double headSize;
    private String notes;
    private Long svt;

    @Exclude
    private transient String syncId;

    public Growth() {
    }

    public Growth(Cursor c) {
        GrowthStatic.getGrowthFromCursor(c, this);
    }

    @Exclude
    public static Growth fromJsonString(String json) {
        // Returns null for null input and throws on malformed JSON.
        return new Gson().fromJson(json, Growth.class);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Can return null, for example on a fresh Growth before setUserUid runs.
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

    public long getDateMillis() {
        return dateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeadSize() {
        return headSize;
    }

    public void setHeadSize(double headSize) {
        this.headSize = headSize;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Long getSvt() {
        return svt == null ? 0 : svt;
    }

    public void setSvt(Long svt) {
        this.svt = svt;
    }

    /**
     * Includes svt because it is not transient here, while null fields such as unset notes are
     * left out.
     */
    @Exclude
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
