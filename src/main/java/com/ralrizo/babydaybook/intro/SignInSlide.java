/*
 * Offers Google and Facebook sign-in as an intro slide. onCreateView inflates the layout.
 * onActivityCreated finds the views and wires the buttons, which start sign-in with this fragment
 * so results come back to onActivityResult. A Google result is applied here, and any other result
 * is passed to Facebook's callback manager. While started, the slide listens on EventBus for
 * Firebase auth completion and redraws, swapping the buttons for a signed-in status line.
 */
package com.ralrizo.babydaybook.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.events.FirebaseUserAuthCompleteEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Intro slide offering sign-in with Google or Facebook, the same way as the side menu, so data is
 * synced from the start. Once signed in it shows the account instead of the buttons.
 */
public class SignInSlide extends Fragment {
    /**
     * Kept so onActivityCreated can look up views after onCreateView has returned.
     */
    private View rootView;
    private View signInButtons;
    private TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_in_slide, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up here, after the view exists; onStart, which calls updateView, follows this in
        // the fragment lifecycle, so the fields are set by then.
        signInButtons = rootView.findViewById(R.id.sign_in_container);
        statusView = rootView.findViewById(R.id.sign_in_status);

        View googleButton = rootView.findViewById(R.id.sign_in_with_google_button);
        // Google visibility asks UserMgr whether it is supported, while Facebook checks that its
        // user object exists, which the click below dereferences.
        googleButton.setVisibility(UserMgr.getInstance().isGoogleSignInSupported() ? View.VISIBLE : View.GONE);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a toast and start no sign-in.
                if (isConnected()) {
                    // Passing the fragment makes the sign-in result come back to this slide's
                    // onActivityResult.
                    UserMgr.getInstance().googleUser.signIn(SignInSlide.this);
                }
            }
        });

        View facebookButton = rootView.findViewById(R.id.sign_in_with_facebook_button);
        facebookButton.setVisibility(UserMgr.getInstance().facebookUser != null ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    UserMgr.getInstance().facebookUser.signIn(SignInSlide.this);
                }
            }
        });
    }

    private boolean isConnected() {
        if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; updateView catches a sign-in completed meanwhile.
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void updateView() {
        // Only provider sign-in counts here, unlike the side menu, which also accepts Firebase
        // authentication alone.
        boolean signedIn = UserMgr.getInstance().isSignedIn();
        signInButtons.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        // When signed in the status names the user; otherwise it explains why to sign in.
        statusView.setText(signedIn ?
                Static.getFormattedString(getString(R.string.signed_in_as), UserMgr.getInstance().getUserDisplayName()) :
                getString(R.string.sign_in_to_sync_description));
    }

    /**
     * Request code 6 is the Google sign-in result; any other result goes to Facebook's callback
     * manager, as in the side menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            AppLog.d("result: " + result);
            // A null or failed result changes nothing, and the buttons stay visible for another
            // try.
            if (result != null && result.isSuccess()) {
                UserMgr.getInstance().googleUser.setGoogleSignInAccount(result.getSignInAccount());
                // onUserSignInSuccess runs only if setting the account actually left the user
                // signed in.
                if (UserMgr.getInstance().isSignedIn()) {
                    MyApp.getInstance().uiDataCtrl.onUserSignInSuccess();
                }
            }
        } else if (UserMgr.getInstance().facebookUser != null) {
            UserMgr.getInstance().facebookUser.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delivered on the main thread because updateView changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthCompleteEvent(FirebaseUserAuthCompleteEvent event) {
        updateView();
    }
}
