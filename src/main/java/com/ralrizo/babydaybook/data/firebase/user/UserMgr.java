/*
 * Singleton that picks the available sign-in providers and routes every sign-in question through
 * them. The constructor creates a GoogleUser when Play Services is present and a FacebookUser when
 * Facebook sign-in is supported. setupSignInProviders must then build the Google API client and
 * Facebook callbacks before registerCallbacks connects them, and unregisterCallbacks undoes that.
 * Facebook login results and Google connection failures end in handleSignInSuccess or
 * handleSignInFailure, which notify uiDataCtrl. When both providers report signed in, Google takes
 * precedence in each lookup, sign-out and authentication.
 */
package com.ralrizo.babydaybook.data.firebase.user;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.ralrizo.babydaybook.utils.MyDevice;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.greenrobot.eventbus.EventBus;

public class UserMgr implements  FacebookCallback<LoginResult>,
                                GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created eagerly when the class loads, so the constructor's Play Services check runs at that
     * moment; the public constructor still allows extra instances.
     */
    private static UserMgr instance = new UserMgr();
    public GoogleUser googleUser = null;
    public FacebookUser facebookUser;
    private ProfileTracker profileTracker;

    public UserMgr() {

        if (isGoogleSignInSupported()) {
            googleUser = new GoogleUser();
        }
        if (isFacebookSignInSupported()) {
            facebookUser = new FacebookUser();
        }

    }

    public static UserMgr getInstance() {
        return instance;
    }

    public boolean isGoogleSignInSupported() {
        return MyDevice.getInstance().isGooglePlayServicesAvailable();
    }

    /**
     * Requires both Play Services and API level 15 or higher, so Facebook is never offered where
     * Google is not.
     */
    public boolean isFacebookSignInSupported() {
        return MyDevice.getInstance().isGooglePlayServicesAvailable() && (Build.VERSION.SDK_INT >= 15);
    }

    public boolean isSignedIn() {
        return (isSignedInWithGoogle() || isSignedInWithFacebook());
    }

    public boolean isSignedInWithGoogle() {
        if (googleUser == null) { return false; }
        return googleUser.isSignedIn();
    }

    public boolean isSignedInWithFacebook() {
        if (facebookUser == null) { return false; }
        return facebookUser.isSignedIn();
    }

    public String getProviderUserId() {
        if (isSignedInWithGoogle()) { return googleUser.getUserId(); }
        if (isSignedInWithFacebook()) { return facebookUser.getUserId(); }
        return null;
    }

    public String getProviderDisplayName() {
        if (isSignedInWithGoogle()) { return googleUser.getUserDisplayName(); }
        if (isSignedInWithFacebook()) { return facebookUser.getUserDisplayName(); }
        return null;
    }

    /**
     * The provider's name is used only while Firebase is not authenticated. E.g. signed in with
     * Google but not yet authenticated with Firebase gives the Google display name; once
     * FirebaseAuthMgr reports authenticated, its own name is returned.
     */
    public String getUserDisplayName() {
        if (!FirebaseAuthMgr.getInstance().isAuthenticated() && (getProviderDisplayName() != null)) {
            return getProviderDisplayName();
        }
        return FirebaseAuthMgr.getInstance().getUserDisplayName();
    }

    public Uri getProviderPhotoUri(int widthInDp, int heightInDp) {
        if (isSignedInWithGoogle()) { return googleUser.getUserPhotoUri(); }
        if (isSignedInWithFacebook()) {
            return facebookUser.getUserPhotoUri(widthInDp, heightInDp);
        }
        return null;
    }

    /**
     * Follows the same rule as getUserDisplayName; the provider URI is computed twice, once for
     * the null check and once for the result.
     */
    public Uri getUserPhotoUri(int widthInDp, int heightInDp) {
        if (!FirebaseAuthMgr.getInstance().isAuthenticated() && getProviderPhotoUri(widthInDp, heightInDp) != null) {
            return getProviderPhotoUri(widthInDp, heightInDp);
        }
        return FirebaseAuthMgr.getInstance().getUserPhotoUri();
    }

    /**
     * Cached preferences and the Firebase data instance are reset before the provider sign-out, so
     * that happens whether or not Google's sign-out completes asynchronously.
     */
    public void signOut() {

        AppLog.d("isSignedInWithGoogle(): " + isSignedInWithGoogle()
                    + ", isSignedInWithFacebook(): " + isSignedInWithFacebook());

        CachedPrefsMgr.getInstance().clearCachedPrefs();
        MyApp.getInstance().uiDataCtrl.recreateFirebaseDataInstance();

        if (isSignedInWithGoogle()) {
            googleUser.signOut();
        } else if (isSignedInWithFacebook()) {
            facebookUser.signOut();
        } else {
            // With no provider signed in nothing is signed out, but the status event is still
            // posted.
            EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
        }
    }

    /**
     * Builds a drawable name from the size and looks it up by name; e.g. size 24 with Google gives
     * ic_google_logo_white_24dp. getIdentifier returns 0 when no such drawable exists, the same
     * value returned when no provider is signed in.
     */
    public int getProviderIcon(int size) {

        if (isSignedInWithGoogle()) {
            return MyApp.getInstance().getResources().getIdentifier("ic_google_logo_white_" + size + "dp",
                "drawable", MyApp.getInstance().getPackageName());

        } else if (isSignedInWithFacebook()) {
            return MyApp.getInstance().getResources().getIdentifier("ic_facebook_white_" + size + "dp",
                "drawable", MyApp.getInstance().getPackageName());
        }
        return 0;
    }

    public void authenticateWithFirebase() {

        AppLog.d("isSignedInWithGoogle(): " + isSignedInWithGoogle()
                + ", isSignedInWithFacebook(): " + isSignedInWithFacebook());

        // Only the preferred provider authenticates, and each provider method returns quietly when
        // it has no token.
        if (isSignedInWithGoogle()) { googleUser.authFirebaseWithGoogle();
        } else if (isSignedInWithFacebook()) { facebookUser.authFirebaseWithFacebook(); }

    }

    //-----------  Setup sign in providers  -----------

    /* Connect google api client, and register Facebook Profile Tracker */
    public void registerCallbacks() {
        // googleApiClient is set only by setupGoogleSignInClient, so setupSignInProviders has to
        // run first or this dereference throws a NullPointerException.
        if (googleUser != null) {
            googleUser.googleApiClient.registerConnectionFailedListener(this);
            googleUser.googleApiClient.connect();
        }
        // profileTracker exists only after setupFacebookSignIn, so this check skips it when
        // Facebook is unsupported or not yet set up.
        if (profileTracker != null) {
            profileTracker.startTracking();
        }
    }

    /* Disconnect google api client, and Stop Facebook Profile Tracker */
    public void unregisterCallbacks() {
        if (googleUser != null) {
            googleUser.googleApiClient.unregisterConnectionFailedListener(this);
            googleUser.googleApiClient.disconnect();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /* Setup and configure providers */
    public void setupSignInProviders() {
        if (isGoogleSignInSupported()) { setupGoogleSignInClient(); }
        if (isFacebookSignInSupported()){ setupFacebookSignIn(); }
    }

    /**
     * Requests an ID token for the web client id, which gives GoogleUser.getAccessToken a token to
     * pass to Firebase, and adds the AppInvite API to the same client.
     */
    private void setupGoogleSignInClient() {
        if (googleUser == null) {
            return;
        }
        // Configure sign-in to request the user's ID token and email address
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(MyApp.getInstance().getString(R.string.default_web_client_id))
            .requestEmail()
            .build();

        // Build a GoogleApiClient with the sign-in options and the AppInvite API
        googleUser.googleApiClient = new GoogleApiClient.Builder(MyApp.getInstance())
            .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
            .addApi(AppInvite.API)
        .build();
    }

    /**
     * Routes Facebook login results to this object's onSuccess, onCancel and onError. Also creates
     * a tracker that treats any new non-null profile as a successful sign-in.
     */
    private void setupFacebookSignIn() {
        if (facebookUser == null) {return; }
        facebookUser.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookUser.callbackManager, this);

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                AppLog.d("oldProfile: " + oldProfile + ", currentProfile: " + currentProfile);
                if (currentProfile != null) {
                    handleSignInSuccess();
                }
            }
        };
    }

    /**
     * A Google API client connection failure is reported as a sign-in failure, with the same toast
     * as a Facebook error.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppLog.d("connectionResult: " + connectionResult);
        handleSignInFailure();
    }

    /* Facebook Callback Methods */
    @Override
    public void onSuccess(LoginResult loginResult) {
        AppLog.d("loginResult: " + loginResult);
        handleSignInSuccess();
    }

    /**
     * Cancelling a Facebook login only logs; neither uiDataCtrl nor the user is told.
     */
    @Override
    public void onCancel() {
        AppLog.d("");
    }

    @Override
    public void onError(FacebookException exception) {
        AppLog.d("FacebookException: " + exception);
        exception.printStackTrace();
        handleSignInFailure();
    }

    /**
     * A success callback while neither provider reports signed in does nothing. The profile
     * tracker calls this again when a non-null profile appears.
     */
    private void handleSignInSuccess() {
        if (!getInstance().isSignedIn()) { return; }
        MyApp.getInstance().uiDataCtrl.onUserSignInSuccess();
    }

    private void handleSignInFailure() {
        AppLog.d("");
        MyApp.getInstance().uiDataCtrl.onUserSignInFailed();
        Static.showToast(MyApp.getInstance().getString(R.string.sign_in_failed), Toast.LENGTH_SHORT);
    }

}
