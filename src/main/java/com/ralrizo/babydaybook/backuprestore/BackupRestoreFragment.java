/*
 * Lists the app database copies kept in the backup directory, creates new dated copies, and lets
 * the user restore or delete a copy after confirming in a dialog. The list is filled by the
 * adapter's background load, which starts only when storage write permission is held. The menu
 * backup action writes a copy and then reloads the list. Restore and delete dialogs carry the
 * chosen file path as their custom string, and restoreDialogs sets their listeners again after
 * recreation. Delete requests arrive as bus events, which are received only between onStart and
 * onStop.
 */
package com.ralrizo.babydaybook.backuprestore;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.DeleteBackupFileClickedEvent;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class BackupRestoreFragment extends Fragment {

    public View view;
    /**
     * Read by GetBackupFilesListAsync through the adapter: made visible when a load finds no files
     * and hidden otherwise.
     */
    public View noBackupFilesFound;
    /**
     * Hidden by hideBackupFilesPreloader once a background load completes without being cancelled.
     */
    public ViewGroup backupFilesPreloader;
    private ListView backupFilesList;
    private BackupFilesListAdapter adapter;


    public static BackupRestoreFragment newInstance(Bundle args) {
        BackupRestoreFragment fragment = new BackupRestoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies BabyDaybook.db into the backup directory under a name built from today's date, adding
     * "_auto" when auto is true. Runs on the calling thread. Failures are logged and swallowed.
     * Toasts appear only for manual backups, so automatic runs stay silent.
     */
    public static void createBackupFile(boolean auto) {
        try {

            String todayDate = new DateTime().toString("yyyyMMdd");

            File backupFile;
            String backupFilePathStart = Static.PATH_SD_BACKUP + "/" + "BabyDaybook_" + todayDate + (auto ? "_auto" : "");
            String backupFilePath = backupFilePathStart + ".db";
            // For a base name B this tries B.db, then B_1.db, B_2.db and so on, and keeps the
            // first name that does not exist, so an earlier backup from the same day is never
            // overwritten.
            int counter = 1;
            while (new File(backupFilePath).exists()) {
                backupFilePath = backupFilePathStart + "_" + counter + ".db";
                counter++;
            }
            backupFile = new File(backupFilePath);

            Static.copyFileOrDirectory(MyApp.getInstance().getDatabasePath("BabyDaybook.db"), backupFile);

            if (!auto) {
                Static.showToast(String.format(MyApp.getInstance().getString(R.string.backup_file_created), backupFile.getName()), Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            if (!auto) {
                String error = e.getMessage();
                // getMessage can be null, so the exception's toString is used instead to keep the
                // toast informative.
                if (error == null) {
                    error = e.toString();
                }
                Static.showToast(MyApp.getInstance().getString(R.string.backup_failed) + ": " + error, Toast.LENGTH_SHORT);
            }
            AppLog.e("Exception: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.backup_restore_fragment, container, false);

        noBackupFilesFound = view.findViewById(R.id.no_backup_files_found);
        backupFilesPreloader = (ViewGroup) view.findViewById(R.id.backup_files_preloader);
        backupFilesList = (ListView) view.findViewById(R.id.backup_files_list);
        adapter = new BackupFilesListAdapter(this, R.layout.backup_file_list_item);
        backupFilesList.setAdapter(adapter);
        backupFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                // Ignores clicks whose position is at or past the adapter's current item count.
                if (adapter.getCount() > position) {
                    BackupFile backupFile = adapter.getItem(position);
                    showRestoreDialog(backupFile.filePath);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the list, then reattaches listeners to any confirmation dialogs that were
        // recreated from saved state.
        getBackupFilesList();
        restoreDialogs(savedInstanceState);
    }

    /**
     * Loads the list only if storage write permission is granted. Otherwise it asks for the
     * permission with request code 100 and a rationale dialog, and nothing is loaded here.
     */
    public void getBackupFilesList() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            adapter.executeGetBackupFilesListAsync();
        } else {
            //Ask for permission
            PermissionsUtils.askForPermission((AppCompatActivity) getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
        }
    }

    /**
     * Runs only on recreation. It finds each confirmation dialog by its tag and sets its
     * positive-click listener again, so that confirming still reaches this fragment.
     */
    private void restoreDialogs(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            ConfirmDialog deleteDialog =
                    (ConfirmDialog) getFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BACKUP_FILE_DELETE");
            if (deleteDialog != null) {
                setDeleteDialogListener(deleteDialog);
            }

            ConfirmDialog restoreDialog =
                    (ConfirmDialog) getFragmentManager().findFragmentByTag("DIALOG_CONFIRM_RESTORE_FROM_BACKUP_FILE");
            if (restoreDialog != null) {
                setRestoreDialogListener(restoreDialog);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backup_restore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.d("item: " + item);
        boolean result = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.item_info:
                showInfoDialog();
                break;
            case R.id.item_backup:
                // The backup is written before the reload, so the new file appears in the
                // refreshed list.
                createBackupFile(false);
                getBackupFilesList();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delete events to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, announces this fragment as the current content, identified by its tag
        // string.
        EventBus.getDefault().post(new ContentFragmentChangedEvent("BACKUP_RESTORE_FRAGMENT_TAG"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null if onCreateView never ran. Cancelling stops a pending load from updating
        // views after destroy.
        if (adapter != null) {
            adapter.cancelGetBackupFilesListAsync();
        }
    }

    public void hideBackupFilesPreloader() {
        backupFilesPreloader.setVisibility(View.GONE);
    }

    private void showInfoDialog() {

        // Dialogs are not shown once the activity's state is saved, because committing a fragment
        // at that point throws IllegalStateException. The tag lookup stops a second copy of the
        // same dialog from opening.
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            String dialogTag = "DIALOG_BACKUP_RESTORE_INFO";
            if (getFragmentManager().findFragmentByTag(dialogTag) == null) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setIcon(R.drawable.ic_info_white_24dp);
                dialog.setTitle(getString(R.string.information));
                dialog.hideNegativeButton();
                String infoText = String.format(getString(R.string.backup_restore_information), Static.PATH_SD_BACKUP);
                dialog.setMessage(infoText);
                dialog.show(getFragmentManager(), dialogTag);
            }
        }
    }

    private void showDeleteBackupFileDialog(String filePath) {

        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            String dialogTag = "DIALOG_CONFIRM_BACKUP_FILE_DELETE";
            if (getFragmentManager().findFragmentByTag(dialogTag) == null) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.delete));
                dialog.setIcon(R.drawable.ic_delete_white_24dp);
                // The path is kept on the dialog itself so that setDeleteDialogListener can read
                // it back, including after recreation.
                dialog.setCustomString(filePath);
                File file = new File(filePath);
                dialog.setMessage(String.format(getString(R.string.confirm_backup_file_delete), file.getName()));
                dialog.show(getFragmentManager(), dialogTag);

                setDeleteDialogListener(dialog);
            }
        }
    }

    private void setDeleteDialogListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // The isAdded check stops getString and adapter calls from running on a fragment
                // that is no longer attached.
                if (BackupRestoreFragment.this.isAdded()) {
                    String filePath = dialog.getCustomString();
                    deleteBackupFile(filePath);
                }
            }
        });
    }

    /**
     * The message starts as the success text and is replaced if deletion fails. The list is
     * reloaded in either case.
     */
    private void deleteBackupFile(String filePath) {
        String fileName = new File(filePath).getName();
        String message = String.format(getString(R.string.backup_file_deleted), fileName);
        boolean deleted = Static.deleteFileOrDirectory(new File(filePath));
        if (!deleted) {
            message = getString(R.string.unable_to_delete);
        }
        Static.showToast(message, Toast.LENGTH_SHORT);
        adapter.executeGetBackupFilesListAsync();
    }

    private void showRestoreDialog(String filePath) {

        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            String dialogTag = "DIALOG_CONFIRM_RESTORE_FROM_BACKUP_FILE";
            if (getFragmentManager().findFragmentByTag(dialogTag) == null) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.restore));
                dialog.setIcon(R.drawable.ic_database_white_24dp);
                // Same path-carrying pattern as the delete dialog; setRestoreDialogListener reads
                // the path from the custom string.
                dialog.setCustomString(filePath);
                File file = new File(filePath);
                dialog.setMessage(String.format(getString(R.string.confirm_restore), file.getName()));
                dialog.show(getFragmentManager(), dialogTag);

                setRestoreDialogListener(dialog);
            }
        }
    }

    private void setRestoreDialogListener(final ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                if (BackupRestoreFragment.this.isAdded()) {
                    String filePath = dialog.getCustomString();
                    // The restore itself is handed to the application's uiDataCtrl with the
                    // confirmed file path.
                    MyApp.getInstance().uiDataCtrl.restoreDataFromBackupFile(filePath);
                }
            }
        });
    }

    /**
     * Posted when a list item's delete control is used. It is delivered on the main thread because
     * it opens a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBackupFileClickedEvent(DeleteBackupFileClickedEvent event) {
        showDeleteBackupFileDialog(event.filePath);
    }
}
