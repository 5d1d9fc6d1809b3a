/*
 * Shows the user's profile in a dialog. When there is neither a provider session nor Firebase
 * authentication, it shows a sign-in panel with Google and Facebook buttons. Otherwise it shows
 * the photo, name, email, a sync button and the list of received invites. onCreateDialog builds
 * the views into fields, onStart wires the sign-out and close buttons, and onResume and the
 * EventBus subscribers refresh the screen through updateUi, updatePendingInvitesList and
 * updateSyncMissingStatus. Signing out, accepting and declining each go through a ConfirmDialog
 * child fragment looked up by a fixed tag, so only one of each can be open and its listener can be
 * reattached after recreation.
 */
package com.ralrizo.babydaybook.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.BabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.DeclinePendingInviteClickedEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.events.SyncMissingStatusChangedEvent;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.glide.GlideCircleTransform;
import com.ralrizo.babydaybook.models.User;
import com.ralrizo.babydaybook.sidemenu.PendingInvitesAdapter;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener only for the two sign-in buttons; onClick dispatches on the view
 * id.
 */
public class ProfileDialog extends BaseDialogFragment implements View.OnClickListener{

    // UTILS
    private QustomDialogBuilder dialogBuilder;
    /**
     * Created in onCreateDialog; its positive and negative buttons are read in onStart, after the
     * dialog has been shown.
     */
    private AlertDialog alertDialog;
    private View dialogView;
    /**
     * Assigned only in onStart, so updateUi, which sets its visibility, depends on onStart having
     * run first.
     */
    private Button signOutButton;

    // UI ELEMENTS
    private ViewGroup signInContainer;
    private ViewGroup userInfoContainer;
    private ImageView profilePhoto;
    private TextView profileName;
    private TextView profileEmail;
    /**
     * Clicking starts the missing-data sync; the icon inside spins while that sync runs.
     */
    private ViewGroup syncButton;
    private View syncIcon;
    private Animation syncAnimation;

