// Stand-in for Firebase Auth's FirebaseUser: the locally signed-in account. Its provider data lists
// the "firebase" identity first and the sign-in provider second.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;
    private final String providerId;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        return Arrays.asList(this, new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }
        });
    }

    /**
     * Only the fields the request sets are changed.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUrl = request.photoUri;
        // The task is already complete on return; Firebase Auth completes it only after the server
        // call.
        return Tasks.forResult(null);
    }
}
