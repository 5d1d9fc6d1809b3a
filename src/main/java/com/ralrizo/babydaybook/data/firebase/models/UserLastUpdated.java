/*
 * Gson-serialisable record tying an svt long to a user, who is identified either by uid or by an
 * email MD5 string depending on which constructor built it.
 */
package com.ralrizo.babydaybook.data.firebase.models;

import com.google.gson.Gson;

public class UserLastUpdated {

    private String userUid;
    private String userEmailMd5;
    private long svt;

    public UserLastUpdated() {}

    /**
     * Leaves userEmailMd5 null, while the other constructor leaves userUid null. Both take one
     * String and one long, so the swapped parameter order is what keeps the two overloads
     * distinct.
     */
    public UserLastUpdated(String userUid, long svt) {
        this.userUid = userUid;
        this.svt = svt;
    }

    public UserLastUpdated(long svt, String userEmailMd5) {
        this.userEmailMd5 = userEmailMd5;
        this.svt = svt;
    }

    public static UserLastUpdated fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, UserLastUpdated.class);
    }

    public String getUserEmailMd5() {
        return userEmailMd5;
    }

    public void setUserEmailMd5(String userEmailMd5) {
        this.userEmailMd5 = userEmailMd5;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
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

    /**
     * Prints all three fields, so a record built by either constructor shows its unset identifier
     * as null, e.g. userUid='null'.
     */
    @Override
    public String toString() {
        return "UserLastUpdated{" +
                "userUid='" + userUid + '\'' +
                ", userEmailMd5='" + userEmailMd5 + '\'' +
                ", svt=" + svt +
                '}';
    }
}
