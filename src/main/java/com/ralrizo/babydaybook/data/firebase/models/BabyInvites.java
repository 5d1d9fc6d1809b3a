/*
 * Gson-serialisable pair of a baby uid and a set of invite strings, converted to and from JSON
 * through the two helper methods.
 */
package com.ralrizo.babydaybook.data.firebase.models;

import com.google.gson.Gson;

import java.util.Set;

public class BabyInvites {

    private String babyUid;
    private Set<String> invitesSet;

    /**
     * The no-argument constructor lets Gson build the object before filling its fields from JSON.
     */
    public BabyInvites() {}

    public BabyInvites(String babyUid, Set<String> invitesSet) {
        this.babyUid = babyUid;
        this.invitesSet = invitesSet;
    }

    public static BabyInvites fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, BabyInvites.class);
    }

    public String getBabyUid() {
        return babyUid;
    }

    public Set<String> getInvitesSet() {
        return invitesSet;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
