/*
 * Seeds the backup folder with two files before the screen opens: Other.db, a real SQLite database
 * set to the app's version code but holding only a notes table, and Gone.db, a plain text file.
 * The row at position 1 is tapped, then Gone.db is deleted before the restore is confirmed, so the
 * restore meets a missing file and must toast the error with that path. Emma, saved by
 * openFromSidemenu, must still be readable afterwards. Restoring Other.db must then fail on the
 * absent babies table.
 */
package com.ralrizo.babydaybook.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.models.Baby;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Restoring a listed backup that is gone meanwhile fails with the error toast and leaves the app's
 * data readable; restoring a database at the app's version that holds none of its tables fails too.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreInvalidFileTest {

    @Test
    public void restoreOfMissingFileOrDatabaseWithoutAppTablesFails() throws Exception {
        File other = new File(Static.PATH_SD_BACKUP, "Other.db");
        other.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        db.execSQL("CREATE TABLE notes (text TEXT)");
        // Set to the app's version code so that the only difference from a real backup is its
        // tables.
        db.setVersion(Static.getAppVersionCode());
        db.close();
        File gone = new File(Static.PATH_SD_BACKUP, "Gone.db");
        try (FileWriter writer = new FileWriter(gone)) {
            writer.write("backup");
        }

        BackupRestoreActivity activity = BackupTestUtil.openFromSidemenu();
        // Two rows are expected; position 1 is taken to be Gone.db, the file deleted before
        // confirming.
        BackupTestUtil.waitForList(activity, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        gone.delete();
        BackupTestUtil.confirm(activity, "DIALOG_CONFIRM_RESTORE");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                MyApp.getInstance().getString(R.string.error_occurred_try_again) + ": " + gone.getPath()));
        // The read runs on its own thread with a five-second limit, so a restore that left the
        // database stuck fails the test with a timeout instead of hanging it.
        Future<Baby> emma = Executors.newSingleThreadExecutor().submit(() -> MyApp.getInstance().uiDataCtrl.getBabyFromSqlite("emma_uid"));
        assertEquals("Emma", emma.get(5, TimeUnit.SECONDS).getName());

        // After the failed restore the list reloads to the single Other.db row.
        BackupTestUtil.waitForList(activity, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        BackupTestUtil.confirm(activity, "DIALOG_CONFIRM_RESTORE");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                MyApp.getInstance().getString(R.string.error_occurred_try_again) + ": no such table: babies"));
    }
}
