/*
 * Gson-serialisable record of a baby uid with an svt long, with JSON round-trip helpers and
 * setters for both fields.
 */
package com.ralrizo.babydaybook.data.firebase.models;

import com.google.gson.Gson;

public class BabyLastUpdatedInvites {
    private String babyUid;
    private long svt;

    public BabyLastUpdatedInvites() {}

    public BabyLastUpdatedInvites(String babyUid, long svt) {
        this.babyUid = babyUid;
        this.svt = svt;
    }

    /**
     * A missing svt in the JSON leaves the field at the long default of 0, and a missing babyUid
     * leaves it null.
     */
    public static BabyLastUpdatedInvites fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, BabyLastUpdatedInvites.class);
    }

    public String getBabyUid() {
        return babyUid;
    }

    public void setBabyUid(String babyUid) {
        this.babyUid = babyUid;
    }

    public long getSvt() {
        return svt;
    }

    public void setSvt(long svt) {
        this.svt = svt;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
