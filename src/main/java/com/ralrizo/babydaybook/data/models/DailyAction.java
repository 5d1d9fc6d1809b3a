/*
 * Records one timed entry for a baby, with start, end and pause times, side, volume, counts and
 * temperature, as a bean that Firebase maps through its accessors and Gson round-trips as JSON.
 * Most string getters and setters turn null into an empty string. The JSON, and the hash built
 * from it, cover the stored fields and groupTitle but leave out svt, which is the reverse of how
 * Firebase sees those two fields.
 */
package com.ralrizo.babydaybook.data.models;

import com.ralrizo.babydaybook.Static;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;

import org.joda.time.DateTime;

@IgnoreExtraProperties
public class DailyAction {
    private String uid;
    private String userUid;
    private String babyUid;
    private String type;
    private long startMillis;
    private long endMillis;
    private long pauseMillis;
    private String side;
    private String notes;
    private double volume;
    private int pee;
    private int poo;
    private int hairWash;
    private String groupUid;
    private double temperature;
    @Exclude
    private String groupTitle;
    /**
     * Transient makes Gson skip this field, so toJsonString never contains it and a copy from
     * fromJsonString reports getSvt() as 0.
     */
    private transient Long svt;

    public DailyAction() {
    }

    /**
     * Only the two ids are set; every number stays 0 and the other strings stay null until set,
     * although their getters still return "".
     */
    public DailyAction(String dailyActionUid, String babyUid) {
        this.uid = dailyActionUid;
        this.babyUid = babyUid;
    }

    @Exclude
    public static DailyAction fromJsonString(String json) {
        return new Gson().fromJson(json, DailyAction.class);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserUid() {
        return userUid == null ? "" : userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid == null ? "" : userUid;
    }

    public String getBabyUid() {
        return babyUid == null ? "" : babyUid;
    }

    public void setBabyUid(String babyUid) {
        this.babyUid = babyUid == null ? "" : babyUid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    /**
     * Keeps the full time in the default zone without truncation, unlike Baby's start-of-day
     * helpers; getEndDt works the same way on endMillis.
     */
    @Exclude
    public DateTime getStartDt() {
        return new DateTime(startMillis);
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    @Exclude
    public DateTime getEndDt() {
        return new DateTime(endMillis);
    }

    public long getPauseMillis() {
        return pauseMillis;
    }

    public void setPauseMillis(long pauseMillis) {
        this.pauseMillis = pauseMillis;
    }

    public String getSide() {
        return side == null ? "" : side;
    }

    public void setSide(String side) {
        this.side = side == null ? "" : side;
    }

    public String getNotes() {
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getPee() {
        return pee;
    }

    public void setPee(int pee) {
        this.pee = pee;
    }

    public int getPoo() {
        return poo;
    }

    public void setPoo(int poo) {
        this.poo = poo;
    }

    public int getHairWash() {
        return hairWash;
    }

    public void setHairWash(int hairWash) {
        this.hairWash = hairWash;
    }

    public String getGroupUid() {
        return groupUid == null ? "" : groupUid;
    }

    public void setGroupUid(String groupUid) {
        this.groupUid = groupUid == null ? "" : groupUid;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Exclude
    public String getGroupTitle() {
        return groupTitle == null ? "" : groupTitle;
    }

    @Exclude
    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle == null ? "" : groupTitle;
    }

    /**
     * A null svt returns 0, which is unboxed and then boxed again as a Long.
     */
    public Long getSvt() {
        return svt == null ? 0 : svt;
    }

    public void setSvt(Long svt) {
        this.svt = svt;
    }

    @Exclude
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Depends on toJsonString, so the hash changes with groupTitle but not with svt.
     */
    @Exclude
    public String getHash() {
        return Static.md5(toJsonString());
    }
}
