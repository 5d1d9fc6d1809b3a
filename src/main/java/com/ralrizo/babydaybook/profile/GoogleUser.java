/*
 * Keeps the Google sign-in account and the GoogleApiClient used to obtain it. Signed in means an
 * account with a non-null id is stored. Sign-in starts the Google intent from a dialog fragment,
 * and the account arrives later through setGoogleSignInAccount. Sign-out clears the account and
 * posts SignedInUserStatusChangedEvent. trySilentSignInInBackground restores the account on a
 * background thread when Firebase is authenticated through Google but no Google account is held
 * here.
 */
package com.ralrizo.babydaybook.profile;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.utils.AppLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * This class holds Google user data
 */
public class GoogleUser {
    public GoogleSignInAccount googleSignInAccount;
    /**
     * Must be set before signIn or silent sign-in, which use it without a null check.
     */
    public GoogleApiClient googleApiClient;

    public boolean isSignedIn() {
        return googleSignInAccount != null && googleSignInAccount.getId() != null;
    }

    public void setGoogleSignInAccount(GoogleSignInAccount googleSignInAccount) {
        this.googleSignInAccount = googleSignInAccount;
    }

    @Nullable
    public String getUserId() {
        return isSignedIn() ? googleSignInAccount.getId() : null;
    }

    @Nullable
    public String getUserDisplayName() {
        // Returns an empty string, not null, when signed out.
        return isSignedIn() ? googleSignInAccount.getDisplayName() : "";
    }

    @Nullable
    public Uri getUserPhotoUri() {
        Uri photoUri = null;

        if (isSignedIn()) {
            AppLog.d("googleSignInAccount.getPhotoUrl(): " + googleSignInAccount.getPhotoUrl());
            photoUri = googleSignInAccount.getPhotoUrl();
        }

        return photoUri;
    }

    public void signIn(DialogFragment dialogFragment) {
        if (!isSignedIn()) {
            AppLog.d("");
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            dialogFragment.startActivityForResult(intent, 6); // request code for Google sign-in
        }
    }

    public void signOut() {
        // Only a connected client is signed out remotely; otherwise the account is cleared
        // locally. Either way the event is posted, in the first case only after the callback runs.
        if (isSignedIn() && googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    AppLog.d("status: " + status);
                    setGoogleSignInAccount(null);
                    EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
                }
            });
        } else {
            setGoogleSignInAccount(null);
            EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
        }
    }

    @Nullable
    public String getAccessToken() {
        // Returns the account's ID token, which the Firebase Google credential below takes as its
        // first argument.
        return isSignedIn() ? googleSignInAccount.getIdToken() : null;
    }

    public void authFirebaseWithGoogle() {
        AppLog.d("getAccessToken() != null: " + (getAccessToken() != null));

        if (getAccessToken() != null) {
            // The second argument, the access token, is left null, so only the ID token is used.
            AuthCredential credential = GoogleAuthProvider.getCredential(getAccessToken(), null);
            FirebaseAuthMgr.getInstance().authenticateWithFirebase(credential);
        }
    }

    public void trySilentSignInInBackground() {
        AppLog.d("FirebaseAuthMgr.getInstance().isAuthenticated(): " + FirebaseAuthMgr.getInstance().isAuthenticated());
        AppLog.d("FirebaseAuthMgr.getInstance().getProviderId(): " + FirebaseAuthMgr.getInstance().getProviderId());
        AppLog.d("FirebaseAuthMgr.getInstance().isProviderGoogle(): " + FirebaseAuthMgr.getInstance().isProviderGoogle());
        AppLog.d("UserMgr.getInstance().isSignedInWithGoogle(): " + UserMgr.getInstance().isSignedInWithGoogle());

        // Runs only when Firebase has a Google-provider session that the local Google state lacks.
        if (FirebaseAuthMgr.getInstance().isAuthenticated() && FirebaseAuthMgr.getInstance().isProviderGoogle()
                && !UserMgr.getInstance().isSignedInWithGoogle()) {
            AppLog.d("");

            ExecutorMgr.getInstance().executeInBackground(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the background thread in case an account was set after
                    // scheduling.
                    if (!isSignedIn()) {
                        OptionalPendingResult<GoogleSignInResult> result = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
                        GoogleSignInResult signInResult = null;

                        if (result.isDone()) {
                            signInResult = result.get(); // Cached credentials should be available. Safe to get credentials without blocking.
                        } else {
                            // This blocking wait is why the work runs off the calling thread.
                            signInResult = result.await();
                        }

                        AppLog.d("result: " + signInResult);

                        if (signInResult != null) {
                            AppLog.d("result.getSignInAccount(): " + signInResult.getSignInAccount());

                            // A failed silent sign-in leaves the account unchanged and posts no
                            // event.
                            if (signInResult.getSignInAccount() != null) {
                                setGoogleSignInAccount(signInResult.getSignInAccount());
                                EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
                            }
                        }
                    }
                }
            });
        }
    }
}
