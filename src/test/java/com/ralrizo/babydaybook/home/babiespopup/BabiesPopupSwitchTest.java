/*
 * Saves three babies with Emma active and opens the babies popup by clicking the toolbar's custom
 * view. It reads the popup through Robolectric's application shadow and picks Noah's row. It then
 * checks that the popup closed, the stored active uid changed and the toolbar name followed, all
 * in the same running activity.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tapping the toolbar's baby header opens the popup of the other babies (with three babies);
 * picking one makes it active.
 */
@RunWith(RobolectricTestRunner.class)
public class BabiesPopupSwitchTest {

    @Test
    public void popupSwitchesActiveBaby() {
        DataTestUtil.saveBaby("Emma", "girl");
        DataTestUtil.saveBaby("Liam", "boy");
        DataTestUtil.saveBaby("Noah", "boy");
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        // The uids here match the saved names, and the later noah_uid check relies on the same
        // pattern.
        PrefsMgr.getInstance().setPrefActiveBabyUid("emma_uid", false);

        try (ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            AppMainActivity activity = controller.get();
            activity.getSupportActionBar().getCustomView().findViewById(R.id.custom_toolbar_container).performClick();
            DataTestUtil.flush();

            // The popup is not reached through the activity. Robolectric's application shadow
            // records the most recent popup window shown.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = (RecyclerView) popup.getContentView();
            assertEquals(2, list.getAdapter().getItemCount()); // the others, not Emma
            // With Emma left out, Noah sits at adapter position 1.
            RecyclerView.ViewHolder noahRow = list.findViewHolderForAdapterPosition(1);
            assertEquals("Noah", ((TextView) noahRow.itemView.findViewById(R.id.baby_name)).getText().toString());
            noahRow.itemView.performClick();
            DataTestUtil.flush();

            // Picking a row closes the popup and switches the baby without restarting the
            // activity.
            assertFalse(popup.isShowing());
            assertEquals("noah_uid", PrefsMgr.getInstance().getPrefActiveBabyUid());
            TextView toolbarName = activity.getSupportActionBar().getCustomView().findViewById(R.id.baby_name);
            assertEquals("Noah", toolbarName.getText().toString());
        }
    }
}
