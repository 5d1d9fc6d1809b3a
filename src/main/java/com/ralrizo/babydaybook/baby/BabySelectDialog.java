/*
 * Lets the user pick the active baby from a list that GetBabiesAsync loads off the main thread
 * into a BabiesAdapter, and manage the listed babies through child dialogs. Row actions arrive as
 * event bus events and open add/edit, delete or remove-from-caregivers dialogs, each kept under a
 * fixed tag so it is shown only once. The two confirm dialogs carry the baby uid themselves and
 * get their positive listener attached both when first shown and when restored after recreation.
 * Cache change events only redraw the rows, while a baby data change reloads the list.
 */
package com.ralrizo.babydaybook.baby;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.DeleteBabyClickedEvent;
import com.ralrizo.babydaybook.events.EditBabyClickedEvent;
import com.ralrizo.babydaybook.events.RemoveFromCaregiversClickedEvent;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserCreatedBabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.BaseDialogFragment;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.QustomDialogBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabySelectDialog extends BaseDialogFragment {
    private static final String DIALOG_ADD_EDIT_BABY = "DIALOG_ADD_EDIT_BABY";
    private static final String DIALOG_CONFIRM_REMOVE_FROM_CAREGIVERS = "DIALOG_CONFIRM_REMOVE_FROM_CAREGIVERS";
    private static final String DIALOG_CONFIRM_BABY_DELETE = "DIALOG_CONFIRM_BABY_DELETE";

    /**
     * Views found inside the builder's custom layout; showBabiesPreloader and hideBabiesPreloader
     * switch which of them is visible.
     */
    private View customView;
    private ViewGroup preloaderView;
    private ListView babiesListView;
    private View noBabiesView;
    private BabiesAdapter babiesAdapter;
    /**
     * Kept as fields because the item click listener dismisses the dialog through alertDialog.
     */
    private QustomDialogBuilder dialogBuilder;
    private AlertDialog alertDialog;

    public BabySelectDialog() {
        super(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new QustomDialogBuilder(getActivity());
        dialogBuilder.setIcon(R.drawable.ic_babyroom_white_24dp);
        dialogBuilder.setTitle(getString(R.string.select_baby));
        dialogBuilder.setCustomView(R.layout.baby_select_dialog);
        customView = dialogBuilder.getCustomView();
        preloaderView = (ViewGroup) customView.findViewById(R.id.babies_preloader);
        babiesListView = (ListView) customView.findViewById(R.id.babies_listview);
        noBabiesView = customView.findViewById(R.id.no_babies_found);
        // The adapter gets this dialog so that GetBabiesAsync can reach the preloader methods
        // through it.
        babiesAdapter = new BabiesAdapter(getActivity(), this, R.layout.baby_list_item);
        babiesListView.setAdapter(babiesAdapter);
        babiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a baby that is already active changes nothing, but the dialog is
                // dismissed in both cases.
                if (!BabyStatic.isItActiveBaby(babiesAdapter.getItem(position).getUid())) {
                    ActiveBabyMgr.getInstance().setActiveBaby(babiesAdapter.getItem(position));
                }
                alertDialog.dismiss();
            }
        });
        // A null listener means Cancel only closes the dialog.
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setAddNewButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null uid opens the add/edit dialog to add a new baby.
                showBabyAddEditDialog(null);
            }
        });
        alertDialog = dialogBuilder.create();
        // A non-null bundle means the fragment was recreated, and the fragment manager may have
        // restored the confirm dialogs without their listeners.
        if (savedInstanceState != null) {
            restoreRemoveConfirmDialog();
        }
        return alertDialog;
    }

    /**
     * Re-attaches the positive click listeners to the remove-from-caregivers
     * and baby delete confirm dialogs restored after recreation.
     */
    private void restoreRemoveConfirmDialog() {
        ConfirmDialog confirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_REMOVE_FROM_CAREGIVERS);
        if (confirmDialog != null) {
            setRemoveFromCaregiversClickListener(confirmDialog);
        }
        ConfirmDialog deleteConfirmDialog = (ConfirmDialog) getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_BABY_DELETE);
        if (deleteConfirmDialog != null) {
            setBabyDeleteClickListener(deleteConfirmDialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is read from storage again each time the dialog comes
        // back into view.
        babiesAdapter.executeGetBabiesAsync();
    }

    private void showBabyAddEditDialog(String babyUid) {
        // Showing a fragment after the activity has saved its state makes the transaction commit
        // throw, so the dialog is skipped in that case.
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            // The tag check stops a second add/edit dialog from opening when the click or event
            // fires twice.
            if (getChildFragmentManager().findFragmentByTag(DIALOG_ADD_EDIT_BABY) == null) {
                BabyAddEditDialog dialogFragment = BabyAddEditDialog.newInstance(babyUid);
                dialogFragment.show(getChildFragmentManager(), DIALOG_ADD_EDIT_BABY);
            }
        }
    }

    /**
     * The lint suppression covers the String.format call on a resource string below.
     */
    @SuppressLint("StringFormatInvalid")
    private void showRemoveFromCaregiversDialog(String babyUid) {
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            if (getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_REMOVE_FROM_CAREGIVERS) == null) {
                // A uid with no matching baby ends the method without showing anything, because
                // the message needs the baby's name.
                Baby baby = BabyStatic.getBabyByUid(babyUid);
                if (baby == null) {
                    return;
                }
                ConfirmDialog confirmDialog = new ConfirmDialog();
                // The uid is stored on the dialog itself instead of being captured, so the
                // listener can read it back even after recreation.
                confirmDialog.setCustomString(babyUid);
                confirmDialog.setIcon(R.drawable.ic_unfriend_male_white_24dp);
                confirmDialog.setTitle(getString(R.string.remove));
                confirmDialog.setMessage(String.format(getString(R.string.remove_from_caregivers_and_delete_confirm), baby.getName()));
                confirmDialog.show(getChildFragmentManager(), DIALOG_CONFIRM_REMOVE_FROM_CAREGIVERS);
                // The listener is attached after show because the same method is reused by
                // restoreRemoveConfirmDialog for a dialog restored by the fragment manager.
                setRemoveFromCaregiversClickListener(confirmDialog);
            }
        }
    }

    private void setRemoveFromCaregiversClickListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                String babyUid = confirmDialog.getCustomString();
                mUiDataCtrl.removeSelfFromCaregiversOfBaby(babyUid);
            }
        });
    }

    public void showBabyDeleteConfirmDialog(String babyName, String babyUid) {
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            AppLog.d("babyName: " + babyName + ", babyUid: " + babyUid);
            // The uid is logged before the null check, so a null uid still shows up in the log but
            // opens no dialog.
            if (babyUid == null) {
                return;
            }
            if (getChildFragmentManager().findFragmentByTag(DIALOG_CONFIRM_BABY_DELETE) == null) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setCustomString(babyUid);
                confirmDialog.setIcon(R.drawable.ic_delete_white_24dp);
                confirmDialog.setTitle(getString(R.string.delete));
                String message = String.format(getString(R.string.delete_baby_confirm), babyName);
                confirmDialog.setMessage(message);
                confirmDialog.show(getChildFragmentManager(), DIALOG_CONFIRM_BABY_DELETE);
                // The listener is not kept across recreation, so restoreRemoveConfirmDialog()
                // attaches it again to a restored delete confirm.
                setBabyDeleteClickListener(confirmDialog);
            }
        }
    }

    private void setBabyDeleteClickListener(final ConfirmDialog confirmDialog) {
        confirmDialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // The delete runs only while this dialog is still attached to its activity. The
                // false argument is passed on to deleteBabyAndItsData as it stands.
                if (isAdded()) {
                    mUiDataCtrl.deleteBabyAndItsData(confirmDialog.getCustomString(), false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside does not cancel the dialog; only Cancel, a row tap or a finished action
        // closes it.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The list and the empty message are hidden together so only the spinner shows while the first
     * load runs.
     */
    public void showBabiesPreloader() {
        babiesListView.setVisibility(View.GONE);
        preloaderView.setVisibility(View.VISIBLE);
        noBabiesView.setVisibility(View.GONE);
    }

    public void hideBabiesPreloader() {
        babiesListView.setVisibility(View.VISIBLE);
        preloaderView.setVisibility(View.GONE);
        // The empty message depends on the adapter count after loading. With 0 babies it shows
        // alongside the empty list; with 1 or more it stays hidden.
        if (babiesAdapter.getCount() == 0) {
            noBabiesView.setVisibility(View.VISIBLE);
        } else {
            noBabiesView.setVisibility(View.GONE);
        }
    }

    // ================ EVENT BUS METHODS ================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBabyClickedEvent(DeleteBabyClickedEvent event) {
        showBabyDeleteConfirmDialog(event.baby.getName(), event.baby.getUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveFromCaregiversClickedEvent(RemoveFromCaregiversClickedEvent event) {
        showRemoveFromCaregiversDialog(event.babyUid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditBabyClickedEvent(EditBabyClickedEvent event) {
        showBabyAddEditDialog(event.babyUid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        // These cache events only redraw the existing rows from the adapter's items; they do not
        // reload the list from storage.
        babiesAdapter.notifyDataSetInvalidated();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserAcceptedInvitesCacheChangedEvent(SignedInUserAcceptedInvitesCacheChangedEvent event) {
        babiesAdapter.notifyDataSetInvalidated();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserCreatedBabiesCacheChangedEvent(SignedInUserCreatedBabiesCacheChangedEvent event) {
        babiesAdapter.notifyDataSetInvalidated();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPhotoIconClickedEvent(UserPhotoIconClickedEvent event) {
        // The toast shows the primary caregiver label together with the clicked user.
        Static.showToastOnCreatorPhotoClick(getString(R.string.primary_caregiver), event.user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        AppLog.d("babyUid: " + event.babyUid);
        // A change to baby data reloads the whole list, because babies may have been added, edited
        // or removed.
        babiesAdapter.executeGetBabiesAsync();
    }
}
