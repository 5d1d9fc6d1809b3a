/*
 * Runs the create-or-edit flow for one baby, split between this activity and BabyInfoFragment. The
 * activity owns the menu, the toolbar colour and subtitle, and the storage permission; the
 * fragment owns the form and the save. The uid from EXTRA_BABY_UID decides the title, the delete
 * item's visibility and what the fragment loads. The fragment calls back through BabyInfoCallbacks
 * for colour and birthday changes and to check the storage permission, and a granted permission
 * repeats the save.
 */
package com.ralrizo.babydaybook.baby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import org.joda.time.DateTime;

/**
 * Hosts BabyInfoFragment to create a new baby (no EXTRA_BABY_UID) or edit an existing one. Save
 * stores the baby and closes the screen; the toolbar follows the picked UI colour. Delete (editing
 * only) closes it with RESULT_DELETE, and the home screen's side menu asks to confirm the delete.
 */
public class BabyInfoActivity extends TypeActivity implements BabyInfoFragment.BabyInfoCallbacks {
    /**
     * Request code the caller matches when this screen returns.
     */
    public static final int REQ_CODE = 202;
    /**
     * Result code set when delete is chosen; the result data carries the baby's uid and name.
     */
    public static final int RESULT_DELETE = 202;
    /**
     * Identifies this screen's storage request in onRequestPermissionsResult.
     */
    private static final int REQ_CODE_PERMISSION_STORAGE = 1000;
    /**
     * The same tag is used when asking for the permission and when the dialog's listener is
     * re-attached after recreation.
     */
    private static final String CONFIRM_RATIONALE_DIALOG_TAG_STORAGE = "DIALOG_CONFIRM_RATIONALE_STORAGE";

    /**
     * Set in onCreate, either found by its tag or newly added, and used by every menu and callback
     * handler.
     */
    private BabyInfoFragment babyInfoFragment;

    /**
     * Opens the screen for the baby with babyUid, or for a new baby when babyUid is null.
     */
    public static void start(Activity activity, String babyUid) {
        Intent intent = new Intent(activity, BabyInfoActivity.class);
        // A null uid is put as a null extra, so getStringExtra returns null later and the screen
        // runs in create mode.
        intent.putExtra("EXTRA_BABY_UID", babyUid);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has restored the fragment; only the callbacks,
        // which are not saved, are set again.
        babyInfoFragment = (BabyInfoFragment) getSupportFragmentManager().findFragmentByTag("TAG_BABY_INFO");
        if (babyInfoFragment == null) {
            babyInfoFragment = BabyInfoFragment.newInstance(getBabyUid());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, babyInfoFragment, "TAG_BABY_INFO").commit();
        }
        // Runs on both paths; commit is asynchronous, so the fragment may not be attached yet at
        // this point.
        babyInfoFragment.setCallbacks(this);
    }

    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();

        ConfirmDialog confirmDialog = (ConfirmDialog) getSupportFragmentManager()
                .findFragmentByTag(CONFIRM_RATIONALE_DIALOG_TAG_STORAGE);
        // If the rationale dialog survived recreation, its positive button is linked to the
        // permission request again.
        if (confirmDialog != null) {
            PermissionsUtils.setConfirmRationaleDialogListener(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, REQ_CODE_PERMISSION_STORAGE, confirmDialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_baby_info, menu);
        // Hidden in create mode, where nothing is stored yet that could be deleted.
        menu.findItem(R.id.item_delete).setVisible(getBabyUid() != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            saveBabyAndFinish();
            return true;
        } else if (item.getItemId() == R.id.item_delete) {
            // Nothing is deleted here: the uid and name go back to the caller, which confirms and
            // deletes.
            setResult(RESULT_DELETE, new Intent().putExtra("EXTRA_BABY_UID", getBabyUid())
                    .putExtra("EXTRA_BABY_NAME", babyInfoFragment.getBaby().getName()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveBabyAndFinish() {
        // When saveBaby returns false the screen stays open, for example while the storage
        // permission is still being asked for.
        if (babyInfoFragment.saveBaby(true)) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission was asked for by a save that needs a backup before unit conversion, so
        // the save is repeated once it is granted.
        if (requestCode == REQ_CODE_PERMISSION_STORAGE && !isStateAlreadySaved) {
            // An empty results array comes from an interrupted request and is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveBabyAndFinish();
            } else {
                Static.showToast(getString(R.string.unable_to_access_storage), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onUiColorUpdated(String uiColorCode) {
        // The colour is read back from the fragment's baby rather than taken from uiColorCode, so
        // the toolbar shows what getBabyUiColor resolves for that baby.
        updateToolbarAndStatusBarColor(getWindow(), getSupportActionBar(),
                BabyStatic.getBabyUiColor(babyInfoFragment.getBaby()));
    }

    /**
     * Shows the age that follows from the birthday as the toolbar subtitle.
     */
    @Override
    public void onBirthdayButtonUpdated(DateTime birthdayDt) {
        // The age runs from the birthday to the start of today, so the time of day does not change
        // it.
        setActionBarSubtitle(getSupportActionBar(), getString(R.string.age) + ": " + BabyStatic.getBabyAge(
                birthdayDt.getMillis(), DateTime.now().withTimeAtStartOfDay().getMillis()));
    }

    @Override
    public boolean checkIfStoragePermissionIsGranted() {
        // When the permission is already granted the caller goes on at once. Otherwise the request
        // starts with the rationale dialog tag and text, false tells the caller to stop, and the
        // outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionsUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQ_CODE_PERMISSION_STORAGE, CONFIRM_RATIONALE_DIALOG_TAG_STORAGE,
                R.string.storage_permission_rationale_text);
        return false;
    }

    @Override
    public int getActivityTitleResId() {
        // Same null test as the delete item: no uid means create mode.
        return getIntent().getStringExtra("EXTRA_BABY_UID") == null ? R.string.create_new_baby : R.string.edit_baby;
    }

    /**
     * No view model: the fragment loads the baby itself, and a new baby is not in the database yet.
     */
    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        return null;
    }
}
