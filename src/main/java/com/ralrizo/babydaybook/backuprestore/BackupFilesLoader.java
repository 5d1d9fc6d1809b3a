/*
 * Loads the backup list on a background thread: it scans the backup folder for non-empty files
 * with a db extension, wraps each as a BackupFile with a readable size, and sorts them with the
 * file-name descending comparator. The constructor marks the content as changed so the first start
 * runs a load. Later starts reload only after the content is marked changed again, and on failure
 * the loader shows a toast and returns null.
 */
package com.ralrizo.babydaybook.backuprestore;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BackupFilesLoader extends AsyncTaskLoader<ArrayList<BackupFile>> {
    private String errorMessage;

    public BackupFilesLoader(Context context) {
        super(context);
        onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public ArrayList<BackupFile> loadInBackground() {
        try {
            File rootFolder = new File(Static.PATH_SD_BACKUP);
            // mkdirs creates the folder when it is missing, so a first scan finds an empty folder;
            // if listFiles still returns null, the result is an empty list.
            AppLog.d("deleted: " + rootFolder.mkdirs());

            ArrayList<BackupFile> backupFilesList = new ArrayList<>();
            File[] backupFiles = rootFolder.listFiles();
            if (backupFiles != null) {
                AppLog.d("backupFiles.length: " + backupFiles.length);
                for (File backupFile : backupFiles) {
                    // Directories and zero-length files are skipped, as are files whose extension,
                    // as Static.getFileExtension returns it, is not db.
                    if (backupFile.isDirectory() || backupFile.length() <= 0) continue;

                    String fileName = backupFile.getName();
                    if (Static.getFileExtension(backupFile.getName()).equals("db")) {
                        String fileSize = Static.getReadableFileSize(backupFile.length());
                        BackupFile backupFileItem =
                                new BackupFile(fileName, backupFile.getPath(), fileSize, backupFile.lastModified());
                        backupFilesList.add(backupFileItem);
                    }
                }
            }

            AppLog.d("backupFilesList.size(): " + backupFilesList.size());

            Collections.sort(backupFilesList, new Static.ComparatorByFileNameDesc());

            return backupFilesList;
        } catch (Exception e) {
            AppLog.e("Exception: " + e);
            errorMessage = e.getMessage();
            // Some exceptions carry no message, so the exception's own text is used for the toast
            // instead.
            if (errorMessage == null)
                errorMessage = e.toString();
            Static.showToast(errorMessage, Toast.LENGTH_SHORT);
            return null;
        }
    }
}
