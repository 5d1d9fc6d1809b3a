/*
 * Holds the Google sign-in account and API client used to sign a user in with Google, read their
 * profile and authenticate with Firebase. The account field is the only sign-in state: it is set
 * through setGoogleSignInAccount and cleared on sign-out, and every getter checks it first. The
 * API client is built and connected by UserMgr, and both signIn and signOut rely on it.
 */
package com.ralrizo.babydaybook.data.firebase.user;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

import org.greenrobot.eventbus.EventBus;

public class GoogleUser {

    public GoogleSignInAccount googleSignInAccount;
    public GoogleApiClient googleApiClient;

    /**
     * An account object with a null id counts as signed out.
     */
    public boolean isSignedIn() {
        return googleSignInAccount != null && googleSignInAccount.getId() != null;
    }

    public void setGoogleSignInAccount(GoogleSignInAccount account) {
        googleSignInAccount = account;
    }

    public String getUserId() {
        if (isSignedIn()) {
            return googleSignInAccount.getId();
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when signed out, unlike getUserId and
     * getUserPhotoUri.
     */
    public String getUserDisplayName() {
        if (isSignedIn()) { return googleSignInAccount.getDisplayName(); }
        return "";
    }

    public Uri getUserPhotoUri() {
        if (isSignedIn()) {
            AppLog.d("googleSignInAccount.getPhotoUrl(): " + googleSignInAccount.getPhotoUrl());
            return googleSignInAccount.getPhotoUrl();
        }
        return null;
    }

    /**
     * The outcome comes back through the fragment's activity result with request code 6.
     * isSignedIn stays false until an account is passed to setGoogleSignInAccount.
     */
    public void signIn(Fragment caller) {
        if (!GoogleUser.this.isSignedIn()) {
            AppLog.d("googleApiClient: " + googleApiClient);
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            caller.startActivityForResult(signInIntent, 6);
        }
    }

    /**
     * When the client is connected, the account is cleared only in the async sign-out callback,
     * whatever status it reports. Otherwise it is cleared at once and the event is posted
     * immediately, without contacting Google.
     */
    public void signOut() {
        if (isSignedIn() && googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    handleSignOut((Status) result);
                }

                public void handleSignOut(Status status) {
                    AppLog.d("status: " + status);
                    GoogleUser.this.setGoogleSignInAccount(null);
                    EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
                }
            });
        }else {
            GoogleUser.this.setGoogleSignInAccount(null);
            EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
        }
    }

    /**
     * Returns the account's ID token, which UserMgr asks for through requestIdToken in its sign-in
     * options.
     */
    public String getAccessToken() {
        return isSignedIn() ? googleSignInAccount.getIdToken() : null;
    }

    /**
     * Passes the ID token with a null access token, so the Firebase credential rests on the ID
     * token alone.
     */
    public void authFirebaseWithGoogle() {
        AppLog.d("getAccessToken(): " + getAccessToken());
        if (getAccessToken() == null) { return; }

        AuthCredential credential = GoogleAuthProvider.getCredential(getAccessToken(), null);
        FirebaseAuthMgr.getInstance().authenticateWithFirebase(credential);
    }

}
