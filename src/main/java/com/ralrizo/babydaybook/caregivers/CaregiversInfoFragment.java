/*
 * Shows who cares for one baby, identified by a uid passed in through the fragment arguments, and
 * lets the baby's creator invite more caregivers by email. onActivityCreated binds the views and
 * the adapter, and onStart registers on the EventBus and calls updateView; each cache-change event
 * then rebuilds the screen the same way. updateView picks between the creator's invite form and a
 * panel naming the creator, then lists pending invites before accepted caregivers. Row actions
 * from the adapter open tagged ConfirmDialogs in the child fragment manager, and a confirmed click
 * calls uiDataCtrl after an internet check; listeners are set again after recreation.
 */
package com.ralrizo.babydaybook.caregivers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.events.BabyAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserCreatedBabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.intro.IntroActivity;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing the adapter listener lets the Set-as-primary, Remove and Remove-invite row actions
 * come back here, where each opens its confirmation dialog.
 */
public class CaregiversInfoFragment extends Fragment implements
        CaregiversAdapter.CaregiversAdapterListener {

    @SuppressWarnings("unused")
    private View rootView;
    private ViewGroup addNewCaregiverContainer;
    private EditText caregiverEmail;
    private View sendInviteButton;
    private TextView noCaregiversText;
    private ViewGroup caregiversListContainer;
    private TextView caregiversListHeader;
    @SuppressWarnings("unused")
    private RecyclerView caregiversRecycler;
    private CaregiversAdapter caregiversAdapter;
    /**
     * These four views form the panel naming the baby's creator, shown only to users who did not
     * create the baby.
     */
    private View displayCreatorView;
    private ImageView caregiverPhoto;
    private TextView caregiverDisplayName;
    private TextView caregiverInfo;

    /**
     * Null until onActivityCreated reads it from the arguments; sendInvite and two of the dialog
     * listeners check for null before using it.
     */
    private String babyUid;
    /**
     * Taken from the application singleton when the fragment object is constructed, not when its
     * view is created.
     */
    private UiDataCtrl uiDataCtrl = MyApp.getInstance().uiDataCtrl;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the baby
     * uid travels in the arguments Bundle instead.
     */
    public CaregiversInfoFragment() {
    }

    public static CaregiversInfoFragment newInstance(String babyUid) {
        Bundle args = new Bundle();
        // This key must match the one read in onActivityCreated, or babyUid stays null and invites
        // silently do nothing.
        args.putString("ARG_BABY_UID", babyUid);
        CaregiversInfoFragment fragment = new CaregiversInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_caregivers_info, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the fragment was built with newInstance; without arguments getArguments()
        // returns null and this line throws.
        babyUid = getArguments().getString("ARG_BABY_UID");

        //creator of baby ------
        displayCreatorView = rootView.findViewById(R.id.display_creator);
        caregiverPhoto = rootView.findViewById(R.id.caregiver_photo);
        caregiverDisplayName = rootView.findViewById(R.id.caregiver_display_name);
        caregiverInfo = rootView.findViewById(R.id.caregiver_info);
        //-----

        addNewCaregiverContainer = rootView.findViewById(R.id.add_new_caregiver);

        caregiverEmail = rootView.findViewById(R.id.caregiver_email);

        sendInviteButton = rootView.findViewById(R.id.send_invite);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });

        noCaregiversText = rootView.findViewById(R.id.no_caregivers_found);

        caregiversListContainer = rootView.findViewById(R.id.caregivers_list_container);
        caregiversListHeader = rootView.findViewById(R.id.caregivers_list_header);
        caregiversRecycler = rootView.findViewById(R.id.caregivers_recycler);
        caregiversRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same baby uid, and its layout is given explicitly.
        caregiversAdapter = new CaregiversAdapter(getActivity(), babyUid,
                R.layout.list_item_caregivers);
        caregiversAdapter.setListener(this);
        caregiversRecycler.setAdapter(caregiversAdapter);

        // A non-null state means the fragment is being recreated; dialogs come back from the child
        // fragment manager as new instances, so their click listeners are set again.
        if (savedInstanceState != null) {
            //reattach dialog listeners
            reattachDialogListeners();
        }
    }

    /**
     * Each tag here must match the tag used by the matching show method, otherwise a restored
     * dialog keeps no listener and its positive button does nothing here.
     */
    private void reattachDialogListeners() {
        ConfirmDialog dialog;
        FragmentManager fm = getChildFragmentManager();

        dialog = (ConfirmDialog) fm.findFragmentByTag("DIALOG_SET_AS_PRIMARY_CAREGIVER");
        if (dialog != null) {
            setPrimaryCaregiverListener(dialog);
        }

        dialog = (ConfirmDialog) fm.findFragmentByTag(("DIALOG_CONFIRM_REMOVE_SENT_INVITE"));
        if (dialog != null) {
            setRemoveSentInviteListener(dialog);
        }

        dialog = (ConfirmDialog) fm.findFragmentByTag("DIALOG_CONFIRM_REMOVE_CAREGIVER");
        if (dialog != null) {
            setRemoveCaregiverListener(dialog);
        }
    }


    /**
     * Lets the host reach the email field directly, for example to focus it or read its text.
     */
    public EditText getCaregiverEmailEditText() {
        return caregiverEmail;
    }

    @SuppressWarnings("unused")
    public void setParamsForCaregiversSlide() {
        // Must run after onActivityCreated, since both views are bound there; afterwards
        // updateView still toggles the removed text's visibility, but it is no longer in this
        // container.
        addNewCaregiverContainer.removeView(noCaregiversText);
    }


    ///////////// Events /////////////////////////////////////////////////////////////////////////
    private void sendInvite() {
        AppLog.d("babyUid: " + babyUid);
        // Without a baby uid there is nothing to invite to, so the click is ignored with only a
        // log line.
        if (babyUid == null) {
            return;
        }

        if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
            Static.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        String email = caregiverEmail.getText().toString().toLowerCase();
        boolean isSent = uiDataCtrl.checkEmailAndSendInviteToCaregiver(getContext(), babyUid,
                email);

        // Only a sent invite clears the field and hides the keyboard, so a rejected address stays
        // visible for correction.
        if (isSent) {
            // The analytics event is logged only when this fragment is hosted by IntroActivity.
            if (getActivity() instanceof IntroActivity) {
                AnalyticsMgr.getInstance().logCaregiversInvitedFromIntroEvent();
            }

            caregiverEmail.setText("");
            Static.hideSoftKeyboard(caregiverEmail);
        }
    }


    ///////////// Lifecycle & Event Bus //////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop; the immediate updateView catches
        // cache changes posted while the fragment was stopped.
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Hiding the keyboard on stop keeps it from staying open over the next screen.
        Static.hideSoftKeyboard(caregiverEmail);
    }


    ///////////// Methods ////////////////////////////////////////////////////////////////////////
    private void showSetAsPrimaryCaregiverDialog(String displayName, String uid) {
        // Showing a dialog on a missing or finishing activity would fail, so the request is
        // dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        // The tag lookup stops a second tap from stacking a duplicate dialog.
        if (fm.findFragmentByTag("DIALOG_SET_AS_PRIMARY_CAREGIVER") == null) {
            ConfirmDialog dialog = new ConfirmDialog();
            // The target uid is kept on the dialog, and the listener reads it back from there, so
            // the same listener code works for a new dialog and for one found again by tag.
            dialog.setCustomString(uid);
            dialog.setIcon(R.drawable.ic_change_user_white);
            dialog.setTitle(getString(R.string.set_as_primary_caregiver));
            dialog.setMessage(Static.getFormattedString(
                    getString(R.string.set_as_primary_caregiver_confirm), displayName));
            dialog.show(getChildFragmentManager(), "DIALOG_SET_AS_PRIMARY_CAREGIVER");

            // The listener is attached right after show; a dialog recreated later gets it from
            // reattachDialogListeners instead.
            setPrimaryCaregiverListener(dialog);
        }
    }

    private void setPrimaryCaregiverListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // Connectivity is checked at the moment of confirmation, not when the dialog
                // opened.
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection),
                                     Toast.LENGTH_SHORT);
                    return;
                }
                if (babyUid != null) {
                    uiDataCtrl.setUserAsPrimaryCaregiverInFirebase(babyUid,
                                                                   dialog.getCustomString());
                }
            }
        });
    }


    /**
     * Same flow as the primary-caregiver dialog, but the dialog carries the invited email rather
     * than a user uid.
     */
    @SuppressLint("StringFormatInvalid")
    private void showRemoveSentInviteDialog(String email) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("DIALOG_CONFIRM_REMOVE_SENT_INVITE") == null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setCustomString(email);
            dialog.setIcon(R.drawable.ic_cancel_white);
            dialog.setTitle(getString(R.string.delete));
            dialog.setMessage(
                    Static.getFormattedString(getString(R.string.delete_sent_invite_confirm),
                            email));
            dialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_REMOVE_SENT_INVITE");

            setRemoveSentInviteListener(dialog);
        }
    }

    private void setRemoveSentInviteListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // getString below needs the fragment to be attached, so the click is dropped once
                // the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection),
                                     Toast.LENGTH_SHORT);
                    return;
                }

                // The email stored on the dialog identifies which pending invite of this baby is
                // removed.
                uiDataCtrl.removeSentInvite(babyUid, dialog.getCustomString());
            }
        });
    }


    /**
     * The dialog carries the uid of the caregiver whose access to this baby's data is removed.
     */
    @SuppressLint("StringFormatInvalid")
    private void showRemoveCaregiverDialog(String displayName, String uid) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag("DIALOG_CONFIRM_REMOVE_CAREGIVER") == null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setCustomString(uid);
            dialog.setIcon(R.drawable.ic_unfriend_male_white);
            dialog.setTitle(getString(R.string.remove));
            dialog.setMessage(Static.getFormattedString(
                    getString(R.string.stop_sharing_baby_data_confirm), displayName));
            dialog.show(getChildFragmentManager(), "DIALOG_CONFIRM_REMOVE_CAREGIVER");

            setRemoveCaregiverListener(dialog);
        }
    }

    private void setRemoveCaregiverListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (!NetworkStateMgr.getInstance().isConnectedToInternet()) {
                    Static.showToast(getString(R.string.no_internet_connection),
                                     Toast.LENGTH_SHORT);
                    return;
                }

                if (babyUid != null) {
                    uiDataCtrl.removeUserFromCaregiversList(babyUid, dialog.getCustomString());
                }
            }
        });
    }


    /**
     * Rebuilds the whole screen on every call; it runs from onStart and from each cache-change
     * event, always on the main thread.
     */
    void updateView() {
        AppLog.d("isSignedIn(): " + UserMgr.getInstance().isSignedIn()
                         + ", isAuthenticated(): "
                         + FirebaseAuthMgr.getInstance().isAuthenticated());

        // The creator gets the invite form and no creator panel, then falls through to the list.
        if (UserStatic.isSignedInUserBabyCreator(babyUid)) {
            displayCreatorView.setVisibility(View.GONE);

            addNewCaregiverContainer.setVisibility(View.VISIBLE);
        } else {
            //baby created by another user - show its creator instead of the invite form
            addNewCaregiverContainer.setVisibility(View.GONE);

            // The creator is found in two steps, the baby in SQLite and then its user in the users
            // cache; if either is missing, the creator panel keeps whatever visibility it had.
            Baby baby = BabyStatic.getBabyByUidFromSqlite(babyUid);
            if (baby != null) {
                User user = uiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());

                if (user != null) {
                    displayCreatorView.setVisibility(View.VISIBLE);

                    caregiverDisplayName.setText(user.getDisplayName());
                    caregiverInfo.setText(user.getEmail());

                    String url = user.getProfilePhotoUrl();
                    UserStatic.showUserPhoto24dp(getContext(), url, caregiverPhoto);
                }
            }

            // Someone neither signed in nor authenticated, or not the creator or a caregiver of
            // this baby, returns here, so the list, header and empty text keep what they last
            // showed.
            if (!(UserMgr.getInstance().isSignedIn()
                    || FirebaseAuthMgr.getInstance().isAuthenticated())
                    || !UserStatic.isSignedInUserBabyCreatorOrCaregiver(babyUid)) {
                //the list is shown only to the creator and caregivers of the baby
                Static.hideSoftKeyboard(caregiverEmail);
                return;
            }
        }

        // The list is filled before the header and empty-state checks because both read the
        // adapter's item count.
        populateCaregiversList();

        // The count covers pending and accepted rows together; two pending invites and one
        // accepted caregiver show "(3)".
        caregiversListHeader.setText(
                Static.getFormattedString(
                        "%s (%s)", getString(R.string.caregivers), caregiversAdapter
                                .getItemCount()));

        // With no rows at all, the empty text replaces the list container.
        if (caregiversAdapter.getItemCount() == 0) {
            noCaregiversText.setVisibility(View.VISIBLE);
            caregiversListContainer.setVisibility(View.GONE);
        } else {
            noCaregiversText.setVisibility(View.GONE);
            caregiversListContainer.setVisibility(View.VISIBLE);
        }
    }

    private void populateCaregiversList() {
        // Clearing first stops repeated updateView calls from adding the same rows again.
        caregiversAdapter.clearItems();

        //pending
        Set<String> pendingInvitesSet = uiDataCtrl.getBabyPendingInvitesSet(babyUid);
        // A null set means no pending invites are cached for this baby, so that section adds
        // nothing.
        if (pendingInvitesSet != null) {
            ArrayList<String> invitesList = new ArrayList<>(pendingInvitesSet);
            // The set has no order, so the emails are sorted ignoring case; "bob@x" comes before
            // "Carl@x".
            Collections.sort(invitesList, String.CASE_INSENSITIVE_ORDER);

            for (String invite : invitesList) {
                // Each pending invite becomes a placeholder User with no uid: the waiting text as
                // display name, the email, and the email's MD5.
                User user = new User();
                String waitingForResponse = Static
                        .getFormattedString("%s\u2026", getString(R.string.waiting_for_response));
                user.setDisplayName(waitingForResponse);
                user.setEmail(invite);
                user.setEmailMD5(Static.md5(invite));
                caregiversAdapter.addItem(user);
            }
        }

        //accepted
        Set<String> acceptedInvitesSet = uiDataCtrl.getBabyAcceptedInvitesSet(babyUid);
        if (acceptedInvitesSet != null) {
            //sort Users by display name
            Set<String> acceptedInvitesSet2 = new HashSet<>(acceptedInvitesSet);
            ArrayList<User> acceptedInvitesList = new ArrayList<>();

            for (String uid : acceptedInvitesSet2) {
                // Uids with no cached User are skipped and so are missing from the count; a later
                // UsersCacheChangedEvent rebuilds the list once they arrive.
                User user = uiDataCtrl.getUserFromUsersCacheMap(uid);

                if (user != null) {
                    acceptedInvitesList.add(user);
                }
            }

            // Accepted caregivers are sorted by display name ignoring case, so "anna" comes before
            // "Ben".
            Collections.sort(acceptedInvitesList, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    return lhs.getDisplayName()
                            .compareToIgnoreCase(rhs.getDisplayName());
                }
            });

            // Accepted users go in after the pending placeholders, so invites always head the
            // list.
            caregiversAdapter.addItems(acceptedInvitesList);
        }
    }


    ///////////// Callbacks //////////////////////////////////////////////////////////////////////
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        // Any change to the users cache can change names, photos or the creator panel, so the
        // whole view is rebuilt.
        updateView();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyPendingInvitesCacheChangedEvent(BabyPendingInvitesCacheChangedEvent event) {
        // A pending invite added or removed changes both the list and the count in the header.
        updateView();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAcceptedInvitesCacheChangedEvent(BabyAcceptedInvitesCacheChangedEvent event) {
        // Accepted invites decide which cached users appear in the accepted section.
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserCreatedBabiesCacheChangedEvent(SignedInUserCreatedBabiesCacheChangedEvent event) {
        // A change in the babies this user created can switch updateView between the creator and
        // non-creator branches.
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserAcceptedInvitesCacheChangedEvent(SignedInUserAcceptedInvitesCacheChangedEvent event) {
        // A change in this user's accepted invites can change whether they count as a caregiver
        // and so see the list.
        updateView();
    }


    ///////////// Interface - CaregiversAdapterListener //////////////////////////////////////////
    @Override
    public void onSetAsPrimaryCaregiverClicked(User user) {
        // The display name appears in the dialog message and the uid becomes the dialog's stored
        // target.
        showSetAsPrimaryCaregiverDialog(user.getDisplayName(), user.getUid());
    }

    @Override
    public void onRemoveCaregiverClicked(User user) {
        showRemoveCaregiverDialog(user.getDisplayName(), user.getUid());
    }

    @Override
    public void onRemoveInviteClicked(String email) {
        // Pending rows have no uid, so the invite is identified by its email.
        showRemoveSentInviteDialog(email);
    }
}
