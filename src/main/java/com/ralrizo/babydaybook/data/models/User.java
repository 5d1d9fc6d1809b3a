/*
 * Holds a signed-in account's profile, with provider ids, email, its MD5 field, display name and
 * photo URL, as a bean that Firebase maps through its accessors and Gson round-trips as JSON.
 * Every String getter except getUid returns an empty string for null, and the matching setters
 * store null as an empty string. toJsonString and fromJsonString work on the raw fields, so a null
 * field is left out of the JSON and stays null when it is read back. svt also travels in the JSON
 * because it is not transient.
 */
package com.ralrizo.babydaybook.data.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;

@IgnoreExtraProperties
public class User {
    private String uid;
    private String providerUid;
    private String email;
    private String emailMD5;
    private String displayName;
    private String profilePhotoUrl;
    private String provider;
    private Long svt;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A null field reads as "", so callers can compare values without a null check.
     */
    public String getProviderUid() {
        return providerUid == null ? "" : providerUid;
    }

    public void setProviderUid(String providerUid) {
        this.providerUid = providerUid == null ? "" : providerUid;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getEmailMD5() {
        return emailMD5 == null ? "" : emailMD5;
    }

    public void setEmailMD5(String emailMD5) {
        this.emailMD5 = emailMD5 == null ? "" : emailMD5;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public String getProvider() {
        return provider == null ? "" : provider;
    }

    public void setProvider(String provider) {
        this.provider = provider == null ? "" : provider;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl == null ? "" : profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl == null ? "" : profilePhotoUrl;
    }

    /**
     * The null check must come before unboxing; a null svt reads as 0.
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
     * Gson returns null for null input and throws on malformed JSON; missing keys leave the fields
     * null, and the getters still hide that by returning "".
     */
    @Exclude
    public static User fromJsonString(String json) {
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Prints the raw fields, not the getters, so an unset email appears as email='null' instead of
     * an empty value, and a null svt prints as null rather than 0.
     */
    @Override
    public String toString() {
        return "User{" +
                "uid='" + uid + '\'' +
                ", providerUid='" + providerUid + '\'' +
                ", email='" + email + '\'' +
                ", emailMD5='" + emailMD5 + '\'' +
                ", displayName='" + displayName + '\'' +
                ", profilePhotoUrl='" + profilePhotoUrl + '\'' +
                ", provider='" + provider + '\'' +
                ", svt=" + svt +
                '}';
    }
}
