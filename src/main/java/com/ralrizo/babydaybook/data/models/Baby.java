/*
 * Holds one baby's profile as a bean with three routes in and out: filled from a database Cursor
 * through BabyStatic, mapped to and from Firebase through its public getters and setters, and
 * round-tripped as JSON through Gson, whose output also feeds getHash. String getters never return
 * null and give an empty string instead, and the string setters store null as an empty string.
 * Members marked @Exclude are derived views or in-memory state that Firebase skips.
 */
package com.ralrizo.babydaybook.data.models;

import android.database.Cursor;
import android.util.Base64;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

@IgnoreExtraProperties
public class Baby {
    private String uid;
    private String userUid;
    private String name;
    private String gender;
    private long birthdayMillis;
    private int convertUnits;
    private String photoBase64;
    private String uiColorCode;
    private int isPremature;
    private long expectedBirthdayMillis;
    private String daTypesConfig;
    /**
     * Boxed, so it can be null; because it is not transient, Gson writes it, and changing it
     * changes toJsonString and therefore getHash.
     */
    private Long svt;

    @Exclude
    private transient boolean wasUnitConversionTurnedOn;

    public Baby() {
    }

    /**
     * Delegates to BabyStatic.getBabyFromCursor, passing this instance as the target, so the
     * cursor must already be positioned on the row to read.
     */
    public Baby(Cursor c) {
        BabyStatic.getBabyFromCursor(c, this);
    }

    /**
     * Gson returns null for null input and throws on malformed JSON; keys absent from the JSON
     * leave the defaults of the no-arg constructor, such as 0 for the millis fields.
     */
    @Exclude
    public static Baby fromJsonString(String json) {
        return new Gson().fromJson(json, Baby.class);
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

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getGender() {
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender == null ? "" : gender;
    }

    public long getBirthdayMillis() {
        return birthdayMillis;
    }

    public void setBirthdayMillis(long birthdayMillis) {
        this.birthdayMillis = birthdayMillis;
    }

    public String getPhotoBase64() {
        return photoBase64 == null ? "" : photoBase64;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64 == null ? "" : photoBase64;
    }

    public String getUiColorCode() {
        return uiColorCode == null ? "" : uiColorCode;
    }

    public void setUiColorCode(String uiColorCode) {
        this.uiColorCode = uiColorCode == null ? "" : uiColorCode;
    }

    public int getIsPremature() {
        return isPremature;
    }

    public void setIsPremature(int isPremature) {
        this.isPremature = isPremature;
    }

    public long getExpectedBirthdayMillis() {
        return expectedBirthdayMillis;
    }

    public void setExpectedBirthdayMillis(long expectedBirthdayMillis) {
        this.expectedBirthdayMillis = expectedBirthdayMillis;
    }

    public String getDaTypesConfig() {
        return daTypesConfig == null ? "" : daTypesConfig;
    }

    public void setDaTypesConfig(String daTypesConfig) {
        this.daTypesConfig = daTypesConfig == null ? "" : daTypesConfig;
    }

    public int getConvertUnits() {
        return convertUnits;
    }

    public void setConvertUnits(int convertUnits) {
        this.convertUnits = convertUnits;
    }

    /**
     * Only the exact value 1 counts as enabled, so 0, 2 or -1 all give false.
     */
    @Exclude
    public boolean isConvertUnitsEnabled() {
        return convertUnits == 1;
    }

    /**
     * Converts in the default time zone and drops the time of day, so 15:30 local time becomes
     * 00:00 of the same local date; a birthdayMillis of 0 maps to the start of the epoch's local
     * day.
     */
    @Exclude
    public DateTime getBirthdayStartOfDayDt() {
        return new DateTime(birthdayMillis).withTimeAtStartOfDay();
    }

    @Exclude
    public DateTime getExpectedBirthdayStartOfDayDt() {
        return new DateTime(expectedBirthdayMillis).withTimeAtStartOfDay();
    }

    /**
     * Returns null, not an empty array, when there is no photo; for example "" skips decoding,
     * while a non-Base64 string makes Android's Base64.decode throw IllegalArgumentException.
     */
    @Exclude
    public byte[] getPhotoBytes() {
        byte[] photoBytes = null;

        if (StringUtils.isNotEmpty(getPhotoBase64())) {
            photoBytes = Base64.decode(getPhotoBase64(), Base64.NO_WRAP);
        }

        return photoBytes;
    }

    /**
     * Gson reads the fields directly, not the getters, and omits null fields by default, so an
     * unset name is absent from the JSON rather than written as "".
     */
    @Exclude
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Two Babies give the same hash only when their Gson JSON strings match exactly, so svt is
     * compared too and wasUnitConversionTurnedOn is ignored.
     */
    @Exclude
    public String getHash() {
        return Static.md5(toJsonString());
    }

    /**
     * The ternary unboxes svt to long, so the null check must come first; without it a null svt
     * would throw NullPointerException.
     */
    public Long getSvt() {
        return svt == null ? 0 : svt;
    }

    public void setSvt(Long svt) {
        this.svt = svt;
    }

    @Exclude
    public boolean wasUnitConversionTurnedOn() {
        return wasUnitConversionTurnedOn;
    }

    /**
     * The flag can only be raised; there is no way to clear it except creating a new instance.
     */
    @Exclude
    public void setWasUnitConversionTurnedOn() {
        this.wasUnitConversionTurnedOn = true;
    }
}
