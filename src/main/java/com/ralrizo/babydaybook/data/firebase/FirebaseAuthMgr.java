/*
 * Wraps Firebase Authentication as an eagerly created singleton that signs the user in with a
 * provider credential, reacts to auth state changes, and signs out. A sign-in goes from
 * authenticateWithFirebase through the asynchronous Firebase call to handleSignInResult, which
 * either wires up data listeners, messaging topics, preferences and background sync, or rolls the
 * sign-in back. The authenticating flag is shared between these steps so that only one sign-in
 * runs at a time. Sign-out reverses the setup and turns off the database connection through
 * FirebaseConnectionMgr.
 */
package com.ralrizo.babydaybook.data.firebase;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.events.FirebaseUserAuthCompleteEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.jobs.RetryRemoveFromFirebaseJobService;
import com.ralrizo.babydaybook.jobs.SyncWithResetSvtJobService;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.notifications.NotificationsMgr;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class FirebaseAuthMgr implements FirebaseAuth.AuthStateListener {

    private FirebaseAuth firebaseAuth;
    private boolean authenticating = false;

    private static FirebaseAuthMgr instance = new FirebaseAuthMgr();

    private FirebaseAuthMgr() {
        firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuthMgr getInstance() {
        return instance;
    }

    /**
     * Once registered, Firebase calls onAuthStateChanged on this instance, so this should be
     * paired with removeListener to avoid keeping stale registrations.
     */
    public void addListener() {
        AppLog.d("");
        firebaseAuth.addAuthStateListener(this);
    }

    public void removeListener() {
        firebaseAuth.removeAuthStateListener(this);
    }

    /**
     * Every user getter below relies on this check, so each returns null (or an empty display
     * name) instead of throwing when nobody is signed in.
     */
    public boolean isAuthenticated() {
        return firebaseAuth != null && firebaseAuth.getCurrentUser() != null;
    }

    public String getUserUid() {
        if (isAuthenticated()) {
            return firebaseAuth.getCurrentUser().getUid();
        } else {
            return null;
        }
    }

    public String getUserDisplayName() {
        if (isAuthenticated()) {
            return firebaseAuth.getCurrentUser().getDisplayName();
        } else {
            return "";
        }
    }

    public Uri getUserPhotoUri() {
        if (isAuthenticated()) {
            return firebaseAuth.getCurrentUser().getPhotoUrl();
        } else {
            return null;
        }
    }

    public String getUserEmail() {
        if (isAuthenticated()) {
            return firebaseAuth.getCurrentUser().getEmail();
        } else {
            return null;
        }
    }

    /**
     * Falls back to the localized "connecting" text plus an ellipsis whenever getUserEmail gives
     * null, for example while signed out.
     */
    public String getUserEmailForProfile() {
        return StringUtils.defaultString(getUserEmail(), MyApp.getInstance().getString(R.string.connecting) + "…");
    }

    /**
     * Reads the second entry of the provider data list and returns null if there are fewer than
     * two entries or no user.
     */
    public String getProviderId() {
        if (isAuthenticated() && firebaseAuth.getCurrentUser() != null) {
            List<? extends UserInfo> providerData = firebaseAuth.getCurrentUser().getProviderData();
            if (providerData.size() > 1) {
                return providerData.get(1).getProviderId();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * StringUtils.equals is null-safe, so a null provider id simply makes this and
     * isProviderFacebook return false.
     */
    public boolean isProviderGoogle() {
        return StringUtils.equals(getProviderId(), GoogleAuthProvider.PROVIDER_ID);
    }

    public boolean isProviderFacebook() {
        return StringUtils.equals(getProviderId(), FacebookAuthProvider.PROVIDER_ID);
    }

    public String getUserEmailMD5() {
        return Static.md5(getUserEmail());
    }

    /**
     * The topic is unsubscribed before signOut because getUserEmailMD5 reads the current user's
     * email, which is gone after sign-out. Passing false to setGoOnlineAllowed drops the database
     * connection right away, with no delay.
     */
    public void unauthenticateFirebase() {
        MyApp.getInstance().uiDataCtrl.removeFirebaseDataListenersForAllBabies();

        FCM.unsubscribeFromUserEmailMD5Topic(getUserEmailMD5());

        FirebaseConnectionMgr.getInstance().setGoOnlineAllowed(false);
        firebaseAuth.signOut();
        // Also cleared here because handleSignInResult can reach this method while a sign-in is
        // still being completed.
        authenticating = false;

        PrefsMgr.getInstance().prefs.edit().putBoolean("user_signed_in", false).apply();

        //Cancel some jobs and tasks
        AsyncsMgr.getInstance().cancelSyncMissingDataAsync();
        NotificationsMgr.getInstance().refreshDaNotifications();
        SyncWithResetSvtJobService.cancelJob();
        RetryRemoveFromFirebaseJobService.cancelJobs();
    }

    /**
     * Does nothing for a null credential, while another sign-in is pending, or when a user is
     * already signed in. The flag is set before the async call and cleared only in its completion
     * callback.
     */
    public void authenticateWithFirebase(AuthCredential credential) {
        AppLog.d("credential: " + credential + ", authenticating: " + authenticating + ", isAuthenticated(): " + isAuthenticated());

        if (credential == null || authenticating || isAuthenticated()) {
            return;
        }

        authenticating = true;

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Runs before the flag is cleared, so any authenticate call made from the result
                // handling is still ignored as a duplicate.
                handleSignInResult(task);
                authenticating = false;
            }
        });
    }

    /**
     * Whatever the outcome, FirebaseUserAuthCompleteEvent is posted at the end, so subscribers are
     * notified on success, rollback and failure alike.
     */
    private void handleSignInResult(Task<AuthResult> task) {
        AppLog.d("task.isSuccessful(): " + task.isSuccessful());

        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = task.getResult().getUser();
            AppLog.d("firebaseUser.getUserEmail(): " + firebaseUser.getEmail());

            // Subscribes to the topic keyed by the email hash before checking the local sign-in
            // state; in the rollback branch, unauthenticateFirebase unsubscribes from it again.
            FCM.subscribeToUserEmailMD5Topic(Static.md5(firebaseUser.getEmail()));

            AppLog.d("authenticating: " + authenticating + ", UserMgr.getInstance().isSignedIn(): " + UserMgr.getInstance().isSignedIn());

            // The Firebase sign-in is kept only if UserMgr still reports a signed-in user.
            // Otherwise it is undone straight away, so Firebase never stays authenticated without
            // a local session.
            if (UserMgr.getInstance().isSignedIn()) {
                // The signed-in user reference must be set before the UI listeners are added and
                // the user info is saved, because both work on the signed-in user.
                MyApp.getInstance().uiDataCtrl.setSignedInUserRef(firebaseUser.getUid());
                MyApp.getInstance().uiDataCtrl.addFirebaseUiListeners();
                MyApp.getInstance().uiDataCtrl.saveToSignedInUserInfo();
                syncProviderProfile();
                PrefsMgr.getInstance().prefs.edit().putBoolean("user_signed_in", true).apply();
                AppLog.d("Authenticated with server!");
                if (AppConfig.isFlavorDev()) {
                    Static.showToast("Authenticated with server!", Toast.LENGTH_SHORT);
                }
                MyApp.getInstance().nonUiDataCtrl.setFirebaseConnectionEstablished(true);
                // Passing null starts the missing-data sync only if it is not already running.
                AsyncsMgr.getInstance().executeIfNotRunningSyncMissingDataAsync(null);
            } else {
                unauthenticateFirebase();
            }
        } else {
            Exception taskException = task.getException();
            // An absent exception gives an empty message, so the toast then ends with ": " and no
            // detail.
            String message = taskException == null ? "" : taskException.getLocalizedMessage();
            AppLog.e("taskException: " + taskException);
            Static.showToast(MyApp.getInstance().getString(R.string.authentication_failed) + ": " + message, Toast.LENGTH_LONG);
            // On failure the provider session is signed out as well, leaving both sides signed out
            // together.
            UserMgr.getInstance().signOut();
        }

        EventBus.getDefault().post(new FirebaseUserAuthCompleteEvent());
    }

    /**
     * Attaches or detaches the UI data listeners to match whether a current user exists, and then
     * always posts a status-changed event.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        AppLog.d("isSignedInWithGoogle(): " + UserMgr.getInstance().isSignedInWithGoogle() + ", isSignedInWithFacebook(): " + UserMgr.getInstance().isSignedInWithFacebook() + ", firebaseAuth: " + firebaseAuth);

        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            AppLog.d("FirebaseUser is signed in with uid: " + user.getUid() + ", email: " + user.getEmail());
            MyApp.getInstance().uiDataCtrl.addFirebaseUiListeners();
        } else {
            AppLog.d("No FirebaseUser is signed in.");
            MyApp.getInstance().uiDataCtrl.removeFirebaseUiListeners();
        }

        EventBus.getDefault().post(new FirebaseUserAuthStatusChangedEvent());
    }

    /**
     * Copies the Google or Facebook display name and a 48 by 48 photo URI into the Firebase
     * profile. It stops early if either value is missing or if both already match; for example,
     * the same name and the same photo URI string mean no update is sent.
     */
    private void syncProviderProfile() {
        if (!isAuthenticated()) return;
        if (!isProviderGoogle() && !isProviderFacebook()) return;

        String providerDisplayName = UserMgr.getInstance().getProviderDisplayName();
        if (providerDisplayName == null) return;

        Uri providerPhotoUri = UserMgr.getInstance().getProviderPhotoUri(48, 48);
        if (providerPhotoUri == null) return;

        boolean isUserDataTheSame;
        // A null Firebase photo counts as different, so a profile without a photo always gets the
        // provider photo.
        isUserDataTheSame = providerDisplayName.equals(getUserDisplayName()) && getUserPhotoUri() != null && providerPhotoUri.toString().equals(getUserPhotoUri().toString());

        AppLog.d("isUserDataTheSame: " + isUserDataTheSame);

        if (isUserDataTheSame) {
            return;
        }

        UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                .setDisplayName(providerDisplayName)
                .setPhotoUri(providerPhotoUri)
                .build();

        firebaseAuth.getCurrentUser().updateProfile(profileChangeRequest)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            AppLog.d("User profile updated.");
                            // The stored user info is saved again only after Firebase confirms the
                            // profile update, so it picks up the new name and photo.
                            MyApp.getInstance().uiDataCtrl.saveToSignedInUserInfo();
                        }
                    }
                });
    }

}
