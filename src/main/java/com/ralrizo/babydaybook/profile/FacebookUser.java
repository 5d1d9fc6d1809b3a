/*
 * Presents the Facebook SDK's current Profile and AccessToken as the app's Facebook sign-in, and
 * passes the token into Firebase authentication. Signed-in state and user data are read live from
 * the SDK on every call, so this class keeps no copy of them.
 */
package com.ralrizo.babydaybook.profile;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.utils.AppLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * This class holds Facebook user data
 */
public class FacebookUser {
    public CallbackManager callbackManager;

    /**
     * Signed in means a current profile exists; the access token is not consulted here.
     */
    public boolean isSignedIn() {
        return Profile.getCurrentProfile() != null;
    }

    @Nullable
    public String getUserId() {
        return isSignedIn() ? Profile.getCurrentProfile().getId() : null;
    }

    @Nullable
    public String getUserDisplayName() {
        return isSignedIn() ? Profile.getCurrentProfile().getName() : null;
    }

    @Nullable
    public Uri getUserPhotoUri(int width, int height) {
        // The requested width and height go through Static.getPixels before reaching the SDK.
        return isSignedIn() ? Profile.getCurrentProfile().getProfilePictureUri(Static.getPixels(width), Static.getPixels(height)) : null;
    }

    public void signIn(Activity activity) {
        if (!isSignedIn()) {
            AppLog.d("");
            // Login completes asynchronously in the SDK; this call only starts it.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    public void signOut() {
        if (isSignedIn()) {
            LoginManager.getInstance().logOut();
        }

        // Posted even when nobody was signed in, so listeners always refresh.
        EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
    }

    @Nullable
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getToken() : null;
    }

    /**
     * Without a current access token this does nothing.
     */
    public void authFirebaseWithFacebook() {
        AppLog.d("getAccessToken() != null: " + (getAccessToken() != null));

        if (getAccessToken() != null) {
            AuthCredential credential = FacebookAuthProvider.getCredential(getAccessToken());
            FirebaseAuthMgr.getInstance().authenticateWithFirebase(credential);
        }
    }
}
