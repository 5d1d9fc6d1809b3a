package com.ralrizo.babydaybook.backuprestore;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Restoring a database at the app's version that holds none of its tables fails with the error toast. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreInvalidFileTest {

    @Test
    public void restoreOfDatabaseWithoutAppTablesFails() throws Exception {
        File other = new File(Static.PATH_SD_BACKUP, "Other.db");
        other.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        db.execSQL("CREATE TABLE notes (text TEXT)");
        db.setVersion(Static.getAppVersionCode());
        db.close();

        BackupRestoreActivity activity = BackupTestUtil.openFromSidemenu();
        BackupTestUtil.waitForList(activity, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        BackupTestUtil.confirm(activity, "DIALOG_CONFIRM_RESTORE");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                MyApp.getInstance().getString(R.string.error_occurred_try_again) + ": no such table: babies"));
    }
}
