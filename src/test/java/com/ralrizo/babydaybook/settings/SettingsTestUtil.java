/*
 * Holds the shared steps of the settings tests: start home with one baby, open settings the way
 * home launches it, pick an option from a settings list dialog, return home, and poll the home
 * screen for text. Tests call startHome first, then openSettings with its controller, then choose,
 * then backHome with the same controller, and finally waitFor and texts to read the result.
 * openSettings stops the home controller and backHome resumes it, so each openSettings is paired
 * with one backHome.
 */
package com.ralrizo.babydaybook.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.AppMainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app on its home screen and opens settings from the side menu. */
class SettingsTestUtil {

    /** Emma's values are kept metric and shown in the chosen units, as for a baby added in the app. */
    static ActivityController<AppMainActivity> startHome() {
        Baby baby = DataTestUtil.saveBaby("Emma", "girl");
        // The baby is saved and flushed before home starts, so home reads it with the unit flag
        // already set.
        baby.setConvertUnits(1);
        MyApp.getInstance().uiDataCtrl.updateOrCreateBaby(baby);
        DataTestUtil.flush();
        return DataTestUtil.startHome();
    }

    /** Opens settings from the side menu; the home screen stops behind it. */
    static SettingsFragment openSettings(ActivityController<AppMainActivity> home) {
        AppMainActivity main = home.get();
        main.findViewById(R.id.settings_button).performClick();
        // Pausing and stopping home mirrors it being covered by settings; backHome starts and
        // resumes it again.
        home.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
    }

    /** Leaves settings and shows the home screen again. */
    static void backHome(SettingsFragment settings, ActivityController<AppMainActivity> home) {
        settings.getActivity().finish();
        home.start().resume();
    }

    /** Waits for the screen's loads, laying it out each time, until done holds. */
    static void waitFor(Activity activity, BooleanSupplier done) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // Runs up to 100 rounds of about 20 ms each. If done never holds, it returns without
        // failing, and the caller's next assertion reports the problem.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            DataTestUtil.flushLoads();
            // Measuring and laying out the decor view at its current size creates the list rows
            // for freshly loaded data before the check runs.
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getWidth(), decor.getHeight());
            if (done.getAsBoolean()) return;
        }
    }

    /** The texts of the text views with the id that are not gone, one a line. */
    static String texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id);
    }

    private static String texts(View view, int id) {
        // A gone view and all its children are skipped, but invisible views still count.
        if (view.getVisibility() == View.GONE) return "";
        // A matching text view returns its text plus a line break; otherwise the children are
        // searched depth first, in child order.
        if (view.getId() == id && view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return sb.toString();
    }

    /** Clicks the preference under key, then the option whose title starts with title. */
    static void choose(SettingsFragment settings, String key, String dialogTag, String title) {
        settings.findPreference(key).performClick();
        DataTestUtil.flush();
        DialogFragment dialog = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag(dialogTag);
        ListView list = dialog.getDialog().findViewById(R.id.options_list);
        // Every option whose text starts with title is clicked, not just the first, and the
        // position is passed as the item id.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(title)) {
                list.performItemClick(null, i, i);
            }
        }
        // The second flush lets the dialog's choice be stored and applied before the caller goes
        // on.
        DataTestUtil.flush();
    }
}
