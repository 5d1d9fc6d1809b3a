// Stand-in for Firebase Auth's UserInfo: one identity of a user ("firebase", "google.com"...).
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
