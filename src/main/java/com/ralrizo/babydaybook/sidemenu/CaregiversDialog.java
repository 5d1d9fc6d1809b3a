/*
 * Dialog fragment that lists the creator, the pending invites and the accepted caregivers of the
 * baby whose uid comes from its arguments. When the signed-in user is the creator, it also offers
 * an invite field. onCreateDialog builds the views once. onResume and every cache-changed event
 * run updateUi, which checks access and rebuilds the adapter. Row buttons reach this class as
 * EventBus events and open child ConfirmDialogs, whose positive listeners call mUiDataCtrl. When
 * the fragment is recreated, those listeners are attached again to the restored confirm dialogs,
 * found by tag.
 */
package com.ralrizo.babydaybook.sidemenu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.events.BabyAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.RemoveCaregiverClickedEvent;
import com.ralrizo.babydaybook.events.RemoveInviteClickedEvent;
import com.ralrizo.babydaybook.events.SetAsPrimaryCaregiverClickedEvent;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserCreatedBabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.models.User;
import com.ralrizo.babydaybook.profile.UserMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaregiversDialog extends BaseDialogFragment {
    private AlertDialog alertDialog;
    private QustomDialogBuilder dialogBuilder;
    private View customView;
    private TextView noCaregiversText;
    private ViewGroup caregiversListContainer;
    private TextView caregiversListHeader;
    private CaregiversAdapter caregiversAdapter;
    private ImageButton sendInviteButton;
    private EditText caregiverEmailInput;
    private ImageView creatorPhoto;
    private TextView creatorDisplayName, creatorInfo;
    private View creatorContainer;
    private View addNewCaregiverView;

    /**
     * The uid travels in the arguments bundle so that it is still there when the system recreates
     * the fragment.
     */
    public static CaregiversDialog newInstance(String babyUid) {
        Bundle args = new Bundle();
        args.putString("BABY_UID_ARG_KEY", babyUid);
        CaregiversDialog fragment = new CaregiversDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public CaregiversDialog() {
        super(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new QustomDialogBuilder(getActivity());

        // With no active baby, an empty dialog is created and dismissed straight away, because
        // this method must still return a non-null Dialog.
        if (!ActiveBabyMgr.getInstance().isActiveBabySet()) {
            alertDialog = dialogBuilder.create();
            Static.hideSoftKeyboard(caregiverEmailInput);
            alertDialog.dismiss();
            return alertDialog;
        }

        dialogBuilder.setIcon(R.drawable.ic_caregivers_group_white_24dp);
        dialogBuilder.setTitle(getString(R.string.caregivers));
        dialogBuilder.setSubtitle(BabyStatic.getBabyByUid(babyUid).getName());
        dialogBuilder.setHeaderBackgroundColor(BabyStatic.getActiveBabyUiColor());
        dialogBuilder.setCustomView(R.layout.caregivers_dialog);

        customView = dialogBuilder.getCustomView();
        creatorContainer = customView.findViewById(R.id.display_creator);
        creatorPhoto = customView.findViewById(R.id.caregiver_photo);
        creatorDisplayName = customView.findViewById(R.id.caregiver_display_name);
        creatorInfo = customView.findViewById(R.id.caregiver_info);

        addNewCaregiverView = customView.findViewById(R.id.add_new_caregiver);
        caregiverEmailInput = customView.findViewById(R.id.caregiver_email);
        sendInviteButton = customView.findViewById(R.id.send_invite);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCaregiverInvite();
            }
        });

        noCaregiversText = customView.findViewById(R.id.no_caregivers_found);
        caregiversListContainer = customView.findViewById(R.id.caregivers_list_container);
        caregiversListHeader = customView.findViewById(R.id.caregivers_list_header);

        ListView caregiversListView = customView.findViewById(R.id.caregivers_listview);
        // The adapter keeps this dialog so that each row can read babyUid for its creator checks.
        caregiversAdapter = new CaregiversAdapter(getActivity(), this, R.layout.caregivers_list_item);
        caregiversListView.setAdapter(caregiversAdapter);

        // A null listener here; onStart swaps in the real handler once the button exists.
        dialogBuilder.setNegativeButton(R.string.close, null);
        alertDialog = dialogBuilder.create();

        // A non-null state means a recreation. Any confirm dialog that was open comes back without
        // a listener tied to this new instance, so it must be bound again.
        if (savedInstanceState != null) {
            restoreConfirmDialogs();
        }

        return alertDialog;
    }

    /**
     * The three tags must match the DIALOG_TAG values used in the show methods below, or a
     * restored confirm dialog would stay unbound and its positive button would do nothing.
     */
    private void restoreConfirmDialogs() {
        ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().
                findFragmentByTag("DIALOG_SET_AS_PRIMARY_CAREGIVER");
        if (confirmDialog != null) {
            bindSetAsPrimaryListener(confirmDialog);
        }

        confirmDialog = (ConfirmDialog) getChildFragmentManager().
                findFragmentByTag("DIALOG_CONFIRM_REMOVE_SENT_INVITE");
        if (confirmDialog != null) {
            bindRemoveSentInviteListener(confirmDialog);
        }

        confirmDialog = (ConfirmDialog) getChildFragmentManager().
                findFragmentByTag("DIALOG_CONFIRM_REMOVE_CAREGIVER");
        if (confirmDialog != null) {
            bindRemoveCaregiverListener(confirmDialog);
        }
    }

    private void sendCaregiverInvite() {
        if (!ActiveBabyMgr.getInstance().isActiveBabySet()) {
            return;
        }

        // The invite needs the network, so the user is told and the typed email is kept.
        if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        // The email is lowercased before checking and sending. A true result clears the field and
        // hides the keyboard, while false leaves the text for the user to correct.
        String caregiverEmail = caregiverEmailInput.getText().toString().toLowerCase();
        boolean result = mUiDataCtrl.checkEmailAndSendInviteToCaregiver(getContext(), babyUid, caregiverEmail);
        if (result) {
            caregiverEmailInput.setText("");
            Static.hideSoftKeyboard(caregiverEmailInput);
        }
    }

    private void showSetAsPrimaryDialog(String displayName, String uid) {
        FragmentActivity activity = getActivity();
        // Skipped after the activity has saved its state, because showing a fragment then would
        // commit a transaction and throw IllegalStateException.
        if (Static.isActivityStateAlreadySaved(activity)) {
            return;
        }

        String DIALOG_TAG = "DIALOG_SET_AS_PRIMARY_CAREGIVER";
        // A dialog already shown under this tag blocks a second one, for example after a quick
        // double tap on the row button.
        if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog();
        // The target uid travels with the confirm dialog as its custom string, and the positive
        // listener reads it back from there instead of capturing it.
        confirmDialog.setCustomString(uid);
        confirmDialog.setIcon(R.drawable.ic_change_user_white_24dp);
        confirmDialog.setTitle(getString(R.string.set_as_primary_caregiver));
        String message = String.format(getString(R.string.set_as_primary_caregiver_confirm), displayName);
        confirmDialog.setMessage(message);
        confirmDialog.show(getChildFragmentManager(), DIALOG_TAG);

        bindSetAsPrimaryListener(confirmDialog);
    }

    /**
     * The offline check returns before dismissing, so this dialog stays open. Once online, the
     * whole caregivers dialog is dismissed after the request, even if no active baby was set.
     */
    private void bindSetAsPrimaryListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                    return;
                }

                if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
                    mUiDataCtrl.setUserAsPrimaryCaregiverInFirebase(babyUid, confirmDialog.getCustomString());
                }

                alertDialog.dismiss();
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void showRemoveSentInviteDialog(String userEmail) {
        FragmentActivity activity = getActivity();
        if (Static.isActivityStateAlreadySaved(activity)) {
            return;
        }

        String DIALOG_TAG = "DIALOG_CONFIRM_REMOVE_SENT_INVITE";
        if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setCustomString(userEmail);
        confirmDialog.setIcon(R.drawable.ic_discard_white_24dp);
        confirmDialog.setTitle(getString(R.string.delete));
        String message = String.format(getString(R.string.delete_sent_invite_confirm), userEmail);
        confirmDialog.setMessage(message);
        confirmDialog.show(getChildFragmentManager(), DIALOG_TAG);

        bindRemoveSentInviteListener(confirmDialog);
    }

    private void bindRemoveSentInviteListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // Does nothing once this fragment has been detached. Unlike set-as-primary, the
                // caregivers dialog stays open afterwards.
                if (CaregiversDialog.this.isAdded()) {
                    if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                        Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                        return;
                    }

                    mUiDataCtrl.removeSentInvite(babyUid, confirmDialog.getCustomString());
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void showRemoveCaregiverDialog(String displayName, String uid) {
        FragmentActivity activity = getActivity();
        if (Static.isActivityStateAlreadySaved(activity)) {
            return;
        }

        String DIALOG_TAG = "DIALOG_CONFIRM_REMOVE_CAREGIVER";
        if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setCustomString(uid);
        confirmDialog.setIcon(R.drawable.ic_unfriend_male_white_24dp);
        confirmDialog.setTitle(getString(R.string.remove));
        String message = String.format(getString(R.string.stop_sharing_baby_data_confirm), displayName);
        confirmDialog.setMessage(message);
        confirmDialog.show(getChildFragmentManager(), DIALOG_TAG);

        bindRemoveCaregiverListener(confirmDialog);
    }

    private void bindRemoveCaregiverListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // Needs an active baby before anything else; the network check then runs only in
                // that case.
                if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
                    if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                        Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                        return;
                    }

                    // The custom string holds the caregiver uid set in showRemoveCaregiverDialog.
                    mUiDataCtrl.removeUserFromCaregiversList(babyUid, confirmDialog.getCustomString());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touches outside the dialog no longer close it; only the close button or back does.
        getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The button exists only once the dialog has been shown, which has happened by onStart.
        // Replacing its listener makes the close button hide the keyboard before it dismisses.
        Button cancelButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Static.hideSoftKeyboard(caregiverEmailInput);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UI is rebuilt on each resume so that changes made while the dialog was hidden are
        // shown.
        updateUi();
    }

    public void updateUi() {
        AppLog.d("isSignedIn(): " + UserMgr.getInstance().isSignedIn() + ", isAuthenticated(): "
                + FirebaseAuthMgr.getInstance().isAuthenticated());
        // Because && binds tighter than ||, the dialog closes either when the user is neither
        // signed in nor authenticated, or when they are neither creator nor caregiver of babyUid.
        // For example, a signed-in user who was just removed as caregiver falls into the second
        // case.
        if (!UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated() ||
                !UserStatic.isSignedInUserBabyCreatorOrCaregiver(babyUid)) {
            Static.hideSoftKeyboard(caregiverEmailInput);
            alertDialog.dismiss();
            return;
        }

        // The creator sees the invite field but no creator row; a caregiver sees the creator's
        // card and cannot invite.
        if (UserStatic.isSignedInUserBabyCreator(babyUid)) {
            creatorContainer.setVisibility(View.GONE);
            addNewCaregiverView.setVisibility(View.VISIBLE);
        } else {
            addNewCaregiverView.setVisibility(View.GONE);

            // The creator is looked up from the active baby's user uid rather than from babyUid.
            User creator = mUiDataCtrl.getUserFromUsersCacheMap(ActiveBabyMgr.getInstance().getActiveBaby().getUserUid());
            if (creator != null) {
                creatorContainer.setVisibility(View.VISIBLE);

                creatorDisplayName.setText(creator.getDisplayName());
                creatorInfo.setText(creator.getEmail());

                String displayPhotoUrl = creator.getProfilePhotoUrl();
                UserStatic.showUserPhotoIcon(getContext(), displayPhotoUrl, creatorPhoto);
            } else {
                // On a cache miss a listener is registered for that uid. When the users cache
                // later changes, onUsersCacheChangedEvent runs updateUi again and fills the
                // creator row.
                MyApp.getInstance().uiDataCtrl.addUserToUsersListenersMap(ActiveBabyMgr.getInstance().getActiveBaby().getUserUid());
            }
        }

        refreshCaregiversList();
        // The count covers pending invites plus the accepted caregivers found in the cache. For
        // example, two invites and one cached caregiver give the caregivers label followed by "
        // (3)".
        caregiversListHeader.setText(String.format("%s (%s)", getString(R.string.caregivers), caregiversAdapter.getCount()));

        if (caregiversAdapter.getCount() == 0) {
            noCaregiversText.setVisibility(View.VISIBLE);
            caregiversListContainer.setVisibility(View.GONE);
        } else {
            noCaregiversText.setVisibility(View.GONE);
            caregiversListContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshCaregiversList() {
        // The list is always rebuilt from scratch, so calling updateUi repeatedly never duplicates
        // rows.
        caregiversAdapter.clear();

        // 1. add "pending invites"
        Set<String> pendingInvitesSet = mUiDataCtrl.getBabyPendingInvitesSet(babyUid);
        for (String pendingInviteEmail : pendingInvitesSet) {
            // Pending invites become placeholder users with no uid, which is how the adapter tells
            // them apart. The display name ends with a Unicode ellipsis.
            User user = new User();
            user.setDisplayName(String.format("%s\u2026", getString(R.string.waiting_for_response)));
            user.setEmail(pendingInviteEmail);
            user.setEmailMD5(Static.md5(pendingInviteEmail));
            caregiversAdapter.add(user);
        }

        // 2. add "caregivers" i.e. accepted invites
        Set<String> acceptedInvitesSet = mUiDataCtrl.getBabyAcceptedInvitesSet(babyUid);
        for (String acceptedUid : acceptedInvitesSet) {
            User user = mUiDataCtrl.getUserFromUsersCacheMap(acceptedUid);
            // Accepted uids not yet in the users cache are skipped, so the list can be shorter
            // than the set until a later UsersCacheChangedEvent rebuilds it.
            if (user != null) {
                caregiversAdapter.add(user);
            }
        }
    }

    /**
     * These three click events are posted by CaregiversAdapter rows and are handled on the main
     * thread because they show dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAsPrimaryCaregiverClickedEvent(SetAsPrimaryCaregiverClickedEvent event) {
        showSetAsPrimaryDialog(event.user.getDisplayName(), event.user.getUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCaregiverClickedEvent(RemoveCaregiverClickedEvent event) {
        showRemoveCaregiverDialog(event.user.getDisplayName(), event.user.getUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveInviteClickedEvent(RemoveInviteClickedEvent event) {
        showRemoveSentInviteDialog(event.userEmail);
    }

    /**
     * Any change to the users, invites or babies caches rebuilds the whole dialog through
     * updateUi, which may also close it if access has been lost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyPendingInvitesCacheChangedEvent(BabyPendingInvitesCacheChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAcceptedInvitesCacheChangedEvent(BabyAcceptedInvitesCacheChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserCreatedBabiesCacheChangedEvent(SignedInUserCreatedBabiesCacheChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserAcceptedInvitesCacheChangedEvent(SignedInUserAcceptedInvitesCacheChangedEvent event) {
        updateUi();
    }
}
