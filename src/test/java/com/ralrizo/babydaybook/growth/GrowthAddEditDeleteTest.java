/*
 * Walks one growth record through add, edit and delete in GrowthActivity opened from home. The
 * activity is built from the intent home started on the growth button click, so it gets the baby
 * uid that home supplied. A record is added in kilograms, grams and centimetres. The baby is then
 * switched to unit conversion and the prefs to pounds, ounces and inches, the record is edited,
 * and the stored values are checked in metric. Finally it is deleted through the edit dialog's
 * neutral button and a confirm dialog, with flushLoads after each click so views have settled.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Growth opened from the home date bar: a measurement is added in metric units, edited in imperial
 * units, and deleted through its confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthAddEditDeleteTest {

    @Test
    public void addEditAndDeleteMeasurement() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        assertEquals(baby.getUid(), activity.getBabyUid());

        // add in kg/g and cm
        activity.findViewById(R.id.plus_fab).performClick();
        DataTestUtil.flushLoads();
        GrowthAddEditDialog dialog = (GrowthAddEditDialog) activity.getSupportFragmentManager().findFragmentByTag("GrowthAddEditDialog");
        // A new measurement has nothing to delete, so the neutral button is hidden in add mode.
        assertEquals(View.GONE, ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // weight1 and weight2 are kilograms and grams here, so 3 and 250 are stored as 3.25 kg.
        dialog = save(activity, "3", "250", "50.5", "34.5");
        List<Growth> list = MyApp.getInstance().uiDataCtrl.getGrowthList(baby.getUid());
        assertEquals(1, list.size());
        assertEquals(3.25, list.get(0).getWeight(), 0.001);
        assertEquals(50.5, list.get(0).getHeight(), 0.001);
        RecyclerView recycler = activity.findViewById(R.id.recycler_growth);
        assertEquals(1, recycler.getAdapter().getItemCount());

        // edit in lb/oz and inches, converted back to kg and cm for a baby with unit conversion
        baby.setConvertUnits(1);
        // Saved through the data controller so the activity reloads the baby with conversion on.
        // The three prefs choose the imperial units the dialog then uses.
        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);
        PrefsMgr.getInstance().prefs.edit().putString(PrefsMgr.PREF_GROWTH_WEIGHT_UNITS, PrefsMgr.GROWTH_WEIGHT_UNITS_POUNDS_AND_OUNCES)
                .putString(PrefsMgr.PREF_GROWTH_HEIGHT_UNITS, PrefsMgr.GROWTH_HEIGHT_UNITS_INCHES)
                .putString(PrefsMgr.PREF_GROWTH_HEAD_SIZE_UNITS, PrefsMgr.GROWTH_HEAD_SIZE_UNITS_INCHES).apply();
        DataTestUtil.flushLoads();
        // Clicking a row reopens the dialog in edit mode for that record.
        recycler.getChildAt(0).performClick();
        DataTestUtil.flushLoads();
        dialog = (GrowthAddEditDialog) activity.getSupportFragmentManager().findFragmentByTag("GrowthAddEditDialog");
        // 3.25 kg is about 7.17 lb, which weight1 shows as 7 whole pounds.
        assertEquals("7", ((EditText) dialog.getDialog().findViewById(R.id.weight1)).getText().toString());
        // 8 lb 0 oz is about 3.629 kg, 20 in is 50.8 cm and 13.5 in is 34.29 cm, and these are the
        // values the stored record must hold.
        dialog = save(activity, "8", "0", "20", "13.5");
        Growth growth = MyApp.getInstance().uiDataCtrl.getGrowthFromSqlite(list.get(0).getUid());
        assertEquals(3.629, growth.getWeight(), 0.001);
        assertEquals(50.8, growth.getHeight(), 0.001);
        assertEquals(34.29, growth.getHeadSize(), 0.001);
        assertEquals("8 lb", ((TextView) recycler.getChildAt(0).findViewById(R.id.weight1)).getText().toString());

        // delete after confirming
        recycler.getChildAt(0).performClick();
        DataTestUtil.flushLoads();
        dialog = (GrowthAddEditDialog) activity.getSupportFragmentManager().findFragmentByTag("GrowthAddEditDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DataTestUtil.flushLoads();
        // The confirm dialog is a child of the edit dialog, so it is looked up in that dialog's
        // child fragment manager.
        ConfirmDialog confirm = (ConfirmDialog) dialog.getChildFragmentManager().findFragmentByTag("DIALOG_CONFIRM_GROWTH_DELETE");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flushLoads();
        assertEquals(0, MyApp.getInstance().uiDataCtrl.getGrowthList(baby.getUid()).size());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    /**
     * Fills the four fields of the open dialog and presses save. The fields are read in the units
     * currently set, so callers pass kilograms and grams, or pounds and ounces, in weight1 and
     * weight2. Returns the dialog found before saving.
     */
    private GrowthAddEditDialog save(GrowthActivity activity, String weight1, String weight2, String height, String headSize) {
        // Flushes first so the dialog opened by the caller's click is attached before
        // findFragmentByTag looks for it.
        DataTestUtil.flushLoads();
        GrowthAddEditDialog dialog = (GrowthAddEditDialog) activity.getSupportFragmentManager().findFragmentByTag("GrowthAddEditDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.weight1)).setText(weight1);
        ((EditText) alert.findViewById(R.id.weight2)).setText(weight2);
        ((EditText) alert.findViewById(R.id.height)).setText(height);
        ((EditText) alert.findViewById(R.id.head_size)).setText(headSize);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flushLoads();
        return dialog;
    }
}
