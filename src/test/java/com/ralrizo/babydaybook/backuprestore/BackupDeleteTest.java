/*
 * Makes one backup through the menu and checks that exactly one file sits in the backup folder. It
 * then taps the row's delete icon and confirms, after which the list must reload to zero rows, the
 * file must be gone and the empty-list message must show.
 */
package com.ralrizo.babydaybook.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting a listed backup through its confirm dialog removes the file and empties the list. */
@RunWith(RobolectricTestRunner.class)
public class BackupDeleteTest {

    @Test
    public void deleteWithConfirmRemovesBackupFile() throws Exception {
        BackupRestoreActivity activity = BackupTestUtil.openFromSidemenu();
        shadowOf(activity).clickMenuItem(R.id.item_backup);
        RecyclerView list = BackupTestUtil.waitForList(activity, 1);
        // The File object is kept so that its existence can still be checked after the list has
        // emptied.
        File[] files = new File(Static.PATH_SD_BACKUP).listFiles();
        assertEquals(1, files.length);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        BackupTestUtil.confirm(activity, "DIALOG_CONFIRM_BACKUP_FILE_DELETE");
        // Waits for the reload that follows the delete; the visibility check below relies on it.
        BackupTestUtil.waitForList(activity, 0);

        assertFalse(files[0].exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_files_found).getVisibility());
    }
}
