/*
 * Lists backup files supplied by BackupFilesLoader and lets the user create a new copy of the app
 * database, restore from a listed file or delete one. Listing and creating need write-storage
 * permission. Without it the activity asks for it with request code 1000 and loads once a grant
 * arrives in onRequestPermissionsResult. Loader id 0 feeds the adapter, and each create or delete
 * calls reloadBackupFiles to refresh it. Restore and delete go through confirm dialogs that carry
 * the file path themselves and get their click listeners re-attached by tag.
 */
package com.ralrizo.babydaybook.backuprestore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class BackupRestoreActivity extends TypeActivity implements LoaderManager.LoaderCallbacks<ArrayList<BackupFile>>, BackupFilesListAdapter.BackupFileClickListener {
    /**
     * Made visible by onLoadFinished only when the loader returns a null or empty list.
     */
    private View noBackupFilesView;
    private View contentView;
    private BackupFilesListAdapter backupFilesAdapter;

    /**
     * Copies the app's BabyDaybook.db into the backup folder under a name built from today's date,
     * an _auto marker and an optional label, adding a counter when the name is taken. Manual runs
     * show a success or failure toast. Auto runs stay silent and only log errors, which are caught
     * here and never thrown to the caller.
     */
    public static void createBackupFile(boolean isAuto, String label) {
        try {
            String formattedDate = DateTime.now().toString("yyyyMMdd");
            String newFileName = Static.PATH_SD_BACKUP + "/"
                    + "BabyDaybook"
                    + "_" + formattedDate
                    + (isAuto? "_auto" : "")
                    + (StringUtils.isNotEmpty(label)? "_" + label : "");
            String filename = newFileName + ".db";
            int i = 1;
            // For a manual backup labelled "pre", the base name is BabyDaybook_<yyyyMMdd>_pre. If
            // that .db and its _1.db both exist, the loop tries _1, then _2, and stops at
            // BabyDaybook_<yyyyMMdd>_pre_2.db.
            while (new File(filename).exists()) {
                filename = newFileName + "_" + i + ".db";
                i++;
            }
            File newFile = new File(filename);
            Static.copyFileOrDirectory(MyApp.getInstance().getDatabasePath("BabyDaybook.db"), newFile);

            if (!isAuto) {
                String backupFileCreated = Static.getFormattedString(
                        MyApp.getInstance().getString(R.string.backup_file_created), newFile.getName());
                Static.showToast(backupFileCreated, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            if (!isAuto) {
                String errorText = e.getMessage();
                // Some exceptions carry no message, so toString() supplies the class name instead
                // and the toast still says something.
                if (errorText == null) {
                    errorText = e.toString();
                }
                errorText = MyApp.getInstance().getString(R.string.backup_failed) + ": " + errorText;
                Static.showToast(errorText, Toast.LENGTH_SHORT);
            }
            AppLog.e("Exception: " + e);
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root Frame
        ViewGroup rootView = (ViewGroup) findViewById(R.id.content_frame);
        // With attachToRoot true, inflate returns the parent, so contentView is the whole
        // content_frame and the lookups below search within it.
        contentView = getLayoutInflater().inflate(R.layout.activity_backup_restore, rootView, true);

        noBackupFilesView = contentView.findViewById(R.id.no_backup_files_found);

        RecyclerView backupFilesRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_backup_files);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        backupFilesRecyclerView.setLayoutManager(linearLayoutManager);
        // This activity is passed for both arguments; it implements BackupFileClickListener, whose
        // row callbacks are handled further down.
        backupFilesAdapter = new BackupFilesListAdapter(this, this);
        backupFilesRecyclerView.setAdapter(backupFilesAdapter);


        // Loads only if storage permission is already held; otherwise it asks for it first.
        loadBackupFiles();
    }


    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();

        ConfirmDialog deleteDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BACKUP_FILE_DELETE");
        if (deleteDialog != null) {
            setDeleteDialogListener(deleteDialog);
        }

        ConfirmDialog restoreDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("DIALOG_CONFIRM_RESTORE");
        if (restoreDialog != null) {
            setRestoreDialogListener(restoreDialog);
        }

        // The rationale dialog uses the same permission and request code 1000 as
        // requestStoragePermission, so its outcome also lands in onRequestPermissionsResult.
        ConfirmDialog confirmDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("DIALOG_CONFIRM_RATIONALE_STORAGE");
        if (confirmDialog != null) {
            PermissionsUtils.setConfirmRationaleDialogListener(BackupRestoreActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    1000, confirmDialog);
        }
    }


    /**
     * True when WRITE_EXTERNAL_STORAGE is granted; this is the gate checked before listing or
     * creating backups.
     */
    private boolean hidePermanentMenuKey() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private void requestStoragePermission() {
        // The tag and request code here must match those checked in restoreDialogListeners and
        // onRequestPermissionsResult.
        PermissionsUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1000,
                "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
    }


    private void loadBackupFiles() {
        if (hidePermanentMenuKey()) {
            // initLoader reuses loader 0 if it already exists, so repeated calls don't start a
            // second listing.
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            requestStoragePermission();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are ignored once isStateAlreadySaved is set. A denial, or an empty result array
        // from a cancelled request, gives the storage toast instead of a load.
        if (requestCode == 1000 && !isStateAlreadySaved) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBackupFiles();
            } else {
                Static.showToast(getString(R.string.unable_to_access_storage), Toast.LENGTH_LONG);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backup_restore, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.d("item: " + item);

        switch (item.getItemId()) {
            case R.id.item_backup:
                // After a grant the user must press backup again, because the permission result
                // only loads the list.
                if (hidePermanentMenuKey()) {
                    // The copy runs directly in this call before the refresh, so the new file
                    // already exists when the loader reloads.
                    createBackupFile(false, "");
                    reloadBackupFiles();
                } else {
                    requestStoragePermission();
                }
                return true;

            case R.id.item_info:
                showInfoDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Hides the loading indicator. It is called from both onLoadFinished and onLoaderReset.
     */
    public void hideBackupFilesPreloader() {
        contentView.findViewById(R.id.preloader_backup_files).setVisibility(View.GONE);
    }


    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void showInfoDialog() {
        if (isStateAlreadySaved) {
            return;
        }

        // The tag check stops a second info dialog from opening when the menu item is tapped while
        // one is already open.
        if (getSupportFragmentManager().findFragmentByTag("DIALOG_BACKUP_RESTORE_INFO") == null) {
            ConfirmDialog infoDialog = new ConfirmDialog();
            infoDialog.setIcon(R.drawable.ic_info_white);
            infoDialog.setTitle(getString(R.string.information));
            infoDialog.hideNegativeButton();

            // The information text is formatted with the backup folder path.
            infoDialog.setMessage(Static.getFormattedString(getString(R.string.backup_restore_information), Static.PATH_SD_BACKUP));
            infoDialog.show(getSupportFragmentManager(), "DIALOG_BACKUP_RESTORE_INFO");
        }
    }


    private void showDeleteConfirmDialog(String backupFilePath) {
        if (isStateAlreadySaved) {
            return;
        }

        if (getSupportFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BACKUP_FILE_DELETE") == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.delete));
            confirmDialog.setIcon(R.drawable.ic_delete_white);
            // The path is stored in the dialog, so the positive-click listener, including one
            // re-attached after recreation, reads it from there and not from activity state.
            confirmDialog.setCustomString(backupFilePath);

            File backupFile = new File(backupFilePath);
            confirmDialog.setMessage(Static.getFormattedString(
                    getString(R.string.confirm_backup_file_delete), backupFile.getName()));
            confirmDialog.show(getSupportFragmentManager(), "DIALOG_CONFIRM_BACKUP_FILE_DELETE");
            setDeleteDialogListener(confirmDialog);
        }
    }


    /**
     * Reads the path back from the dialog at click time, so the same listener works for a freshly
     * shown dialog and for one restored by tag.
     */
    private void setDeleteDialogListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                String backupFilePath = dialog.getCustomString();
                deleteBackupFile(backupFilePath);
            }
        });
    }


    private void deleteBackupFile(String backupFilePath) {
        File fileToDelete = new File(backupFilePath);
        String backupFileDeleted = Static.getFormattedString(
                getString(R.string.backup_file_deleted), fileToDelete.getName());

        // Shows the deleted file's name only when deleteFileOrDirectory reports success.
        Static.showToast(Static.deleteFileOrDirectory(fileToDelete) ? backupFileDeleted :
                getString(R.string.unable_to_delete), Toast.LENGTH_SHORT);

        // Reloads whether or not the delete succeeded, so the list always reflects the folder.
        reloadBackupFiles();
    }


    private void reloadBackupFiles() {
        // Loader 0 exists only after loadBackupFiles has run with permission. Without it, the
        // permission-checked load runs; otherwise onContentChanged makes the existing loader fetch
        // again.
        Loader loader = getSupportLoaderManager().getLoader(0);
        if (loader == null) {
            loadBackupFiles();
        } else {
            loader.onContentChanged();
        }
    }


    private void showRestoreConfirmDialog(String backupFilePath) {
        // The dialog is built first, and it is shown and given its listener only while
        // isStateAlreadySaved is clear.
        if (getSupportFragmentManager().findFragmentByTag("DIALOG_CONFIRM_RESTORE") == null) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.restore));
            confirmDialog.setIcon(R.drawable.ic_database_white);
            confirmDialog.setCustomString(backupFilePath);

            File backupFile = new File(backupFilePath);
            confirmDialog.setMessage(Static.getFormattedString(getString(R.string.confirm_restore), backupFile.getName()));
            if (!isStateAlreadySaved) {
                confirmDialog.show(getSupportFragmentManager(), "DIALOG_CONFIRM_RESTORE");
                setRestoreDialogListener(confirmDialog);
            }
        }
    }


    private void setRestoreDialogListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                String backupFilePath = dialog.getCustomString();
                // Restore work goes to uiDataCtrl with the chosen path; this activity does no
                // copying itself.
                MyApp.getInstance().uiDataCtrl.restoreDataFromBackupFile(backupFilePath);
            }
        });
    }


    @Override
    public Loader<ArrayList<BackupFile>> onCreateLoader(int loaderId, Bundle bundle) {
        AppLog.d("loaderId: " + loaderId);

        if (loaderId == 0) {
            return new BackupFilesLoader(this);
        }
        return null;
    }


    @Override
    public void onLoadFinished(Loader<ArrayList<BackupFile>> loader, ArrayList<BackupFile> backupFiles) {
        AppLog.d("loader.getId(): " + loader.getId());

        // Id 0 is the only loader this activity starts, so other ids are ignored here and in
        // onLoaderReset.
        if (loader.getId() == 0) {
            backupFilesAdapter.setBackupFiles(backupFiles);

            hideBackupFilesPreloader();
            // Show message if query returned no results
            noBackupFilesView.setVisibility(backupFiles == null || backupFiles.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onLoaderReset(Loader<ArrayList<BackupFile>> loader) {
        AppLog.d("loader.getId(): " + loader.getId());

        if (loader.getId() == 0) {
            //Note: we must avoid maintaining references to the cursor/results after reset is called
            // inside adapter
            backupFilesAdapter.setBackupFiles(null);
            hideBackupFilesPreloader();
        }
    }


    /**
     * Called when backup file is clicked in recycler view.
     */
    @Override
    public void onBackupFileClicked(String backupFilePath) {
        showRestoreConfirmDialog(backupFilePath);
    }


    /**
     * Called when delete is clicked for a backup file in recycler view.
     */
    @Override
    public void onDeleteBackupFileClicked(String backupFilePath) {
        showDeleteConfirmDialog(backupFilePath);
    }


    @Override
    public int getActivityTitleResId() {
        return R.string.backup_and_restore;
    }


    @Nullable
    @Override
    protected BabyViewModel initViewModel() {
        return null;
    }
}
