/*
 * Follows the stats flow from a bottle dialog. The started intent is captured from the home
 * activity and used to build StatsActivity, whose type card opens the type select dialog. The test
 * checks the list's marked row, and that picking another row updates the card and closes the
 * dialog.
 */
package com.ralrizo.babydaybook.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.stats.StatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stats button of a bottle's dialog opens stats on bottles; its type card opens the type
 * select dialog with bottle marked, and a picked type becomes the stats type.
 */
@RunWith(RobolectricTestRunner.class)
public class DaTypeSelectTest {

    @Test
    public void pickTypeForStats() {
        AppMainActivity home = DaTestUtil.startHome().get();
        DaTestUtil.quickLaunchItem(home, 1).performClick();
        DaTestUtil.flush();
        DaTestUtil.daDialog(home, "bottle").getDialog().findViewById(R.id.stats).performClick();
        // Robolectric only records the started intent; the stats activity is built from it below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());

        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        DaTestUtil.flush();
        stats.findViewById(R.id.selected_da_type_card).performClick();
        DaTestUtil.flush();
        DaTypeSelectDialog dialog = (DaTypeSelectDialog) stats.getSupportFragmentManager().findFragmentByTag("DaTypeSelectDialog");
        ListView list = dialog.getDialog().findViewById(R.id.da_types_listview);
        // Fifteen types, as in the types config list.
        assertEquals(15, list.getAdapter().getCount());
        View bottleRow = list.getAdapter().getView(1, null, list);
        assertEquals("Bottle", ((TextView) bottleRow.findViewById(R.id.title)).getText().toString());
        // The type the stats were opened with is the one marked.
        assertTrue(((RadioButton) bottleRow.findViewById(R.id.radio_button)).isChecked());

        // Position 2 is Diaper, the third default type.
        shadowOf(list).performItemClick(2);
        DaTestUtil.flush();
        assertEquals("Diaper", ((TextView) stats.findViewById(R.id.selected_da_type)).getText().toString());
        // Picking a type dismisses the select dialog.
        assertEquals(null, stats.getSupportFragmentManager().findFragmentByTag("DaTypeSelectDialog"));
    }
}
