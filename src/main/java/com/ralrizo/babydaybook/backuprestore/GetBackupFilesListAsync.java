/*
 * Scans the backup directory on a background thread for non-empty files with a "db" extension,
 * sorts them, and publishes them to the adapter on the main thread. doInBackground fills
 * backupFiles and errorMessage, and onPostExecute reads them to hide the preloader, toast any
 * error and toggle the empty-list view. A cancelled task skips all of that and only notifies the
 * adapter.
 */
package com.ralrizo.babydaybook.backuprestore;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.utils.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GetBackupFilesListAsync extends AsyncTask<Object, String, Boolean> {

    private ArrayList<BackupFile> backupFiles = new ArrayList<>();
    private String errorMessage;
    private BackupFilesListAdapter adapter;

    public GetBackupFilesListAsync(BackupFilesListAdapter backupFilesListAdapter) {
        adapter = backupFilesListAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        AppLog.d("");
        boolean success;
        try {
            File directory = new File(Static.PATH_SD_BACKUP);
            // mkdirs creates the directory if it is missing. listFiles returns null on an I/O
            // error, in which case no files are collected.
            directory.mkdirs();
            File[] files = directory.listFiles();
            if (files != null) {
                AppLog.d("backupFiles.length: " + files.length);
                for (File item : files) {
                    // Skips directories and zero-length files, so an empty or failed copy is never
                    // offered for restore.
                    if (!item.isDirectory() && item.length() > 0) {

                        String fileName = item.getName();

                        if (Static.getFileExtension(item.getName()).equals("db")) {
                            String fileSize = Static.getReadableFileSize(item.length());

                            BackupFile backupFile1 = new BackupFile(fileName, item.getPath(),
                                    fileSize, item.lastModified());
                            backupFiles.add(backupFile1);
                        }
                    }
                }
            }
            Collections.sort(backupFiles, new Static.ComparatorByFileNameDesc());

            success = true;

        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            success = false;
            errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = e.toString();
            }
        }

        return success;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (!isCancelled()) {

            adapter.mBackupRestoreFragment.hideBackupFilesPreloader();

            // On failure the error is toasted, but any files collected before the exception are
            // still shown.
            if ((result == null) || (!result)) {
                Static.showToast(errorMessage, Toast.LENGTH_SHORT);
            }

            // Clearing first makes each reload replace the list rather than append to it.
            adapter.clear();
            if (backupFiles.size() > 0) {
                adapter.mBackupRestoreFragment.noBackupFilesFound.setVisibility(View.GONE);
                for (BackupFile backupFile : backupFiles) {
                    adapter.add(backupFile);
                }
            } else {
                adapter.mBackupRestoreFragment.noBackupFilesFound.setVisibility(View.VISIBLE);
            }
        }
    }
}
