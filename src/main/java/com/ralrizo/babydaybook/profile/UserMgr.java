/*
 * Singleton that wraps the Google and Facebook sign-in providers behind one set of queries. It
 * creates each provider object only when the device supports it and answers every identity, name,
 * photo and icon query from the signed-in provider, checking Google first. The display name and
 * photo fall back to Firebase whenever Firebase is authenticated or the provider has no value.
 * Sign-out and Firebase authentication are delegated to the signed-in provider.
 */
package com.ralrizo.babydaybook.profile;

import android.net.Uri;
import android.os.Build;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.settings.PrefsMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.MyDevice;

import org.greenrobot.eventbus.EventBus;

public class UserMgr {
    /**
     * ProfileDialog.onActivityResult treats only results with this request code as Google sign-in
     * results.
     */
    public static final int GOOGLE_RESOLVE_SIGN_IN_REQUEST_CODE = 6;

    /**
     * Created eagerly when the class loads, so the support checks in the constructor run at that
     * moment.
     */
    private static UserMgr instance = new UserMgr();

    public static UserMgr getInstance() {
        return instance;
    }

    /**
     * Each stays null when its provider is unsupported; every caller checks for null before use.
     */
    public GoogleUser googleUser = null;
    public FacebookUser facebookUser;

    public UserMgr() {

        if (isGoogleSignInSupported()) {
            googleUser = new GoogleUser();
        }

        if (isFacebookSignInSupported()) {
            facebookUser = new FacebookUser();
        }

    }

    public boolean isGoogleSignInSupported() {
        return MyDevice.getInstance().isGooglePlayServicesAvailable();
    }

    public boolean isFacebookSignInSupported() {
        // Facebook needs Play Services and at least API 15 (ICE_CREAM_SANDWICH_MR1).
        return MyDevice.getInstance().isGooglePlayServicesAvailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public boolean isSignedIn() {
        // A Google session wins in every getter below when both are signed in.
        return isSignedInWithGoogle() || isSignedInWithFacebook();
    }

    public boolean isSignedInWithGoogle() {
        return (googleUser != null && googleUser.isSignedIn());
    }

    public boolean isSignedInWithFacebook() {
        return (facebookUser != null && facebookUser.isSignedIn());
    }

    public String getProviderUserId() {
        if (isSignedInWithGoogle()) {
            return googleUser.getUserId();
        } else if (isSignedInWithFacebook()) {
            return facebookUser.getUserId();
        } else {
            return null;
        }
    }

    public String getProviderDisplayName() {
        if (isSignedInWithGoogle()) {
            return googleUser.getUserDisplayName();
        } else if (isSignedInWithFacebook()) {
            return facebookUser.getUserDisplayName();
        } else {
            return null;
        }
    }

    /**
     * The provider's name is used only before Firebase authentication and only when it is not
     * null. In all other cases, including no provider at all, Firebase's name is returned.
     */
    public String getUserDisplayName() {
        if (!FirebaseAuthMgr.getInstance().isAuthenticated() && getProviderDisplayName() != null) {
            return getProviderDisplayName();
        } else {
            return FirebaseAuthMgr.getInstance().getUserDisplayName();
        }
    }

    public Uri getProviderPhotoUri(final int widthDp, final int heightDp) {

        if (isSignedInWithGoogle()) {
            return googleUser.getUserPhotoUri();
        } else if (isSignedInWithFacebook()) {
            // Only the Facebook photo takes the requested size; the Google photo URI ignores it.
            return facebookUser.getUserPhotoUri(widthDp, heightDp);
        } else {
            return null;
        }

    }

    /**
     * Same precedence as getUserDisplayName, applied to the photo.
     */
    public Uri getUserPhotoUrl(int widthDp, int heightDp) {
        if(!FirebaseAuthMgr.getInstance().isAuthenticated() && getProviderPhotoUri(widthDp, heightDp) != null) {
            return getProviderPhotoUri(widthDp, heightDp);
        } else {
            return FirebaseAuthMgr.getInstance().getUserPhotoUri();
        }
    }

    public void signOut() {

        AppLog.d("isSignedInWithGoogle(): " + isSignedInWithGoogle() + ", isSignedInWithFacebook(): " + isSignedInWithFacebook());

        // Cached prefs and the Firebase data instance are reset before the provider sign-out,
        // whichever branch follows.
        PrefsMgr.getInstance().clearCachedPrefs();
        MyApp.getInstance().uiDataCtrl.recreateFirebaseDataInstance();

        if (isSignedInWithGoogle()) {
            googleUser.signOut();
        } else if (isSignedInWithFacebook()) {
            facebookUser.signOut();
        } else {
            // With no provider session there is no provider sign-out to run, so the status event
            // is posted directly and listeners such as ProfileDialog still refresh.
            EventBus.getDefault().post(new SignedInUserStatusChangedEvent());
        }

    }

    public int getProviderIcon(int size) {

        if (isSignedInWithGoogle()) {
            // Builds the drawable name from the size, for example 24 gives
            // ic_google_logo_white_24dp. getIdentifier returns 0 when no drawable has that name.
            return MyApp.getInstance().getResources().getIdentifier("ic_google_logo_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName());
        } else if (isSignedInWithFacebook()) {
            return MyApp.getInstance().getResources().getIdentifier("ic_facebook_white_" + size + "dp", "drawable", MyApp.getInstance().getPackageName());
        }

        return 0;
    }

    /**
     * Authenticates Firebase with the signed-in provider's credentials. Nothing happens when
     * neither provider is signed in.
     */
    public void authenticateWithFirebase() {

        AppLog.d("isSignedInWithGoogle(): " + isSignedInWithGoogle() + ", isSignedInWithFacebook(): " + isSignedInWithFacebook());

        if (isSignedInWithGoogle()) {
            googleUser.authFirebaseWithGoogle();
        } else if (isSignedInWithFacebook()) {
            facebookUser.authFirebaseWithFacebook();
        }

    }

}
