/*
 * Drives the backup screen end to end. openFromSidemenu stores Emma and opens the screen, and the
 * menu's backup item writes a file whose name carries today's date, which the list must show. Liam
 * is saved afterwards, so restoring the listed backup must leave only Emma.
 */
package com.ralrizo.babydaybook.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the side menu: a backup appears in the list; data added later is gone after its restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreTest {

    @Test
    public void backupAppearsInListAndRestoreBringsBackItsData() throws Exception {
        BackupRestoreActivity activity = BackupTestUtil.openFromSidemenu();
        shadowOf(activity).clickMenuItem(R.id.item_backup);
        // Waits until the loader lists exactly one file; the list is laid out there, so position 0
        // has a view holder.
        RecyclerView list = BackupTestUtil.waitForList(activity, 1);
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        // The expected name is built from today's date, so the test assumes the backup is made on
        // the same day the check runs.
        assertEquals("BabyDaybook_" + DateTime.now().toString("yyyyMMdd") + ".db",
                ((TextView) item.itemView.findViewById(R.id.backup_file_name)).getText().toString());

        // Saved after the backup was written, so the restore must drop Liam.
        DataTestUtil.saveBaby("Liam", "boy");
        // Two, because openFromSidemenu already saved Emma.
        assertEquals(2, MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite().size());
        item.itemView.performClick();
        BackupTestUtil.confirm(activity, "DIALOG_CONFIRM_RESTORE");

        ArrayList<Baby> babies = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();
        assertEquals(1, babies.size());
        assertEquals("Emma", babies.get(0).getName());
    }
}
