/*
 * Wraps the Facebook SDK's current profile and access token for sign-in, profile lookups and
 * Firebase authentication. Sign-in state is read from Profile.getCurrentProfile rather than stored
 * here, so every profile getter returns null once the SDK has no profile. signIn starts a Facebook
 * login whose result reaches the callback UserMgr registers on LoginManager.
 * authFirebaseWithFacebook later turns the access token into a Firebase credential.
 */
package com.ralrizo.babydaybook.data.firebase.user;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class FacebookUser {

    /**
     * Assigned by UserMgr.setupFacebookSignIn and null until that runs.
     */
    public CallbackManager callbackManager;

    public boolean isSignedIn() {
        return (Profile.getCurrentProfile() != null);
    }

    public String getUserId() {
        if (isSignedIn()) {
            return Profile.getCurrentProfile().getId();
        }
        return null;
    }

    public String getUserDisplayName() {
        if (isSignedIn()) { return Profile.getCurrentProfile().getName(); }
        return null;
    }

    /**
     * The size is given in dp and converted to pixels by Static.getPixels before asking the SDK
     * for a picture URI of that size.
     */
    public Uri getUserPhotoUri(int widthInDp, int heightInDp) {
        if (isSignedIn()) {
            int widthInPx = Static.getPixels(widthInDp);
            int heightInpx = Static.getPixels(heightInDp);
            return Profile.getCurrentProfile().getProfilePictureUri(widthInPx, heightInpx);
        }
        return null;
    }

    public void signIn(Activity caller) {
        if (!isSignedIn()) {
            AppLog.d("");
            LoginManager.getInstance().logInWithReadPermissions(caller, Arrays.asList("public_profile", "email"));
        }
    }

    public void signIn(Fragment caller) {
        if (!isSignedIn()) {
            AppLog.d("");
            LoginManager.getInstance().logInWithReadPermissions(caller, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * The status event is posted even when no profile was signed in, so listeners always hear
     * about a sign-out request.
     */
    public void signOut() {
        if (isSignedIn()) {
            LoginManager.getInstance().logOut();
        }
        EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
    }

    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) ? accessToken.getToken() : null;
    }

    /**
     * Returns without authenticating when the SDK has no current access token.
     */
    public void authFirebaseWithFacebook() {
        AppLog.d("getAccessToken(): " + getAccessToken());
        if (getAccessToken() == null) { return; }

        AuthCredential credential = FacebookAuthProvider.getCredential(getAccessToken());
        FirebaseAuthMgr.getInstance().authenticateWithFirebase(credential);
    }

}
