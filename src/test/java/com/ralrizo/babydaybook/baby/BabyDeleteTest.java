/*
 * Sets up two babies with Liam active and one diaper action belonging to him, opens Liam's edit
 * screen from the side menu and presses delete. The edit screen only finishes with a result. The
 * test relays that result to the home activity itself, after which the side-menu fragment shows a
 * confirm dialog whose positive button performs the deletion. The asserts then check storage, the
 * side-menu list, the active-baby preference and the toolbar.
 */
package com.ralrizo.babydaybook.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deleting the active baby from its edit screen: the side menu asks to confirm, then the baby and
 * its daily actions are gone and the other baby becomes active.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyDeleteTest {

    @Test
    public void deleteActiveBabyWithItsData() {
        DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveBaby("Liam", "boy");
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid("liam_uid", false);
        // The daily action belongs to Liam, so its disappearance shows that deleting a baby also
        // deletes its data.
        DailyAction da = new DailyAction("da_uid", "liam_uid");
        da.setType("diaper");
        da.setStartMillis(DateTime.now().getMillis());
        MyApp.getInstance().uiDataCtrl.updateOrCreateDailyAction(da);

        try (ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            RecyclerView sidemenu = home.get().findViewById(R.id.recycler_sidemenu);
            // Item ids are the uids' hashCodes, and baby_fab1 on Liam's row starts his edit
            // screen.
            sidemenu.findViewHolderForItemId("liam_uid".hashCode()).itemView.findViewById(R.id.baby_fab1).performClick();
            Intent editIntent = shadowOf(home.get()).getNextStartedActivity();
            try (ActivityController<BabyInfoActivity> edit = Robolectric.buildActivity(BabyInfoActivity.class, editIntent).setup()) {
                DataTestUtil.flush();
                // Delete removes nothing at this point; it only finishes the screen with a result.
                shadowOf(edit.get()).clickMenuItem(R.id.item_delete);
                assertTrue(edit.get().isFinishing());
                // Robolectric does not pass a finished activity's result to its caller, so the
                // code and data are delivered by hand under the original intent.
                shadowOf(home.get()).receiveResult(editIntent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
            }
            DataTestUtil.flush();

            Fragment sidemenuFragment = home.get().getSupportFragmentManager().findFragmentByTag("SidemenuFragment");
            // The dialog lives in the side-menu fragment's child manager under this tag, so it has
            // to be looked up there.
            ConfirmDialog confirm = (ConfirmDialog) sidemenuFragment.getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_BABY_DELETE");
            ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DataTestUtil.flush();

            assertNull(MyApp.getInstance().uiDataCtrl.getBabyFromSqlite("liam_uid"));
            assertNull(MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite("da_uid"));
            assertEquals(2, sidemenu.getAdapter().getItemCount()); // Emma and the bottom row
            // With Liam gone, the remaining baby becomes active and the toolbar follows it.
            assertEquals("emma_uid", PrefsMgr.getInstance().getPrefActiveBabyUid());
            TextView toolbarName = home.get().getSupportActionBar().getCustomView().findViewById(R.id.baby_name);
            assertEquals("Emma", toolbarName.getText().toString());
        }
    }
}
