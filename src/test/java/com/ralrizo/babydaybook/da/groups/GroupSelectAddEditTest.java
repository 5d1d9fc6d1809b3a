/*
 * Exercises a bottle's group through nested dialog fragments. The bottle dialog's group row opens
 * GroupSelectDialog as its child, which hosts GroupAddEditDialog, whose delete in turn hosts a
 * ConfirmDialog. The activity field is shared with openBottle, which reopens the bottle dialog
 * from the quick-launch row. Titles are read from the group list after laying it out by hand, and
 * stored values are checked through the controller and the last-group preference.
 */
package com.ralrizo.babydaybook.da.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DaAddEditDialog;
import com.ralrizo.babydaybook.da.DaTestUtil;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The group row of a bottle opens the group list: a group is added, chosen and saved with the
 * bottle and offered again for the next one, renamed, and deleted, which clears it everywhere.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectAddEditTest {

    /**
     * Set at the start of the test and used by openBottle.
     */
    private AppMainActivity activity;

    @Test
    public void addSelectEditDeleteGroup() {
        activity = DaTestUtil.startHome().get();
        DaAddEditDialog daDialog = openBottle();
        // A first bottle starts in the Other group.
        assertEquals("Other", groupTitle(daDialog));
        GroupSelectDialog select = openGroups(daDialog);
        // The default bottle groups, with Other last.
        assertEquals("Formula\nMothers milk\nOther\n", rows(select));

        select.getDialog().findViewById(R.id.add_new).performClick();
        DaTestUtil.flush();
        saveGroup(select, "Donor milk");
        // The new group sorts before the defaults while Other stays last.
        assertEquals("Donor milk\nFormula\nMothers milk\nOther\n", rows(select));
        // Tapping a row picks that group for the bottle dialog.
        row(select, 0).performClick();
        DaTestUtil.flush();
        assertEquals("Donor milk", groupTitle(daDialog));
        daDialog.positiveButton.performClick();
        DaTestUtil.flush();
        String bottleUid = daDialog.da.getUid();
        String groupUid = daDialog.da.getGroupUid();
        // The group chosen in the dialog is the one saved with the bottle.
        assertEquals(groupUid, MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(bottleUid).getGroupUid());

        // the next bottle starts in the last group, which the list shows as selected
        daDialog = openBottle();
        assertEquals("Donor milk", groupTitle(daDialog));
        select = openGroups(daDialog);
        assertTrue(((RadioButton) row(select, 0).findViewById(R.id.radio_button)).isChecked());
        // The edit control's second child shows on the selected Donor milk row and not on the
        // Other row.
        assertTrue(((TextView) ((ViewGroup) row(select, 0).findViewById(R.id.edit)).getChildAt(1)).isShown());
        assertFalse(((TextView) ((ViewGroup) row(select, 3).findViewById(R.id.edit)).getChildAt(1)).isShown());

        row(select, 0).findViewById(R.id.edit).performClick();
        DaTestUtil.flush();
        assertEquals("Donor milk", ((EditText) groupDialog(select).getDialog().findViewById(R.id.group_title)).getText().toString());
        // Renamed to Wet nurse, the group moves after Mothers milk and still comes before Other.
        saveGroup(select, "Wet nurse");
        assertEquals("Formula\nMothers milk\nWet nurse\nOther\n", rows(select));

        row(select, 2).findViewById(R.id.edit).performClick();
        DaTestUtil.flush();
        GroupAddEditDialog edit = groupDialog(select);
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DaTestUtil.flush();
        // The neutral button opens the delete confirmation as a child of the edit dialog.
        ConfirmDialog confirm = (ConfirmDialog) edit.getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROUP_DELETE");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DaTestUtil.flush();
        assertEquals("Formula\nMothers milk\nOther\n", rows(select));
        // With its group gone, the selection falls back to Other at row 2.
        assertTrue(((RadioButton) row(select, 2).findViewById(R.id.radio_button)).isChecked());
        // Deleting the group clears both the stored last group for bottles and the group of the
        // saved bottle.
        assertEquals("", GroupStatic.getLastGroupUidPref("emma_uid", "bottle"));
        assertEquals("", MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(bottleUid).getGroupUid());
    }

    private DaAddEditDialog openBottle() {
        DaTestUtil.quickLaunchItem(activity, 1).performClick();
        DaTestUtil.flush();
        return DaTestUtil.daDialog(activity, "bottle");
    }

    private static String groupTitle(DaAddEditDialog daDialog) {
        return ((TextView) daDialog.getDialog().findViewById(R.id.group_title)).getText().toString();
    }

    /**
     * The click goes to the group title's parent, which opens the list as a child of the bottle
     * dialog.
     */
    private static GroupSelectDialog openGroups(DaAddEditDialog daDialog) {
        ((View) daDialog.getDialog().findViewById(R.id.group_title).getParent()).performClick();
        DaTestUtil.flush();
        return (GroupSelectDialog) daDialog.getChildFragmentManager().findFragmentByTag("GroupSelectDialog");
    }

    private static GroupAddEditDialog groupDialog(GroupSelectDialog select) {
        return (GroupAddEditDialog) select.getChildFragmentManager().findFragmentByTag("GroupAddEditDialog");
    }

    private static void saveGroup(GroupSelectDialog select, String title) {
        DialogFragment edit = groupDialog(select);
        ((EditText) edit.getDialog().findViewById(R.id.group_title)).setText(title);
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DaTestUtil.flush();
    }

    private static RecyclerView list(GroupSelectDialog select) {
        RecyclerView recycler = select.getDialog().findViewById(R.id.recycler_groups);
        // Exact 800 by 2000 sizes bind every row, so findViewHolderForAdapterPosition finds them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 800, 2000);
        return recycler;
    }

    private static View row(GroupSelectDialog select, int position) {
        return list(select).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rows(GroupSelectDialog select) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list(select).getAdapter().getItemCount(); i++) {
            // Each title ends with a newline, matching the expected strings in the test.
            sb.append(((TextView) row(select, i).findViewById(R.id.title)).getText()).append('\n');
        }
        return sb.toString();
    }
}
