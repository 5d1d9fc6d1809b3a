/*
 * Shows the active baby's daily actions as coloured blocks on a WeekView calendar, with a row of
 * per-type filter buttons and options to save or share the calendar as a PNG (Pro only).
 * reloadDaTypeFilters fills enabledDaTypes from the "enabled_timeline_da_types" preference, and
 * getEventsForMonth reads it for every month that WeekView requests through onMonthChange. Tapping
 * a filter updates the list and the preference, rebuilds the buttons and makes WeekView reload its
 * events. The week view is built only while a baby is active, either in onCreateView or later in
 * onResume, and the no-baby panel is shown otherwise.
 */
package com.ralrizo.babydaybook.timeline;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.controllers.AvailableInProCtrl;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.NoBabyFoundViewClickedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.settings.PrefsMgr;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.PermissionsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class TimelineFragment extends Fragment implements MonthLoader.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener {

    private ViewGroup rootView;
    private ViewGroup fragmentContainer;
    private ViewGroup noBabyView;

    private WeekView weekView;
    private ViewGroup daTypesFilters;
    private ArrayList<String> enabledDaTypes;
    private TextView visibleYearMonth;
    private AvailableInProCtrl availableInProCtrl;

    /**
     * Read once from the application singleton when the fragment object is created; it supplies
     * both the month queries and the lookup on event click.
     */
    private UiDataCtrl uiDataCtrl = MyApp.getInstance().uiDataCtrl;

    public static TimelineFragment newInstance(Bundle bundle) {
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        rootView = (ViewGroup) inflater.inflate(R.layout.timeline_fragment, container, false);

        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        availableInProCtrl = new AvailableInProCtrl(getContext(), rootView, R.drawable.ic_timeline_white_96dp, 0);
        noBabyView = (ViewGroup) rootView.findViewById(R.id.no_baby);

        // set click listener for "Add Baby"
        noBabyView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NoBabyFoundViewClickedEvent());
            }
        });

        // setup timeline view only if there is an active baby
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            // With no active baby, weekView and enabledDaTypes stay null; onResume builds them
            // later if a baby has become active.
            setupWeekView(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timeline_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save and share are hidden when there is no active baby, because the image comes from
        // weekView, which exists only in that case.
        menu.findItem(R.id.item_save).setVisible(ActiveBabyMgr.getInstance().isActiveBabySet());
        menu.findItem(R.id.item_share).setVisible(ActiveBabyMgr.getInstance().isActiveBabySet());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;

        int id = item.getItemId();

        // Returns true only for save and share; any other item returns false and is left to other
        // handlers.
        switch (id) {
            case R.id.item_save:
                itemHandled = true;

                if (Static.isPro()) {
                    // When storage permission is missing, only the request is started (code 100,
                    // with a rationale dialog tag), so nothing is saved during this call.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveTimelineImage();
                    } else {
                        PermissionsUtils.askForPermission((AppCompatActivity) getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, 100,
                                "DIALOG_CONFIRM_RATIONALE_STORAGE", R.string.storage_permission_rationale_text);
                    }
                } else {
                    Snackbar.make(rootView, R.string.available_in_pro, Snackbar.LENGTH_SHORT).show();
                }

                break;

            case R.id.item_share:
                itemHandled = true;

                if (Static.isPro()) {
                    shareTimelineImage();
                } else {
                    Snackbar.make(rootView, R.string.available_in_pro, Snackbar.LENGTH_SHORT).show();
                }

                break;
        }

        return itemHandled;
    }

    private void saveTimelineImage() {
        // create folder
        File folder = new File(Static.PATH_SD_TIMELINE);
        folder.mkdirs();

        // The current milliseconds in the name keep each saved file name distinct.
        String fileName = "BabyDaybook_timeline_" + System.currentTimeMillis() + ".png";
        String filePath = folder.getPath() + "/" + fileName;

        // save the image and show a hint with its path
        try {
            saveBitmapToFile(filePath);

            final String toastHint = String.format(getString(R.string.saved_to), filePath);
            Static.showToast(toastHint, Toast.LENGTH_LONG);
        } catch (Exception e) {
            // Any failure, whether opening the file or rendering the bitmap, ends in a short toast
            // instead of an exception.
            AppLog.e("Exception: " + e);
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file), Toast.LENGTH_SHORT);
        }
    }

    private void saveBitmapToFile(String filePath) throws Exception {
        AppLog.d("filePath: " + filePath);

        FileOutputStream out = new FileOutputStream(filePath);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        getWeekViewBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void shareTimelineImage() {
        String fileName = "BabyDaybook_timeline_" + System.currentTimeMillis() + ".png";

        File cacheDir = MyApp.getInstance().getExternalCacheDir();
        File tempFile = null;

        try {
            // getExternalCacheDir can return null when external storage is unavailable; the thrown
            // exception routes that case into the same error toast as a failed write.
            if (cacheDir != null) {
                tempFile = new File(String.format("%s/%s", cacheDir.getPath(), fileName));
                saveBitmapToFile(tempFile.getPath());
            } else {
                throw new Exception("Cache directory not found");
            }

            // The chooser is given a file Uri that points into the app's external cache, and it is
            // started with request code 5.
            Uri photoURI = Uri.fromFile(tempFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivityForResult(Intent.createChooser(shareIntent, getText(R.string.share)), 5);

        } catch (Exception e) {
            Static.showToast(MyApp.getInstance().getString(R.string.unable_to_create_file) + ": " + e, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The last visible day is stored under the FIRST_VISIBLE_DAY key; setupWeekView subtracts
        // the visible day count minus one from it, so the same range of days comes back. The first
        // visible hour is stored truncated to an int.
        if (outState != null && weekView != null && weekView.getLastVisibleDay() != null) {
            outState.putLong("FIRST_VISIBLE_DAY_MILLIS_STATE_KEY", weekView.getLastVisibleDay().getTimeInMillis());
            outState.putInt("FIRST_VISIBLE_HOUR_STATE_KEY", (int) weekView.getFirstVisibleHour());
        }
    }

    private void updateBabyVisibility() {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            fragmentContainer.setVisibility(ViewGroup.VISIBLE);
            noBabyView.setVisibility(ViewGroup.GONE);
        } else {
            fragmentContainer.setVisibility(ViewGroup.GONE);
            noBabyView.setVisibility(ViewGroup.VISIBLE);
        }
    }

    private void setupWeekView(Bundle savedInstanceState) {
        visibleYearMonth = (TextView) rootView.findViewById(R.id.visible_year_month);

        // Get a reference for the week view in the layout.
        weekView = (WeekView) rootView.findViewById(R.id.week_view);

        // The header label follows the first visible day as its year and short month title.
        weekView.setScrollListener(new WeekView.ScrollListener() {
            @Override
            public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
                DateTime dt = new DateTime(weekView.getFirstVisibleDay());
                visibleYearMonth.setText(String.format(Locale.getDefault(), "%d %s",
                        dt.getYear(), Static.getMonthShortTitle(dt.getMonthOfYear())));

            }
        });

        // Set the number of visible days in a week view.
        weekView.setNumberOfVisibleDays(Static.isLandscape() ? 10 : 7);

        // Set the height of an hour in pixels.
        AppLog.d("Static.isTablet(): " + Static.isTablet());
        // The hour row is 40 units high on a tablet in portrait and 20 otherwise, converted
        // through Static.getPixels.
        weekView.setHourHeight(Static.getPixels(Static.isTablet() && !Static.isLandscape() ? 40 : 20));

        setupDateTimeInterpreter();

        weekView.setOnEventClickListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);

        DateTime dt = new DateTime();
        if (savedInstanceState != null) {
            // If the key is absent, -1 is used as the timestamp.
            long anchorDay = savedInstanceState.getLong("FIRST_VISIBLE_DAY_MILLIS_STATE_KEY", -1);
            dt = new DateTime(anchorDay);
        }
        // Moves back so the anchor day is the last visible column. For example, with 7 visible
        // days and today as the anchor, the view starts 6 days ago; in landscape (10 days) it
        // starts 9 days ago.
        dt = dt.minusDays(weekView.getNumberOfVisibleDays() - 1);

        final DateTime finalDt = dt;

        AppLog.d("dt: " + Static.getFormattedDate(dt, false) + ", savedInstanceState: " + savedInstanceState);
        // The jump to the start date runs 200 ms later on the view's message queue instead of
        // right away.
        weekView.postDelayed(new Runnable() {
            @Override
            public void run() {
                weekView.goToDate(finalDt.toCalendar(Locale.getDefault()));
            }
        }, 200);

        // setup da type filters
        daTypesFilters = (ViewGroup) rootView.findViewById(R.id.da_types_filters);
        reloadDaTypeFilters();
    }

    /**
     * Rebuilds every filter button from scratch on each call, which is how a toggle recolours its
     * button. The preference defaults to all of the baby's types joined with commas, so every type
     * starts enabled.
     */
    private void reloadDaTypeFilters() {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            daTypesFilters.removeAllViews();

            ArrayList<String> daTypes = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
            String enabledDaTypesPref = PrefsMgr.getInstance()
                    .sharedPrefs.getString("enabled_timeline_da_types",
                            TextUtils.join(",", daTypes));
            AppLog.d("enabledDaTypes: " + enabledDaTypesPref);

            // Once every filter is off, the stored string is empty and TextUtils.split returns an
            // empty array, so no type is enabled and no events load.
            enabledDaTypes = new ArrayList<>(Arrays.asList(TextUtils.split(enabledDaTypesPref, ",")));

            for (String daType : daTypes) {
                ImageButton daTypeImageButton = (ImageButton) LayoutInflater.from(getActivity())
                        .inflate(R.layout.da_type_timeline, daTypesFilters, false);

                daTypeImageButton.setTag(daType);
                daTypeImageButton.setImageResource(DailyActionStatic.getIcon36dp(daType));

                if (isDaTypeFilterEnabled(daType)) {
                    daTypeImageButton.setBackgroundColor(DailyActionStatic.getColor(daType));
                } else {
                    daTypeImageButton.setBackgroundResource(R.drawable.grey_900_ripple);
                }

                daTypeImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String daType = (String) v.getTag();
                        // A type is added only when it is absent, so the list never gains
                        // duplicates through clicks.
                        if (isDaTypeFilterEnabled(daType)) {
                            enabledDaTypes.remove(daType);
                        } else {
                            enabledDaTypes.add(daType);
                        }

                        // save enabled da types to preferences
                        PrefsMgr.getInstance().sharedPrefs.edit()
                                .putString("enabled_timeline_da_types", TextUtils.join(",", enabledDaTypes))
                                .apply();

                        reloadDaTypeFilters();
                        // Makes WeekView request its months again through onMonthChange, so the
                        // new filter set takes effect.
                        weekView.notifyDatasetChanged();
                    }
                });

                daTypesFilters.addView(daTypeImageButton);
            }
        }
    }

    /**
     * Depends on enabledDaTypes having been filled by reloadDaTypeFilters; before that, the list
     * is null.
     */
    public boolean isDaTypeFilterEnabled(String daType) {
        return enabledDaTypes.contains(daType);
    }

    private void setupDateTimeInterpreter() {
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                DateTime dt = new DateTime(date);
                // The label is the short weekday title followed by a Joda " M/d" pattern; for
                // example, March 5 becomes the day title plus " 3/5".
                return Static.getDayOfWeekShortTitle(dt.getDayOfWeek()) + dt.toString(" M/d");
            }

            @Override
            public String interpretTime(int hour) {
                // In 12-hour mode, hours go through formatHourLabel; in 24-hour mode, the bare
                // number is shown.
                return Static.is24HourFormat() ? String.valueOf(hour) : formatHourLabel(hour);
            }
        });
    }

    private String formatHourLabel(int hour) {
        // Maps 0 to 12 AM, 1 through 11 to AM, 12 to 12 PM and 13 through 23 to hour minus 12 PM;
        // for example, 13 gives "1 PM".
        return (hour == 0) ? "12 AM" :
                (hour >= 1 && hour <= 11) ? hour + " AM" :
                        (hour == 12) ? "12 PM" : (hour - 12) + " PM";
    }

    @Override
    public void onStart() {
        super.onStart();

        // register eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // unregister eventbus
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("");

        availableInProCtrl.resumeVideoAd(getContext());

        // notify that the content fragment changed
        EventBus.getDefault().post(new ContentFragmentChangedEvent("TIMELINE_FRAGMENT_TAG"));

        // update baby visibility
        updateBabyVisibility();

        // update available in pro view
        availableInProCtrl.updateAvailableInProView();

        // setup week view if it's null
        if (ActiveBabyMgr.getInstance().isActiveBabySet() && weekView == null) {
            // A null bundle makes the view start from the current date instead of a saved day.
            setupWeekView(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Guarded against null, as is the call in onDestroy.
        if (availableInProCtrl != null) availableInProCtrl.pauseVideoAd(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (availableInProCtrl != null) availableInProCtrl.destroyVideoAd(getContext());
    }

    private Bitmap getWeekViewBitmap() {
        // The bitmap is the view's drawing cache, so it holds only what is currently drawn in the
        // visible area.
        weekView.setDrawingCacheEnabled(true);
        weekView.buildDrawingCache();

        final Bitmap bitmap = weekView.getDrawingCache();

        AppLog.d("bitmap: " + bitmap);
        return bitmap;
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        return getEventsForMonth(newYear, newMonth);
    }

    private List<WeekViewEvent> getEventsForMonth(int year, int month) {
        AppLog.d("year: " + year + ", month: " + month);

        List<WeekViewEvent> events = new ArrayList<>();

        // The range runs from the start of the month's first day to one millisecond before the
        // next month starts; for example, year 2020 and month 3 cover March 1 00:00 to March 31
        // 23:59:59.999.
        DateTime dt = new DateTime().withDate(year, month, 1).withTimeAtStartOfDay();
        long fromMillis = dt.getMillis();
        long toMillis = dt.plusMonths(1).getMillis() - 1;

        ArrayList<String> inDaTypesArrayList = new ArrayList<>();
        // Each enabled type is wrapped in single quotes (sleeping becomes 'sleeping') before it is
        // passed to the query.
        for (String daType : enabledDaTypes) {
            inDaTypesArrayList.add("'" + daType + "'");
        }

        ArrayList<TimelineDailyAction> daList = uiDataCtrl
                .getDailyActionsForTimelineFromSqlite(ActiveBabyMgr.getInstance().getActiveBaby().getUid(),
                        fromMillis, toMillis, inDaTypesArrayList);

        for (TimelineDailyAction timelineDa : daList) {
            DailyAction da = timelineDa.getDailyAction();

            DateTime startDt = new DateTime(da.getStartMillis());
            // Every action gets at least a 4-minute block. Only types with an end time and a
            // period of 4 minutes or more use their real end; for example, a 2-minute sleep
            // starting at 10:00 is drawn as 10:00 to 10:04.
            DateTime endDt = startDt.plusMinutes(4);

            // set period
            if (DailyActionStatic.hasEndTime(da.getType())
                    && Static.getPeriodMinutes(da.getStartMillis(), da.getEndMillis()) >= 4) {
                endDt = new DateTime(da.getEndMillis());
            }

            // Only actions whose start month equals the requested month become events. The base id
            // is kept as the event id so that onEventClick can look the action up again.
            if (startDt.getMonthOfYear() == month) {
                WeekViewEvent event = new WeekViewEvent(timelineDa.getBaseId(), "",
                        startDt.toCalendar(Locale.getDefault()), endDt.toCalendar(Locale.getDefault()));

                event.setColor(DailyActionStatic.getColor(da.getType()));
                events.add(event);
            }
        }

        return events;
    }

    @Override
    public void onEventClick(WeekViewEvent weekViewEvent, RectF rectF) {
        // The event id is the action's base id; when no action matches, the tap does nothing,
        // otherwise the action's formatted title is shown in a toast.
        DailyAction da = uiDataCtrl.getDailyActionFromSqliteByBaseId(weekViewEvent.getId());

        if (da != null) {
            Static.showToast(DailyActionStatic.getFormattedTitle(da, false), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent weekViewEvent, RectF rectF) {

    }

    /**
     * Runs on the main thread, so the Pro view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        availableInProCtrl.updateAvailableInProView();
    }
}
