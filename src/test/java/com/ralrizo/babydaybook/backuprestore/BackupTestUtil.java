/*
 * Shared steps for the backup tests. openFromSidemenu prepares app state and opens the backup
 * screen the way the home screen starts it. waitForList polls the loader and lays the list out so
 * its rows have view holders, and confirm presses a dialog's positive button between two flushes.
 * Each test calls openFromSidemenu first, since it also saves the baby Emma that the tests rely
 * on.
 */
package com.ralrizo.babydaybook.backuprestore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.robolectric.Robolectric;

/** Opens the backup screen from the home screen's side menu, with storage permission granted. */
class BackupTestUtil {

    /**
     * Marks the intro as shown and grants storage permission before the home activity is built. It
     * then clicks the side menu's backup button and builds the backup activity from the intent
     * that click started.
     */
    static BackupRestoreActivity openFromSidemenu() {
        DataTestUtil.saveBaby("Emma", "girl");
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Flushes pending data work so the home screen has settled before the click.
        DataTestUtil.flush();
        main.findViewById(R.id.backup_restore_button).performClick();
        return Robolectric.buildActivity(BackupRestoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Waits for the backup files loader until the list holds count files. */
    static RecyclerView waitForList(BackupRestoreActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_backup_files);
        // Polls up to 100 times at 50 ms, about five seconds. If the count never matches, the list
        // is returned anyway and the caller's assertion fails.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            DataTestUtil.flush();
        }
        // Measuring and laying out at 1000 by 1000 makes the RecyclerView create view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Presses OK in the confirm dialog shown under tag, then waits for the data threads. */
    static void confirm(BackupRestoreActivity activity, String tag) {
        // The first flush lets the dialog fragment be added so findFragmentByTag can find it; the
        // second waits for the work that the OK press starts.
        DataTestUtil.flush();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flush();
    }
}