    private ViewGroup pendingInvitesContainer;
    private TextView pendingInvitesHeader;
    /**
     * Items are pending-invite map entries whose key is a baby uid.
     */
    private PendingInvitesAdapter pendingInvitesAdapter;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public ProfileDialog() {
        // Required empty public constructor
        super(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogBuilder = new QustomDialogBuilder(getActivity());
        dialogBuilder.setIcon(R.drawable.ic_user_white_24dp);
        dialogBuilder.setTitle(getString(R.string.profile));
        dialogBuilder.setCustomView(R.layout.profile_dialog);

        // Every view below is looked up inside this custom view, not the activity.
        dialogView = dialogBuilder.getCustomView();

        // SIGN IN CONTAINER
        signInContainer = (ViewGroup) dialogView.findViewById(R.id.sign_in_container);
        final Button signInWithGoogleButton = (Button) signInContainer.findViewById(R.id.sign_in_with_google_button);
        // Without Google Play Services the Google button is hidden and gets no listener, so
        // onClick never sees its id.
        if(UserMgr.getInstance().isGoogleSignInSupported()) {
            signInWithGoogleButton.setOnClickListener(this);
        } else {
            signInWithGoogleButton.setVisibility(View.GONE);
        }

        // Facebook sign-in has the extra API-level requirement checked in
        // UserMgr.isFacebookSignInSupported.
        final Button signInWithFacebookButton = (Button) signInContainer.findViewById(R.id.sign_in_with_facebook_button);
        if(UserMgr.getInstance().isFacebookSignInSupported()) {
            signInWithFacebookButton.setOnClickListener(this);
        } else {
            signInWithFacebookButton.setVisibility(View.GONE);
        }

        // USER INFO CONTAINER
        userInfoContainer = (ViewGroup) dialogView.findViewById(R.id.user_info_container);
        profileName = (TextView) userInfoContainer.findViewById(R.id.profile_name);
        profileEmail = (TextView) userInfoContainer.findViewById(R.id.profile_email);

        syncButton = (ViewGroup) userInfoContainer.findViewById(R.id.sync_button);
        // The sync runs only when online. The executeIfNotRunning call keeps repeated clicks from
        // starting a second sync.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    AsyncsMgr.getInstance().executeIfNotRunningSyncMissingDataAsync(null);
                } else {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                }
            }
        });
        // The rotation is applied to the sync button's first child, so the icon must stay at index
        // 0 in the layout.
        syncIcon = syncButton.getChildAt(0);
        syncAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360_anim);

        TextView signInInfoTextView = (TextView) signInContainer.findViewById(R.id.sign_in_to_synchronize_data);
        signInInfoTextView.setText(String.format("%s:", getString(R.string.sign_in_to_synchronize_data)));

        // PENDING INVITES CONTAINER
        pendingInvitesContainer = (ViewGroup) dialogView.findViewById(R.id.pending_invites_container);

        pendingInvitesHeader = (TextView) dialogView.findViewById(R.id.pending_invites_header);

        ListView pendingInvitesListView = (ListView) dialogView.findViewById(R.id.pending_invites_listview);
        pendingInvitesAdapter = new PendingInvitesAdapter(getActivity(), ProfileDialog.this, R.layout.baby_list_item);
        pendingInvitesListView.setAdapter(pendingInvitesAdapter);
        pendingInvitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are map entries. Only the key, the baby uid, is needed here;
                // the Long value is not read.
                final Map.Entry<String,Long> pendingInvite = (Map.Entry<String,Long>) pendingInvitesAdapter.getItem(position);
                final String babyUid = pendingInvite.getKey();
                showAcceptInviteDialog(babyUid);
            }
        });

        // Both buttons get null listeners here. onStart replaces the buttons' click handlers, so
        // Sign out no longer dismisses the dialog by itself and Close has to dismiss it
        // explicitly.
        dialogBuilder.setPositiveButton(R.string.sign_out, null);
        dialogBuilder.setNegativeButton(R.string.close, null);

        alertDialog = dialogBuilder.create();

        profilePhoto = (ImageView) dialogView.findViewById(R.id.profile_photo);

        // After recreation the FragmentManager restores any open ConfirmDialog children, but not
        // their anonymous listeners, so they are reattached here.
        if (savedInstanceState != null) {
            restoreConfirmDialogs();
        }

        return alertDialog;
    }

    /**
     * Uses the same three tags as the show methods. A tag that differs from the one in its show
     * method would leave a restored dialog with no action on confirm.
     */
    private void restoreConfirmDialogs() {

        final ConfirmDialog confirmSignOutDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_USER_SIGN_OUT");
        if (confirmSignOutDialog != null) {
            setSignOutListener(confirmSignOutDialog);
        }

        final ConfirmDialog confirmAcceptInviteDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_ACCEPT_RECEIVED_INVITE");
        if (confirmAcceptInviteDialog != null) {
            setAcceptInviteListener(confirmAcceptInviteDialog);
        }

        final ConfirmDialog confirmDeclineInviteDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_DECLINE_RECEIVED_INVITE");
        if (confirmDeclineInviteDialog != null) {
            setDeclineInviteListener(confirmDeclineInviteDialog);
        }

    }

    /**
     * Shows the accept confirmation unless the activity state is already saved (a fragment
     * transaction then would throw), a dialog with this tag is already open, or the baby is not
     * cached, since the message needs its name. The baby uid is stored in the dialog itself so it
     * survives recreation.
     */
    @SuppressLint("StringFormatInvalid")
    private void showAcceptInviteDialog(final String babyUid) {

        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String tag = "DIALOG_CONFIRM_ACCEPT_RECEIVED_INVITE";
        final ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(tag);

        if (confirmDialog != null) {
            return;
        }

        Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(babyUid);
        if(baby == null) {
            return;
        }

        final ConfirmDialog newConfirmDialog = new ConfirmDialog();
        newConfirmDialog.setCustomString(babyUid);
        newConfirmDialog.setIcon(R.drawable.ic_ok_white_24dp);
        newConfirmDialog.setTitle(getString(R.string.accept_invite));
        newConfirmDialog.setMessage(String.format(getString(R.string.accept_received_invite_confirm), baby.getName()));
        newConfirmDialog.show(getChildFragmentManager(), tag);
        // The listener is attached after show and is also reattached by restoreConfirmDialogs, so
        // both paths behave the same.
        setAcceptInviteListener(newConfirmDialog);

    }

    /**
     * The uid is read from the dialog rather than captured, so a restored dialog still knows which
     * invite it confirms. Offline, only a toast is shown and nothing is accepted.
     */
    private void setAcceptInviteListener(final ConfirmDialog confirmDialog) {

        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } else {
                    String babyUid = confirmDialog.getCustomString();
                    Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(babyUid);
                    // If the baby or its creator has left the caches since the dialog opened,
                    // the stale invite is ignored.
                    User babyCreator = baby != null ? mUiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid()) : null;
                    if (babyCreator != null) {
                        // The invite is identified to the data layer by the baby uid together with
                        // the creator's email.
                        mUiDataCtrl.acceptPendingInvite(babyUid, babyCreator.getEmail());
                    }
                }
            }
        });

    }

    /**
     * Reached through DeclinePendingInviteClickedEvent rather than a list click, and guarded the
     * same way as the accept dialog.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDeclineInviteDialog(final String babyUid) {

        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String tag = "DIALOG_CONFIRM_DECLINE_RECEIVED_INVITE";
        final ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(tag);

        if (confirmDialog != null) {
            return;
        }

        Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(babyUid);
        if(baby == null) {
            return;
        }

        final ConfirmDialog newConfirmDialog = new ConfirmDialog();
        newConfirmDialog.setCustomString(babyUid);
        newConfirmDialog.setIcon(R.drawable.ic_discard_white_24dp);
        newConfirmDialog.setTitle(getString(R.string.decline));
        newConfirmDialog.setMessage(String.format(getString(R.string.decline_received_invite_confirm), baby.getName()));
        newConfirmDialog.show(getChildFragmentManager(), tag);
        setDeclineInviteListener(newConfirmDialog);

    }

    /**
     * Mirrors setAcceptInviteListener but calls declinePendingInvite.
     */
    private void setDeclineInviteListener(final ConfirmDialog confirmDialog) {

        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } else {
                    // The same cache lookups as accepting, ignoring the invite when the baby or
                    // its creator is no longer cached.
                    String babyUid = confirmDialog.getCustomString();
                    Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(babyUid);
                    User babyCreator = baby != null ? mUiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid()) : null;
                    if (babyCreator != null) {
                        mUiDataCtrl.declinePendingInvite(babyUid, babyCreator.getEmail());
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog object already exists here because onCreateDialog runs before the view is
        // created; tapping outside no longer closes the profile dialog.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The AlertDialog buttons exist only once super.onStart has shown the dialog, so this
        // lookup must stay after that call.
        signOutButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignOutDialog();
            }
        });

        Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's default handler was replaced, so dismissing has to be done here.
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes in case the sign-in, auth or sync state changed while the dialog was in the
        // background.
        updateUi();
        updateSyncMissingStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook callback manager whatever its request code, as
        // long as Facebook is supported and its user object exists.
        if(UserMgr.getInstance().isFacebookSignInSupported()) {
            if (UserMgr.getInstance().facebookUser != null) {
                UserMgr.getInstance().facebookUser.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Only results carrying the Google request code are parsed as Google sign-in. The stored
        // account is reported to uiDataCtrl only if UserMgr then counts the user as signed in.
        if (requestCode == UserMgr.GOOGLE_RESOLVE_SIGN_IN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            AppLog.d("result: " + result);
            if (result != null && result.isSuccess()) {
                UserMgr.getInstance().googleUser.setGoogleSignInAccount(result.getSignInAccount());
                if(UserMgr.getInstance().isSignedIn()) {
                    MyApp.getInstance().uiDataCtrl.onUserSignInSuccess();
                }
            }
        }
    }

    /**
     * Shows the signed-out layout only when both the provider session and Firebase authentication
     * are absent; either one alone shows the user info. The photo, icon and email are set in both
     * cases, and getProviderIcon returns 0 with no provider, which leaves the name without a left
     * drawable.
     */
    public void updateUi() {

        updateProfilePhoto();

        profileName.setCompoundDrawablesWithIntrinsicBounds(UserMgr.getInstance().getProviderIcon(24), 0, 0, 0);
        profileEmail.setText(FirebaseAuthMgr.getInstance().getUserEmailForProfile());

        AppLog.d("isSignedIn(): " + UserMgr.getInstance().isSignedIn() + ", isAuthenticated(): " + FirebaseAuthMgr.getInstance().isAuthenticated());

        if (!UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated()) {
            signInContainer.setVisibility(View.VISIBLE);
            userInfoContainer.setVisibility(View.GONE);

            signOutButton.setVisibility(View.GONE);

            // Invites are hidden when signed out; they are rebuilt only in the signed-in branch.
            pendingInvitesContainer.setVisibility(View.GONE);

        } else {
            signInContainer.setVisibility(View.GONE);
            userInfoContainer.setVisibility(View.VISIBLE);

            profileName.setText(UserMgr.getInstance().getUserDisplayName());

            signOutButton.setVisibility(View.VISIBLE);
            updatePendingInvitesList();
        }

    }

    /**
     * Same guards as the invite dialogs: nothing happens once the state is saved or while a
     * sign-out confirmation is already open.
     */
    private void showSignOutDialog() {

        if(Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        String tag = "DIALOG_CONFIRM_USER_SIGN_OUT";
        final ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(tag);

        if (confirmDialog != null) {
            return;
        }

        final ConfirmDialog newConfirmDialog = new ConfirmDialog();
        newConfirmDialog.setTitle(getString(R.string.sign_out));

        newConfirmDialog.setColor(Color.TRANSPARENT);
        newConfirmDialog.setMessage(getString(R.string.sign_out_confirm));

        newConfirmDialog.show(getChildFragmentManager(), tag);
        setSignOutListener(newConfirmDialog);

    }

    /**
     * On confirm, the provider session is ended first, then Firebase is unauthenticated.
     */
    private void setSignOutListener(final ConfirmDialog confirmDialog) {

        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                UserMgr.getInstance().signOut();
                FirebaseAuthMgr.getInstance().unauthenticateFirebase();
            }
        });

    }

    private void updateProfilePhoto() {

        // Used both as the dp size asked from the provider and, converted to pixels, as the Glide
        // target size.
        int decentSize = 48;
        final Uri photoUri = UserMgr.getInstance().getUserPhotoUrl(decentSize, decentSize);

        if (photoUri != null) {
            // The cache signature is the URI text followed by 48, so a new photo URI or a new size
            // gives a new cache key. The memory cache is skipped, so each refresh loads the image
            // again from the disk cache or the network.
            Glide.with(getActivity())
                    .load(photoUri)
                    .signature(new StringSignature(photoUri.toString() + decentSize))
                    .override(Static.getPixels(decentSize), Static.getPixels(decentSize))
                    .centerCrop()
                    .bitmapTransform(new GlideCircleTransform(getActivity()))
                    .skipMemoryCache(true)
                    .into(profilePhoto);
        } else { // photoUri == null
            // With no photo URI from the provider or from Firebase, a camera placeholder is shown.
            profilePhoto.setImageResource(R.drawable.ic_camera_white_24dp);
        }

    }

    /**
     * Both sign-in buttons require internet, and do nothing if the provider object is null. Google
     * receives the fragment, so its result comes back to this fragment's onActivityResult;
     * Facebook receives the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_with_google_button: {
                if (NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    if (UserMgr.getInstance().googleUser != null) {
                        UserMgr.getInstance().googleUser.signIn(ProfileDialog.this);
                    }
                } else {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.id.sign_in_with_facebook_button: {
                if (NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    if (UserMgr.getInstance().facebookUser != null) {
                        UserMgr.getInstance().facebookUser.signIn(getActivity());
                    }
                } else {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                }
                break;
            }
        }

    }

    /**
     * Rebuilds the list from scratch on each call. An invite is skipped when its baby or the
     * baby's creator is not cached, or when the signed-in user already creates or cares for that
     * baby.
     */
    private void updatePendingInvitesList() {

        pendingInvitesAdapter.clear();
        final ConcurrentHashMap<String, Long> pendingInvitesByUserCacheMap = mUiDataCtrl.getUserPendingInvitesCacheMap();
        for (final Map.Entry<String, Long> mapEntry : pendingInvitesByUserCacheMap.entrySet()) {

            final Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(mapEntry.getKey());

            User user = null;
            if (baby != null) {
                user = mUiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());
            }

            if (user == null || UserStatic.isSignedInUserBabyCreatorOrCaregiver(mapEntry.getKey())) {
                continue;
            } else {
                pendingInvitesAdapter.add(mapEntry);
            }
        }
        // The header shows the label with the kept count in parentheses, for example "(2)" for two
        // invites. With a count of zero the whole container is hidden.
        pendingInvitesHeader.setText(String.format("%s (%s)", getString(R.string.received_invites), pendingInvitesAdapter.getCount()));
        if(pendingInvitesAdapter.getCount() == 0) {
            pendingInvitesContainer.setVisibility(View.GONE);
        } else {
            pendingInvitesContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The animation starts only if it has never started or has ended, so repeated status events do
     * not restart a spin in progress. It is cancelled once the sync is no longer running.
     */
    public void updateSyncMissingStatus() {
        if(AsyncsMgr.getInstance().isSyncMissingDataAsyncRunning()) {
            if(!syncAnimation.hasStarted() || syncAnimation.hasEnded()) {
                AppLog.d("true");
                syncIcon.startAnimation(syncAnimation);
            }
        } else {
            AppLog.d("false");
            syncAnimation.cancel();
        }
    }

    /**
     * Every subscriber runs on the main thread because each one touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeclinePendingInviteClickedEvent(DeclinePendingInviteClickedEvent event) {
        showDeclineInviteDialog(event.babyUid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserStatusChangedEvent(SignedInUserStatusChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncMissingStatusChangedEvent(SyncMissingStatusChangedEvent event) {
        updateSyncMissingStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabiesCacheChangedEvent(BabiesCacheChangedEvent event) {
        updatePendingInvitesList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        updatePendingInvitesList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserPendingInvitesCacheChangedEvent(SignedInUserPendingInvitesCacheChangedEvent event) {
        updatePendingInvitesList();
    }

    /**
     * Shows a toast naming the clicked user as the primary caregiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPhotoIconClickedEvent(UserPhotoIconClickedEvent event) {
        Static.showToastOnCreatorPhotoClick(getString(R.string.primary_caregiver), event.user);
    }

}
