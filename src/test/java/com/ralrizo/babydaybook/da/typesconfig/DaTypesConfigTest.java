/*
 * Opens the types config dialog from the last quick-launch item, reorders and switches off types
 * in its list, and checks the home row after saving and after resetting. The list is laid out by
 * hand before each row lookup. drag feeds raw touch events on a row's drag handle, so the list's
 * own drag handling moves the row. Only the leading three or four entries of each list are
 * compared.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.da.DaTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The config button at the end of the quick-launch row opens the baby's type list: a type dragged
 * up by its handle and a type switched off change the row; Initial brings the default row back.
 */
@RunWith(RobolectricTestRunner.class)
public class DaTypesConfigTest {

    @Test
    public void reorderAndHideTypes() {
        AppMainActivity activity = DaTestUtil.startHome().get();
        DaTypesConfigDialog dialog = openConfig(activity);
        // The RecyclerView is the first child of the container with this id.
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.getDialog().findViewById(R.id.da_types_config_listview)).getChildAt(0);
        assertEquals(15, list.getAdapter().getItemCount());

        // diaper (third) is dragged to the top, bottle is switched off
        drag(list, 2, 0);
        // After the drag, row 2 holds Bottle, and tapping its title switches it off.
        row(list, 2).findViewById(R.id.title).performClick();
        // Bottle stays in the config list while switched off; only the home row drops it.
        assertEquals("Diaper\nBreastfeeding\nBottle\nSleeping\n", titles(list, 4));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DaTestUtil.flush();
        // The saved order reaches the home row without the switched-off type.
        assertEquals("Diaper\nBreastfeeding\nSleeping\n", quickLaunch(activity, 3));

        dialog = openConfig(activity);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DaTestUtil.flush();
        // The neutral button restores the default order with every type shown.
        assertEquals("Breastfeeding\nBottle\nDiaper\n", quickLaunch(activity, 3));
    }

    private static DaTypesConfigDialog openConfig(AppMainActivity activity) {
        RecyclerView row = activity.findViewById(R.id.recycler_da_types);
        // The config button is the row's last item.
        DaTestUtil.quickLaunchItem(activity, row.getAdapter().getItemCount() - 1).performClick();
        DaTestUtil.flush();
        return (DaTypesConfigDialog) activity.getSupportFragmentManager().findFragmentByTag("DaTypesConfigDialog");
    }

    private static String quickLaunch(AppMainActivity activity, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(DaTestUtil.texts(DaTestUtil.quickLaunchItem(activity, i)));
        return sb.toString();
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titles(RecyclerView list, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(((TextView) row(list, i).findViewById(R.id.title)).getText()).append('\n');
        return sb.toString();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    /** Presses the row's handle and moves it up in half-row steps to the target row. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = row(list, from);
        View handle = row.findViewById(R.id.drag_handle);
        // The handle's center: x from its place in the row, y from the row's top plus the handle's
        // top.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        float step = row.getHeight() / 2f;
        // For a move from row 2 to 0 this sends five moves of half a row each, ending two and a
        // half rows up. A layout follows each move so the list sees the row's new place.
        for (int i = 1; i <= (from - to) * 2 + 1; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * step, 0));
            layout(list);
        }
        // Released two rows up, on the target row.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - (from - to) * 2 * step, 0));
        DaTestUtil.flush();
    }
}
