/*
 * Runs the app's side menu: a list of babies fed by loader id 1, plus a user account section.
 * Clicks from the list adapter and the account section become calls to the host activity, confirm
 * dialogs, or calls on the app's data controller and user managers. Confirm dialogs are child
 * fragments found by fixed string tags. Their positive-click listeners are set when a dialog is
 * shown and set again in restoreDialogListeners after the fragment is recreated. Between onStart
 * and onStop the fragment is registered on the default EventBus, so events refresh the account
 * section and the list only while it is started.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.backuprestore.BackupRestoreActivity;
import com.ralrizo.babydaybook.caregivers.CaregiversDialog;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.DebugStatusChangedEvent;
import com.ralrizo.babydaybook.events.FirebaseConnectionChangedStickyEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.events.SyncMissingStatusChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.ProAndFriendInvitesDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves three listener contracts: loader callbacks for the baby list, the adapter's
 * click listener and the account section's listener.
 */
public class SidemenuFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<ArrayList<SidemenuBaby> >,
        SidemenuAdapter.Listener,
        SidemenuUserAccount.SidemenuUserAccountListener {

    /**
     * Static *
     */
    public static SidemenuFragment newInstance() {
        // No arguments bundle is set; every view, adapter and loader is created later in the
        // lifecycle methods.
        return new SidemenuFragment();
    }

    /**
     * Interface *
     */
    public interface SidemenuFragmentCallbacks {
        /**
         * The host activity must implement these; onAttach casts the context to this type and
         * throws if it does not.
         */
        void onSidemenuBabyClicked(Baby baby);
        void onCreateNewBabyClicked();
        void onSidemenuSettingsClicked();
        /**
         * Only the uid string is passed here, unlike onSidemenuBabyClicked, which passes the whole
         * Baby.
         */
        void onEditBabyClicked(String babyUid);
    }

    /**
     * Members *
     */
    private SidemenuFragmentCallbacks callbacks;
    /**
     * Kept from onCreateView so onActivityCreated can look up the list and hand the same view to
     * the account section.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Public and only assigned in onActivityCreated; the event handlers use it and rely on
     * registration in onStart coming after that.
     */
    public SidemenuUserAccount sidemenuUserAccount;
    private SidemenuAdapter adapter;

    /**
     * Lifecycle *
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sidemenu, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_sidemenu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells the RecyclerView that item changes do not alter its own size, so adapter updates
        // need not trigger a full re-layout.
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so the list does not pass its scroll events to a
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        adapter = new SidemenuAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        // Created after the adapter; the account section gets the activity, the root view and this
        // fragment as its listener.
        sidemenuUserAccount = new SidemenuUserAccount(getActivity(), rootView, this);

        // Id 1 must match the cases in onCreateLoader, onLoadFinished and onLoaderReset. After
        // recreation the loader manager reuses the existing loader with this id and delivers its
        // result again.
        getLoaderManager().initLoader(1, null, this);

        if(savedInstanceState != null)
            restoreDialogListeners(); //restore only if fragment is restored
    }

    /**
     * Restored dialog fragments come back without their listeners, so each is found by the same
     * tag used when it was shown and gets its listener again. A tag mismatch would leave a dialog
     * whose confirm button does nothing.
     */
    private void restoreDialogListeners() {
        ConfirmDialog signOutDialog =
                (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_USER_SIGN_OUT");
        if(signOutDialog != null)
            setSignOutListener(signOutDialog);

        ConfirmDialog declineInviteDialog =
                (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_DECLINE_INVITE");
        if(declineInviteDialog != null)
            setDeclineInviteListener(declineInviteDialog);

        ConfirmDialog removeFromCaregiversDialog =
                (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_REMOVE_FROM_CARE");
        if(removeFromCaregiversDialog != null)
            setRemoveFromCaregiversListener(removeFromCaregiversDialog);

        ConfirmDialog deleteBabyDialog =
                (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BABY_DELETE");
        if(deleteBabyDialog != null)
            setDeleteBabyListener(deleteBabyDialog);

        ConfirmDialog googlePlayServicesUpdateDialog =
                (ConfirmDialog) getChildFragmentManager().findFragmentByTag("DIALOG_PLAY_SERVICES_UPDATE");
        if(googlePlayServicesUpdateDialog != null)
            Static.setGooglePlayServicesUpdateListener(googlePlayServicesUpdateDialog, -1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, so the later callbacks.* calls can assume an implementation
        // while the fragment is attached.
        if ( !(context instanceof SidemenuFragmentCallbacks) ) {
            throw new RuntimeException(context.toString() + " must implement callbacks");
        }
        callbacks = (SidemenuFragmentCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no reference to the activity after detach; the forwarding
        // methods that use callbacks expect to run only while attached.
        callbacks = null;
    }

    /**
     * Dialogs *
     */

    private void showCaregiversDialog(String babyUid) {
        // Showing a dialog after the activity saved its state would commit a fragment transaction
        // that can no longer be saved, so the request is dropped.
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        Fragment caregiversDialog = getChildFragmentManager().findFragmentByTag("CaregiversDialog");

        // The tag lookup keeps repeated taps from stacking a second caregivers dialog.
        if(caregiversDialog == null)
            CaregiversDialog.newInstance(babyUid).show(getChildFragmentManager(), "CaregiversDialog");
    }

    /**
     * Loader *
     */

    @Override
    public Loader<ArrayList<SidemenuBaby> > onCreateLoader(int loaderId, @Nullable Bundle bundle) {
        AppLog.d("loaderId: " + loaderId);
        // Only id 1 is known; any other id falls through to return null.
        switch(loaderId) {
            case 1:
                return new SidemenuLoader(getContext());
            default: break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SidemenuBaby> > loader, ArrayList<SidemenuBaby>sidemenuBabies) {
        int loaderId = loader.getId();
        AppLog.d("loader.getId(): " + loaderId);
        switch(loaderId) {
            case 1:
                // The loader's list replaces the adapter's babies each time the loader delivers,
                // including after it reloads.
                adapter.updateBabies(sidemenuBabies);
                break;
            default: break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<SidemenuBaby> > loader) {
        int loaderId = loader.getId();
        switch(loaderId) {
            case 1:
                // Null is passed on reset so the adapter drops its reference to the loader's data,
                // which must no longer be used.
                adapter.updateBabies(null);
                break;
            default: break;
        }
    }

    /**
     * Logic *
     */

    private void showSignOutConfirmDialog() {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        // Same tag check as the other dialogs: at most one sign-out confirm exists at a time.
        if(getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_USER_SIGN_OUT") == null) {
            ConfirmDialog signOutDialog = new ConfirmDialog();
            signOutDialog.setTitle(getString(R.string.sign_out));
            signOutDialog.setMessage(getString(R.string.sign_out_confirm));
            signOutDialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_USER_SIGN_OUT");

            // The listener is attached right after show; after recreation restoreDialogListeners
            // attaches it again by the same tag.
            setSignOutListener(signOutDialog);
        }
    }

    private void setSignOutListener(ConfirmDialog signOutDialog) {
        signOutDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // The user manager signs out before Firebase is unauthenticated; both changes
                // reach this fragment again through the auth and sign-in status events.
                UserMgr.getInstance().signOut();
                FirebaseAuthMgr.getInstance().unauthenticateFirebase();
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void showDeclineInviteDialog(String inviteBabyUid) {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        if(getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_DECLINE_INVITE") == null) {
            // Getting baby here so its name can be shown in the dialog message
            Baby invitedToBaby = MyApp.getInstance().uiDataCtrl.getBabyFromBabiesCacheMap(inviteBabyUid);
            // The message needs the baby's name, so no dialog is shown when the uid is not in the
            // babies cache.
            if(invitedToBaby == null)
                return;

            ConfirmDialog declineInviteDialog = new ConfirmDialog();
            // The uid is stored on the dialog rather than captured in a closure, so a listener
            // reattached after recreation can still read it back.
            declineInviteDialog.setCustomString(inviteBabyUid);
            declineInviteDialog.setIcon(R.drawable.ic_cancel_white);
            declineInviteDialog.setTitle(getString(R.string.decline));
            declineInviteDialog.setMessage(Static.getFormattedString(
                    getString(R.string.decline_received_invite_confirm), invitedToBaby.getName()));
            declineInviteDialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_DECLINE_INVITE");

            setDeclineInviteListener(declineInviteDialog);
        }
    }

    private void setDeclineInviteListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // Connectivity is checked at confirm time; when offline only a toast appears and
                // the invite is not declined.
                if( !NetworkStateMgr.getInstance().isConnectedToInternet() ) {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                    return;
                }

                String inviteBabyUid = dialog.getCustomString();
                MyApp.getInstance().uiDataCtrl.declinePendingInvite(inviteBabyUid);
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void showRemoveFromCaregiversDialog(Baby babyToRemoveFrom) {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        if(getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_REMOVE_FROM_CARE") == null) {
            ConfirmDialog removeFromCaregiverDialog = new ConfirmDialog();
            // Like the decline dialog, the baby's uid travels in the dialog's custom string so the
            // restored listener can find it.
            removeFromCaregiverDialog.setCustomString(babyToRemoveFrom.getUid());
            removeFromCaregiverDialog.setIcon(R.drawable.ic_unfriend_male_white);
            removeFromCaregiverDialog.setTitle(getString(R.string.remove));
            removeFromCaregiverDialog.setMessage(
                Static.getFormattedString(
                        getString(R.string.remove_from_caregivers_and_delete_confirm),
                        babyToRemoveFrom.getName()));
            removeFromCaregiverDialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_REMOVE_FROM_CARE");

            setRemoveFromCaregiversListener(removeFromCaregiverDialog);
        }
    }

    private void setRemoveFromCaregiversListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                String babyUidToRemoveFrom = dialog.getCustomString();
                MyApp.getInstance().uiDataCtrl.removeSelfFromCaregiversOfBaby(babyUidToRemoveFrom);
            }
        });
    }

    /**
     * Public, unlike the other show methods; babyName may be null and is passed as is into the
     * formatted message, but a null uid stops here because the listener needs it.
     */
    public void showBabyDeleteConfirmDialog(@Nullable String babyName, @Nullable String babyUid) {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        AppLog.d("babyName: " + babyName + ", babyUid: " + babyUid);
        if(babyUid == null)
            return;

        if(getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BABY_DELETE") == null) {
            ConfirmDialog deleteBabyDialog = new ConfirmDialog();
            deleteBabyDialog.setCustomString(babyUid);
            deleteBabyDialog.setIcon(R.drawable.ic_delete_white);
            deleteBabyDialog.setTitle(getString(R.string.delete));
            deleteBabyDialog.setMessage(
                    Static.getFormattedString(getString(R.string.delete_baby_confirm), babyName));
            deleteBabyDialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_BABY_DELETE");

            setDeleteBabyListener(deleteBabyDialog);
        }
    }

    private void setDeleteBabyListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // The confirm can arrive when the fragment is no longer added to its activity; in
                // that case the delete is skipped.
                if( !isAdded() )
                    return;

                String babyUidToRemoveFrom = dialog.getCustomString();
                // The uid comes from the dialog, not from the Baby that opened it, so this also
                // works for a dialog restored after recreation.
                MyApp.getInstance().uiDataCtrl.deleteBabyAndItsData(babyUidToRemoveFrom, false);
            }
        });
    }

    /**
     * Lifecycle *
     */

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means a sticky FirebaseConnectionChangedStickyEvent posted earlier is
        // delivered at once, so the account section shows the current connection state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered in onStop, the mirror of onStart, so no handler touches views while the
        // fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Result Methods *
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 6 is treated as a Google sign-in result; every other code goes to the
        // Facebook callback manager when Facebook sign-in is supported and its user object exists.
        if (requestCode == 6) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            AppLog.d("result: " + result);
            if (result != null && result.isSuccess()) {
                // The account is stored first; if the user manager still does not count the user
                // as signed in, onUserSignInSuccess is not called.
                UserMgr.getInstance().googleUser.setGoogleSignInAccount(result.getSignInAccount());
                if(!UserMgr.getInstance().isSignedIn())
                    return;
                MyApp.getInstance().uiDataCtrl.onUserSignInSuccess();
            }
        } else if(UserMgr.getInstance().isFacebookSignInSupported() && UserMgr.getInstance().facebookUser != null)
            UserMgr.getInstance().facebookUser.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SidemenuBabyViewHolder Methods *
     */

    @Override
    public void onBabyClicked(Baby baby) {
        // Adapter clicks are forwarded unchanged to the host activity.
        callbacks.onSidemenuBabyClicked(baby);
    }

    @Override
    public void onCreateNewBabyClicked() {
        callbacks.onCreateNewBabyClicked();
    }

    /**
     * SidemenuUserAccount Methods *
     */

    @Override
    public void onUpgradeToProClicked() {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        // Uses the fragment's own manager, not the child manager, so this dialog belongs to the
        // activity; "sidemenu" is passed as the source.
        ProAndFriendInvitesDialog.showProAndInvitesDialog(getFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB, "sidemenu");
    }

    @Override
    public void onBackupRestoreClicked() {
        // Opened directly from here rather than through the host callbacks.
        startActivity( new Intent(getContext(), BackupRestoreActivity.class) );
    }

    @Override
    public void onSettingsClicked() {
        callbacks.onSidemenuSettingsClicked();
    }

    @Override
    public void onInviteFriendsClicked() {
        if( Static.isActivityStateAlreadySaved(getActivity()) )
            return;

        // The same dialog is opened on the invites tab with no source tag.
        ProAndFriendInvitesDialog.showProAndInvitesDialog(getFragmentManager(), ProAndFriendInvitesDialog.INVITES_TAB, null);
    }

    @Override
    public void onDayNightModeClicked() {
        // Toggle night mode and recreate the activity
        boolean nightModeEnabled = !PrefsMgr.getInstance().isPrefNightModeEnabled();
        PrefsMgr.getInstance().prefs.edit().putBoolean("night_mode_enabled", nightModeEnabled).apply();
        // getActivity can be null once detached; recreate rebuilds the activity so the new mode is
        // applied.
        if(getActivity() != null)
            getActivity().recreate();
    }

    /**
     * SidemenuBabyViewHolder Methods *
     */

    @Override
    public void onRemoveFromCaregiversClicked(Baby baby) {
        showRemoveFromCaregiversDialog(baby);
    }

    @Override
    public void onDeleteBabyClicked(Baby baby) {
        // The Baby is split into name and uid to reuse the public delete flow.
        showBabyDeleteConfirmDialog(baby.getName(), baby.getUid());
    }

    @Override
    public void onCaregiversClicked(String babyUid) {
        showCaregiversDialog(babyUid);
    }

    @Override
    public void onAcceptInviteClicked(String babyUid) {
        // Unlike declining, accepting has no confirm dialog, so the connectivity check runs
        // straight on the click.
        if( !NetworkStateMgr.getInstance().isConnectedToInternet() ) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        MyApp.getInstance().uiDataCtrl.acceptPendingInvite(babyUid);
    }

    @Override
    public void onDeclineInviteClicked(String babyUid) {
        showDeclineInviteDialog(babyUid);
    }

    @Override
    public void onEditFabClicked(String babyUid) {
        callbacks.onEditBabyClicked(babyUid);
    }

    /**
     * Events *
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserStatusChangedEvent(SignedInUserStatusChangedEvent signedInUserStatusChangedEvent) {
        // Set disconnected as soon as the user is signed out
        if( !UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated() )
            sidemenuUserAccount.setFirebaseConnected(false);
        // Runs after the optional disconnect, so the account section is redrawn for both sign-in
        // and sign-out.
        sidemenuUserAccount.updateSignedInUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent firebaseUserAuthStatusChangedEvent) {
        // Set disconnected as soon as the user is unauthenticated
        if( !UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated() )
            sidemenuUserAccount.setFirebaseConnected(false);
        // Same two steps as the signed-in handler: both user and Firebase auth changes can mean
        // the user is now fully signed out.
        sidemenuUserAccount.updateSignedInUser();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFirebaseConnectionChangedStickyEvent(FirebaseConnectionChangedStickyEvent firebaseConnectionChangedEvent) {
        AppLog.d("event.connected: " + firebaseConnectionChangedEvent.connected);
        // The event's connected flag is passed straight to the account section's indicator.
        sidemenuUserAccount.setFirebaseConnected(firebaseConnectionChangedEvent.connected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncMissingStatusChangedEvent(SyncMissingStatusChangedEvent syncMissingStatusChangedEvent) {
        // Only the account section's sync indicator is refreshed; the baby list is untouched.
        sidemenuUserAccount.updateSyncMissingStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent proStatusChangedEvent) {
        // Pro status affects both the account section and the list's last row, so both are
        // refreshed.
        sidemenuUserAccount.updateProStatus();
        adapter.notifyItemChanged(adapter.getItemCount() - 1); // refresh the last item
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugStatusChangedEvent(DebugStatusChangedEvent debugStatusChangedEvent) {
        // Only the last row of the list depends on debug status, so only that row is redrawn.
        adapter.notifyItemChanged(adapter.getItemCount() - 1); // refresh the last item
    }

    /**
     * SidemenuSignIn Methods *
     */

    @Override
    public void onSignOutClicked() {
        // Sign-out always goes through the confirm dialog; nothing is signed out until its
        // positive button is pressed.
        showSignOutConfirmDialog();
    }

    @Override
    public void onSignInWithGoogleButtonClicked() {
        AppLog.d("");

        // Sign-in needs the network, so when offline only a toast appears.
        if( !NetworkStateMgr.getInstance().isConnectedToInternet() ) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        // Passes this fragment to the sign-in call, so the result comes back through
        // onActivityResult.
        if(UserMgr.getInstance().isGoogleSignInSupported())
            UserMgr.getInstance().googleUser.signIn(SidemenuFragment.this);
        else {
            AppLog.d("googlePlayServices needs updating. Trying to update");
            // When Google sign-in is not supported, the status code from GoogleApiAvailability
            // decides the next step: an update dialog if the user can resolve the problem,
            // otherwise a long toast.
            int playServicesIssue = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesIssue)) {
                Static.showGooglePlayServicesUpdateDialog(playServicesIssue, getContext(), getChildFragmentManager());
            } else {
                Static.showToast("Unable to find Google Play Services", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onSignInWithFacebookButtonClicked() {
        if( !NetworkStateMgr.getInstance().isConnectedToInternet() ) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        // Nothing happens when the Facebook user object does not exist; the result, if any,
        // arrives in onActivityResult.
        if(UserMgr.getInstance().facebookUser != null)
            UserMgr.getInstance().facebookUser.signIn(SidemenuFragment.this);
    }

    /**
     * Other Events *
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserPendingInvitesCacheChangedEvent(SignedInUserPendingInvitesCacheChangedEvent signedInUserPendingInvitesCacheChangedEvent) {
        AppLog.d("");
        // Scroll to top whenever the pending invites change
        recyclerView.smoothScrollToPosition(0);
    }
}
