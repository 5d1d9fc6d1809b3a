/*
 * Shared helpers for the timeline tests. open starts home, clicks its timeline button and builds
 * the timeline from the intent home started, keeping both home and that intent in static fields so
 * a test can later hand home a result for that request. row and tap need a timeline returned by
 * open.
 */
package com.ralrizo.babydaybook.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.data.DataTestUtil;
import com.ralrizo.babydaybook.home.AppMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the timeline from the home date bar and taps a day's strip where the code draws it. */
class TimelineTestUtil {

    /**
     * Set by each call to open and read by tests afterwards; the latest call wins.
     */
    static ActivityController<AppMainActivity> home;
    static Intent intent;

    static TimelineActivity open() {
        home = DataTestUtil.startHomeAndClick(R.id.btn_open_timeline);
        intent = shadowOf(home.get()).getNextStartedActivity();
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        DataTestUtil.flushLoads();
        return activity;
    }

    static View row(TimelineActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_timeline);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and then
        // this line throws, so only visible positions may be asked for.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Draws the strip of the day at position and taps it at the hour along and the offset across it. */
    static void tap(TimelineActivity activity, int position, float hour, int across) {
        View strip = row(activity, position).findViewById(R.id.custom_timeline_view);
        // Drawing once into a spare bitmap runs the strip's draw code before the touch, so
        // anything it computes while drawing is ready when the taps are handled.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        // The longer side is taken as the time axis, so the same call works in both orientations.
        boolean horizontal = strip.getWidth() > strip.getHeight();
        // Hours map in a straight line: on a 480-pixel horizontal strip, hour 6 gives 480 * 6 / 24
        // = 120 pixels along.
        float along = (horizontal ? strip.getWidth() : strip.getHeight()) * hour / 24f;
        float x = horizontal ? along : across;
        float y = horizontal ? across : along;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        DataTestUtil.flushLoads();
    }
}
