/*
 * Opens the add dialog for a new measurement and types one character too many into each of the
 * kilograms, grams and height fields. The dialog's input filters must refuse the extra characters
 * and leave the text as it was. Saving must then store only the accepted values.
 */
package com.ralrizo.babydaybook.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Typing past the digits the add dialog's input filters allow is refused, so only the accepted
 * value is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthInputFilterTest {

    @Test
    public void digitsBeyondFilterAreRefused() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        GrowthActivity activity = Robolectric.buildActivity(GrowthActivity.class,
                shadowOf(DataTestUtil.startHomeAndClick(R.id.btn_open_growth).get()).getNextStartedActivity()).setup().get();
        DataTestUtil.flushLoads();
        activity.findViewById(R.id.plus_fab).performClick();
        DataTestUtil.flushLoads();
        AlertDialog dialog = (AlertDialog) ((GrowthAddEditDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("GrowthAddEditDialog")).getDialog();
        EditText kilograms = dialog.findViewById(R.id.weight1);
        EditText grams = dialog.findViewById(R.id.weight2);
        EditText height = dialog.findViewById(R.id.height);
        kilograms.setText("3");
        // Appending goes through the same input filters as typing, so a refused character never
        // reaches the text. Here the decimal point after the kilograms is refused.
        kilograms.getText().append(".");
        grams.setText("250");
        // A fourth digit in grams is refused, so the field stays at 250.
        grams.getText().append("0");
        height.setText("54.2");
        // Height keeps one decimal digit, so 54.25 is refused and 54.2 stays.
        height.getText().append("5");
        assertEquals("3", kilograms.getText().toString());
        assertEquals("250", grams.getText().toString());
        assertEquals("54.2", height.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flushLoads();
        Growth growth = MyApp.getInstance().uiDataCtrl.getLastGrowthFromSqlite(baby.getUid());
        // 3 kg and 250 g give the stored 3.25 kg.
        assertEquals(3.25, growth.getWeight(), 0.001);
        assertEquals(54.2, growth.getHeight(), 0.001);
    }
}
