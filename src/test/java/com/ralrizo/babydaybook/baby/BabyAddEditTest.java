/*
 * Runs the whole add-and-edit flow through real activities under Robolectric. With Emma already
 * saved, the home screen starts the baby screen, the test fills every field and saves, then checks
 * the stored record and the toolbar. It then reopens the same baby for editing and tries bad names
 * before a valid rename. Started intents are taken from the home shadow and handed to new
 * controllers by hand. DataTestUtil.flush follows each step so queued work lands before the
 * asserts.
 */
package com.ralrizo.babydaybook.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Side menu: create a new baby (name, gender, birthday, colour, photo), which becomes the active
 * one; then edit it, where an empty name and another baby's name are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyAddEditTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAndEditBabyFromSidemenu() throws Exception {
        // Emma is saved first, so the home screen has an existing baby and the duplicate-name
        // check later has a name to collide with.
        DataTestUtil.saveBaby("Emma", "girl");
        // Preferences are written before buildActivity, so they are in place when the home screen
        // is created.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        PrefsMgr.getInstance().setPrefActiveBabyUid("emma_uid", false);

        try (ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class).setup()) {
            DataTestUtil.flush();
            RecyclerView sidemenu = home.get().findViewById(R.id.recycler_sidemenu);
            // With one baby saved, row 1 is the row after Emma's and holds the create button. The
            // add screen is captured as an intent, not run by the home activity.
            sidemenu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.create_new_baby_button).performClick();
            Intent addIntent = shadowOf(home.get()).getNextStartedActivity();
            // No baby uid in the intent means the screen opens for a new baby.
            assertNull(addIntent.getStringExtra("EXTRA_BABY_UID"));

            // The birthday is the start of the day ten days back, matching a date-only picker, so
            // the stored millis can be compared exactly.
            DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusDays(10);
            String uid;
            try (ActivityController<BabyInfoActivity> add = Robolectric.buildActivity(BabyInfoActivity.class, addIntent).setup()) {
                DataTestUtil.flush();
                BabyInfoActivity activity = add.get();
                ((EditText) activity.findViewById(R.id.baby_name)).setText("Lily");
                // Boy is clicked and then girl, so the checks below prove the selection moves away
                // from boy rather than just reading an initial state.
                activity.findViewById(R.id.boy_layout).performClick();
                activity.findViewById(R.id.girl_layout).performClick();
                // The selected gender's image draws in its own colours, so its centre pixel
                // matches the raw resource. The unselected image is grey_500 at the same spot.
                assertEquals(centerPixel(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_girl_color)),
                        centerPixel(drawnImage(activity, R.id.girl_layout)));
                assertEquals(ContextCompat.getColor(activity, R.color.grey_500), centerPixel(drawnImage(activity, R.id.boy_layout)));
                pickBirthday(activity, birthday);
                RecyclerView colors = activity.findViewById(R.id.colors_gridview);
                // This is position 2 of the colour grid. The assertion further down shows it is
                // android_blue.
                colors.findViewHolderForAdapterPosition(2).itemView.performClick();
                pickPhoto(activity);

                // Saving finishes the screen and makes the new baby active, which is why its uid
                // is then read from preferences.
                shadowOf(activity).clickMenuItem(R.id.item_save);
                assertTrue(activity.isFinishing());
                uid = PrefsMgr.getInstance().getPrefActiveBabyUid();
            }
            // The photo is written after the save, so the record is polled until it has one.
            Baby lily = awaitPhoto(uid);
            assertEquals("Lily", lily.getName());
            assertEquals("girl", lily.getGender());
            assertEquals(birthday.getMillis(), lily.getBirthdayMillis());
            // The colour is stored as the hex string that ThemeUtils.getColorString builds.
            assertEquals(ThemeUtils.getColorString(R.color.android_blue), lily.getUiColorCode());
            assertNotNull(lily.getPhotoBase64());
            // The still-running home toolbar already shows the new active baby.
            assertEquals("Lily", toolbarName(home.get()));

            // Side-menu rows use the uid's hashCode as their stable id, and baby_fab1 on that row
            // starts the edit screen.
            sidemenu.findViewHolderForItemId(uid.hashCode()).itemView.findViewById(R.id.baby_fab1).performClick();
            Intent editIntent = shadowOf(home.get()).getNextStartedActivity();
            try (ActivityController<BabyInfoActivity> edit = Robolectric.buildActivity(BabyInfoActivity.class, editIntent).setup()) {
                DataTestUtil.flush();
                BabyInfoActivity activity = edit.get();
                EditText name = activity.findViewById(R.id.baby_name);
                assertEquals("Lily", name.getText().toString());
                // A single space must be refused as an empty name with its own toast.
                name.setText(" ");
                shadowOf(activity).clickMenuItem(R.id.item_save);
                DataTestUtil.flush();
                assertEquals(activity.getString(R.string.baby_name_not_entered), ShadowToast.getTextOfLatestToast());
                // Emma is another baby's name, so this save is refused too and the screen stays
                // open.
                name.setText("Emma");
                shadowOf(activity).clickMenuItem(R.id.item_save);
                DataTestUtil.flush();
                assertEquals(activity.getString(R.string.baby_with_same_name_exists), ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());

                // Lilly differs from Emma, so the rename goes through and the screen finishes
                // immediately.
                name.setText("Lilly");
                shadowOf(activity).clickMenuItem(R.id.item_save);
                assertTrue(activity.isFinishing());
            }
            DataTestUtil.flush();
            assertEquals("Lilly", MyApp.getInstance().uiDataCtrl.getBabyFromSqlite(uid).getName());
            // Editing must rename, not add, so the count is still two: Emma and Lilly.
            assertEquals(2, MyApp.getInstance().uiDataCtrl.getBabiesCountFromSqlite());
            assertEquals("Lilly", toolbarName(home.get()));
        }
    }

    /** A gender choice's image as the screen draws it. */
    private static Bitmap drawnImage(BabyInfoActivity activity, int layoutId) {
        // The first child of the gender layout is taken as its image. createBitmap needs the view
        // laid out with a non-zero size, which setup has done.
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode on the test is what lets this draw real pixels.
        image.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centerPixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void pickBirthday(BabyInfoActivity activity, DateTime birthday) {
        ((View) activity.findViewById(R.id.baby_birthday).getParent()).performClick();
        DataTestUtil.flush();
        // The picker is a child of the fragment tagged TAG_BABY_INFO, not of the activity.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("TAG_BABY_INFO");
        MyDatePickerDialog picker = (MyDatePickerDialog) fragment.getChildFragmentManager()
                .findFragmentByTag("DIALOG_BIRTHDAY_DATE_PICKER");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_datepicker))
                .updateDate(birthday.getYear(), birthday.getMonthOfYear() - 1, birthday.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTestUtil.flush();
    }

    /** Storage permission granted, the photo view opens the image chooser, which returns a file. */
    private static void pickPhoto(BabyInfoActivity activity) throws Exception {
        // Granting storage permission first means the photo click goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.baby_photo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A blank 40×40 PNG in the cache directory is returned as the chosen image.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser's result is handed back as a file uri with RESULT_OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        DataTestUtil.flush();
    }

    /** The photo is scaled and stored in the background after the save. */
    private static Baby awaitPhoto(String uid) throws InterruptedException {
        Baby baby = null;
        // Polls up to 100 times, 50 ms apart, for about five seconds, and stops as soon as a
        // record with a photo is read.
        for (int i = 0; i < 100 && (baby == null || baby.getPhotoBase64() == null); i++) {
            Thread.sleep(50);
            DataTestUtil.flush();
            baby = MyApp.getInstance().uiDataCtrl.getBabyFromSqlite(uid);
        }
        // After the time runs out this can be null or a baby without a photo, which makes the
        // caller's asserts fail.
        return baby;
    }

    private static String toolbarName(AppMainActivity activity) {
        // The name is read from the custom view set on the home action bar.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.baby_name)).getText().toString();
    }
}
