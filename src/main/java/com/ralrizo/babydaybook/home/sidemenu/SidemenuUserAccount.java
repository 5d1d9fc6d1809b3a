/*
 * Drives the account area of the side menu from views found under a given root. The constructor
 * looks up every view once and wires the buttons. Sign-in, sign-out and upgrade taps go to the
 * listener, while sync starts the missing-data sync task directly. It then draws the initial
 * state. The four public update methods each read global singletons and redraw one part
 * (connection dot, signed-in state, sync button, upgrade button), so they can be rerun whenever
 * that state changes. The connection dot starts grey and turns green only through
 * setFirebaseConnected(true).
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

/**
 * Account area at the top of the side menu: sign-in buttons when signed out; photo, name, email,
 * connection dot, sync button and sign out when signed in; the upgrade button while pro is off.
 */
public class SidemenuUserAccount {

    private final Activity activity;
    private final View signInContainer, userContainer, upgradeToProButton;
    private final ImageView userPhoto, connectionIndicator, syncButton;
    private final TextView userName, userEmail;

    /**
     * The root must contain every id looked up below, and listener must not be null, because the
     * click handlers call it without a check.
     */
    public SidemenuUserAccount(Activity activity, View root, final SidemenuUserAccountListener listener) {
        this.activity = activity;
        signInContainer = root.findViewById(R.id.sign_in_container);
        userContainer = root.findViewById(R.id.user_account_container);
        userPhoto = root.findViewById(R.id.user_photo);
        userName = root.findViewById(R.id.user_name);
        userEmail = root.findViewById(R.id.user_email);
        connectionIndicator = root.findViewById(R.id.connection_indicator);
        syncButton = root.findViewById(R.id.sync_button);
        upgradeToProButton = root.findViewById(R.id.upgrade_to_pro_button);

        View googleButton = root.findViewById(R.id.sign_in_with_google_button);
        // An unsupported provider's button is hidden but still gets its listener, which then never
        // fires.
        googleButton.setVisibility(UserMgr.getInstance().isGoogleSignInSupported() ? View.VISIBLE : View.GONE);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignInWithGoogleButtonClicked();
            }
        });
        View facebookButton = root.findViewById(R.id.sign_in_with_facebook_button);
        facebookButton.setVisibility(UserMgr.getInstance().isFacebookSignInSupported() ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignInWithFacebookButtonClicked();
            }
        });
        root.findViewById(R.id.sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSignOutClicked();
            }
        });
        upgradeToProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpgradeToProClicked();
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync does nothing when one is already running.
                if (NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    AsyncsMgr.getInstance().executeIfNotRunningSyncMissingDataAsync(null);
                } else {
                    Static.showToast(v.getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                }
            }
        });

        // Starts as disconnected until the connection state is reported.
        setFirebaseConnected(false);
        updateSignedInUser();
        // Needed at start because a sync may already be running when the menu is built; the button
        // then starts disabled.
        updateSyncMissingStatus();
        updateProStatus();
    }

    public void setFirebaseConnected(boolean connected) {
        // Green when connected and grey otherwise, applied as a tint over the indicator image.
        connectionIndicator.setColorFilter(ContextCompat.getColor(activity, connected ? R.color.android_green : R.color.grey_500));
    }

    /**
     * Signed in means signed in with a provider or authenticated with Firebase.
     */
    public void updateSignedInUser() {
        // Either check alone counts. For example, Firebase authenticated with no provider sign-in
        // still shows the account view.
        boolean signedIn = UserMgr.getInstance().isSignedIn() || FirebaseAuthMgr.getInstance().isAuthenticated();
        AppLog.d("signedIn: " + signedIn);
        signInContainer.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        userContainer.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        if (signedIn) {
            // The name comes from the provider user and the email from Firebase auth, so each can
            // be empty while the other is set.
            userName.setText(UserMgr.getInstance().getUserDisplayName());
            userEmail.setText(FirebaseAuthMgr.getInstance().getUserEmail());
            // The photo is requested at 40 by 40, matching the size passed to showUserPhoto; a
            // null Uri is passed on as a null string.
            Uri photoUri = UserMgr.getInstance().getUserPhotoUri(40, 40);
            UserStatic.showUserPhoto(activity, photoUri == null ? null : photoUri.toString(), userPhoto, 40);
        }
    }

    /**
     * The sync button is dimmed and disabled while a sync runs.
     */
    public void updateSyncMissingStatus() {
        boolean running = AsyncsMgr.getInstance().isSyncMissingDataAsyncRunning();
        // Disabling the button keeps a second tap from reaching the sync call while one runs.
        syncButton.setEnabled(!running);
        syncButton.setAlpha(running ? 0.3f : 1f);
    }

    public void updateProStatus() {
        // The button is shown whenever pro is off, including before any purchase state is known.
        upgradeToProButton.setVisibility(PrefsMgr.getInstance().isProOn() ? View.GONE : View.VISIBLE);
    }

    public interface SidemenuUserAccountListener {
        void onUpgradeToProClicked();

        void onSignOutClicked();

        void onSignInWithGoogleButtonClicked();

        void onSignInWithFacebookButtonClicked();
    }
}
