/*
 * Holds helpers shared by the daily action UI tests. startHome stores a baby with the clock fixed
 * at noon and starts the home activity, and the finders look up views and dialog fragments by
 * their ids and tags. Lists are measured and laid out by hand with exact sizes, because a
 * RecyclerView only has views for the positions its layout manager has laid out; without that, row
 * lookups return null. Each tap is followed by flush so data and loaders settle before the next
 * assertion.
 */
package com.ralrizo.babydaybook.da;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.home.dalist.DayFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.robolectric.android.controller.ActivityController;

/** Starts the home screen for a stored baby and finds what the daily action tests tap. */
public class DaTestUtil {

    /** The app's clock (Joda) stands at noon today, so the day's actions stay on one day. */
    public static ActivityController<AppMainActivity> startHome() {
        // A fixed clock keeps every DateTime.now() in the tests equal until a test moves it.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        // The baby is stored before the activity starts, so the home screen opens on it.
        DataTestUtil.saveBaby("Emma", "girl");
        ActivityController<AppMainActivity> controller = DataTestUtil.startHome();
        flush();
        return controller;
    }

    /** Waits for the data controllers and the live data loaders, then idles the main looper. */
    public static void flush() {
        DataTestUtil.flushLoads();
    }

    /** The quick-launch row item at the position of its type in the baby's type list. */
    public static View quickLaunchItem(AppMainActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_da_types);
        // The large width lets the row bind items well past the first few, so findViewByPosition
        // does not return null for them.
        layout(recycler, 4000, 300);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** Today's day list, laid out so its rows are bound. */
    public static RecyclerView dayList(AppMainActivity activity) {
        // The pager's current page is today, and the matching DayFragment is found by its number;
        // null is returned when no such fragment is attached.
        int today = ((ViewPager) activity.findViewById(R.id.days_pager)).getCurrentItem();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DayFragment && ((DayFragment) fragment).getNum() == today) {
                RecyclerView recycler = fragment.getView().findViewById(R.id.recycler_da);
                layout(recycler, 1000, 6000);
                return recycler;
            }
        }
        return null;
    }

    /** Taps the day list row at the adapter position (the summary is row 0). */
    public static void tapDayListRow(AppMainActivity activity, int position) {
        // Fails with a null pointer when the position has no bound row.
        dayList(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.da_container).performClick();
        flush();
    }

    /** The texts of the view's shown text views, one a line. */
    public static String texts(View view) {
        // Hidden views and their children add nothing, and any view that is neither a text view
        // nor a group yields an empty string.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    public static DaAddEditDialog daDialog(AppMainActivity activity, String daType) {
        // Null when no dialog for the type is shown.
        return (DaAddEditDialog) activity.getSupportFragmentManager().findFragmentByTag(DailyActionStatic.getDialogTag(daType));
    }
}
