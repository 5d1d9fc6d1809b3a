/*
 * Keeps a date range for a statistics filter bar and reports changes to the host activity through
 * callbacks. After init wires the views and restores any saved range, updateUi seeds the range
 * from the interval id in the arguments if none was restored. From then on, arrows shift the
 * range, date pickers edit either end, and an options dialog applies a predefined interval. Each
 * of these calls updateDateLabels and then onIntervalChanged. Pro status gates the arrows, the
 * pickers and the interval choice. Dialogs live in the child fragment manager, and their listeners
 * are attached again after recreation by matching tags.
 */
package com.ralrizo.babydaybook.stats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.generaldialogs.OptionsDialog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.KeyValuePair;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class FiltersBarFragment extends BaseBabyRelatedFragment {

    /**
     * Argument key for the predefined interval id; it is read only in updateUi, and only when no
     * range was restored.
     */
    public static final String ARG_TIME_INTERVAL = "ARG_TIME_INTERVAL";

    private TextView fromDateText;

    private TextView toDateText;

    /**
     * Start of the range and the inclusive end of the range. Both are null until restored or set
     * by updateUi, and the label, arrow and picker code reads them without a null check.
     */
    private DateTime fromDate;

    private DateTime toDate;

    /**
     * Zero means no color, which leaves the layout's background untouched; the value is saved and
     * restored with the instance state.
     */
    private int bgColor;

    private FiltersBarFragmentCallbacks callbacks;

    /**
     * Start of the baby's birthday day, used as the lower bound for the back arrow and the
     * from-date picker, and as the start of since_birthday.
     */
    private long birthdayMillis;

    private ImageView backArrow;

    private ImageView forwardArrow;

    private View rootView;

    /**
     * Stores the interval id in the arguments so it survives recreation of the fragment.
     */
    public static FiltersBarFragment newInstance(String selectedPredefinedTimeInterval) {
        Bundle args = new Bundle();
        args.putString(ARG_TIME_INTERVAL, selectedPredefinedTimeInterval);

        FiltersBarFragment fragment = new FiltersBarFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because init looks up every child view through it.
        rootView = inflater.inflate(R.layout.fragment_filters_bar, container, false);
        return rootView;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        rootView.findViewById(R.id.btn_open_interval_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntervalDialog();
            }
        });

        backArrow = (ImageView) rootView.findViewById(R.id.image_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousArrowClicked();
            }
        });

        forwardArrow = (ImageView) rootView.findViewById(R.id.image_forward);
        forwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextArrowClicked();
            }
        });


        //range items
        fromDateText = (TextView) rootView.findViewById(R.id.text_from_date);
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("DIALOG_FROM_DATE_PICKER");
            }
        });

        toDateText = (TextView) rootView.findViewById(R.id.text_to_date);
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("DIALOG_TO_DATE_PICKER");
            }
        });

        // Both range keys must be present together, which matches onSaveInstanceState writing them
        // only when both dates are set.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("STATE_KEY_FROM_MILLIS") && savedInstanceState.containsKey("STATE_KEY_TO_MILLIS")) {
                fromDate = new DateTime(savedInstanceState.getLong("STATE_KEY_FROM_MILLIS"));
                toDate = new DateTime(savedInstanceState.getLong("STATE_KEY_TO_MILLIS"));
            }
            bgColor = savedInstanceState.getInt("STATE_KEY_BG_COLOR");
            birthdayMillis = savedInstanceState.getLong("STATE_KEY_BABY_BIRTHDAY_MILLIS");
        }
    }

    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();

        // dialogs are shown with the child fragment manager, so look them up there
        MyDatePickerDialog datePickerFragment = (MyDatePickerDialog) getChildFragmentManager()
                .findFragmentByTag("DIALOG_FROM_DATE_PICKER");
        // A recreated dialog comes back without a listener, so one is attached again under the
        // same tag so that picks still update this range.
        if (datePickerFragment != null) {
            attachDateSetListener("DIALOG_FROM_DATE_PICKER", datePickerFragment);
        }

        datePickerFragment = (MyDatePickerDialog) getChildFragmentManager()
                .findFragmentByTag("DIALOG_TO_DATE_PICKER");
        if (datePickerFragment != null) {
            attachDateSetListener("DIALOG_TO_DATE_PICKER", datePickerFragment);
        }

        OptionsDialog listDialog = (OptionsDialog) getChildFragmentManager()
                .findFragmentByTag("DIALOG_SELECT_TIME_INTERVAL");
        if (listDialog != null) {
            attachIntervalListener(listDialog);
        }
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        // Refreshed on every update so the back arrow and the birthday bounds follow the current
        // baby.
        birthdayMillis = baby.getBirthdayStartOfDayDt().getMillis();

        if (bgColor != 0) {
            rootView.setBackgroundColor(bgColor);
        }

        // A restored range wins over the argument, so rotating the screen keeps a range the user
        // picked by hand.
        if (fromDate == null && toDate == null) {
            applyInterval(getArguments().getString(ARG_TIME_INTERVAL));
        }
        // Fires even for a restored range so the host reloads its data for it.
        callbacks.onIntervalChanged(fromDate, toDate);

        updateDateLabels();
    }

    /**
     * Each label shows the month, the day and, on a second line, the year; the arrows are
     * refreshed alongside because their state depends on the same dates.
     */
    private void updateDateLabels() {
        fromDateText.setText(fromDate.toString("MMM dd\nYYYY"));
        toDateText.setText(toDate.toString("MMM dd\nYYYY"));

        toggleForwardArrow(toDate);
        toggleBackArrow(fromDate);
    }

    protected void toggleForwardArrow(DateTime toDate) {
        // Forward is enabled only while the end lies before today's midnight; an end of today at
        // 00:00 is not less, so the arrow dims to half alpha.
        if (toDate.getMillis() < DateTime.now().withTimeAtStartOfDay().getMillis()) {
            forwardArrow.setEnabled(true);
            forwardArrow.setAlpha(1f);
        } else {
            forwardArrow.setEnabled(false);
            forwardArrow.setAlpha(0.5f);
        }
    }

    protected void toggleBackArrow(DateTime fromDate) {
        // Back is enabled only while the start is strictly after the birthday; a range that starts
        // on the birthday disables it.
        if (fromDate.getMillis() > birthdayMillis) {
            backArrow.setEnabled(true);
            backArrow.setAlpha(1f);
        } else {
            backArrow.setEnabled(false);
            backArrow.setAlpha(0.5f);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The range is written only when both ends exist; otherwise init leaves it null and
        // updateUi seeds it again.
        if (fromDate != null && toDate != null) {
            outState.putLong("STATE_KEY_FROM_MILLIS", fromDate.getMillis());
            outState.putLong("STATE_KEY_TO_MILLIS", toDate.getMillis());
        }

        outState.putInt("STATE_KEY_BG_COLOR", bgColor);
        outState.putLong("STATE_KEY_BABY_BIRTHDAY_MILLIS", birthdayMillis);
    }

    private void onNextArrowClicked() {
        if (!PrefsMgr.getInstance().isProOn()) {
            callbacks.onProOnlyFeatureClicked("next_arrow");
        } else {
            // daysDiff is end minus start, so the inclusive span is daysDiff + 1. For example, Jan
            // 1 to Jan 7 gives 6, and the range moves by 7 to Jan 8 to Jan 14. A whole calendar
            // month such as Feb 1 to Feb 28 steps to Mar 1 to Mar 31 rather than moving 28 days.
            int daysDiff = Days.daysBetween(fromDate, toDate).getDays();
            if (isWholeMonthSpan(fromDate, daysDiff)) {
                fromDate = fromDate.plusMonths(1);
                toDate = fromDate.plusMonths(1).minusDays(1);
            } else {
                fromDate = fromDate.plusDays(daysDiff + 1);
                toDate = toDate.plusDays(daysDiff + 1);
            }

            updateDateLabels();
            callbacks.onIntervalChanged(fromDate, toDate);
        }
    }

    protected void onPreviousArrowClicked() {
        if (!PrefsMgr.getInstance().isProOn()) {
            callbacks.onProOnlyFeatureClicked("previous_arrow");
        } else {
            // Mirrors the next arrow. Mar 1 to Mar 31 is a whole month and becomes Feb 1 to Feb 28
            // in a non-leap year. Jan 8 to Jan 14 moves back 7 days to Jan 1 to Jan 7.
            int daysDiff = Days.daysBetween(fromDate, toDate).getDays();
            if (isWholeMonthSpan(fromDate, daysDiff)) {
                fromDate = fromDate.minusMonths(1);
                toDate = fromDate.plusMonths(1).minusDays(1);
            } else {
                fromDate = fromDate.minusDays(daysDiff + 1);
                toDate = toDate.minusDays(daysDiff + 1);
            }
            updateDateLabels();
            callbacks.onIntervalChanged(fromDate, toDate);
        }
    }

    //if date is first day of month and days between fromDate and date+1month-1day inclusively is same as days span then it's whole month span
    private boolean isWholeMonthSpan(DateTime fromDate, int daysDiff) {
        if (fromDate.getDayOfMonth() != 1) {
            return false;
        }
        // For Apr 1, the month's last day is Apr 30, which is 29 days later. That matches the
        // daysDiff of 29 for Apr 1 to Apr 30, so the range counts as a whole month.
        int daysInFullMonth = Days.daysBetween(fromDate, fromDate.plusMonths(1).minusDays(1)).getDays();
        if (daysInFullMonth == daysDiff) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the callbacks, so a missing implementation fails at
        // attach time rather than on the first click.
        if (!(context instanceof FiltersBarFragmentCallbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement callbacks");
        }
        callbacks = (FiltersBarFragmentCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    private void showDatePicker(final String tag) {
        // Showing a dialog after the activity's state is saved would commit a fragment transaction
        // too late, so the tap is ignored.
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        if (!PrefsMgr.getInstance().isProOn()) {
            callbacks.onProOnlyFeatureClicked("from_to_date");
        } else {
            // The tag lookup stops a double tap from stacking two pickers.
            if (getChildFragmentManager().findFragmentByTag(tag) == null) {
                MyDatePickerDialog newFragment = new MyDatePickerDialog();
                newFragment.setShowTodayButton(true);

                // Today is the default maximum. The from picker narrows its range to the birthday
                // up to the current end, and the to picker can go from the current start up to
                // today.
                newFragment.setMaxDt(DateTime.now());
                if (tag.equals("DIALOG_FROM_DATE_PICKER")) {
                    newFragment.setSelectedDate(fromDate.getYear(), fromDate.getMonthOfYear(), fromDate.getDayOfMonth());

                    DateTime minDt = new DateTime(birthdayMillis);
                    newFragment.setMinDt(minDt);
                    newFragment.setMaxDt(toDate);
                } else if (tag.equals("DIALOG_TO_DATE_PICKER")) {
                    newFragment.setSelectedDate(toDate.getYear(), toDate.getMonthOfYear(), toDate.getDayOfMonth());
                    newFragment.setMinDt(fromDate);
                }
                newFragment.show(getChildFragmentManager(), tag);
                // The listener is attached here for a new dialog; restoreDialogListeners covers a
                // dialog that was recreated.
                attachDateSetListener(tag, newFragment);
            }
        }
    }

    private void attachDateSetListener(final String tag, MyDatePickerDialog newFragment) {
        newFragment.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int year, int month, int day) {
                // A pick can arrive after the fragment is removed, when the callbacks are gone.
                if (!FiltersBarFragment.this.isAdded()) {
                    return;
                }

                if (tag.equals("DIALOG_FROM_DATE_PICKER")) {
                    // Resetting to midnight keeps both ends day-aligned, so Days.daysBetween and
                    // the arrow comparisons count whole days.
                    fromDate = fromDate.withDate(year, month, day).withTimeAtStartOfDay();
                } else if (tag.equals("DIALOG_TO_DATE_PICKER")) {
                    toDate = toDate.withDate(year, month, day).withTimeAtStartOfDay();
                }

                // If the new start is after the end, the range collapses to a single day. For
                // example, a start of Mar 10 with an end of Mar 5 gives Mar 10 to Mar 10.
                if (fromDate.getMillis() > toDate.getMillis()) {
                    toDate = fromDate;
                }
                updateDateLabels();
                callbacks.onIntervalChanged(fromDate, toDate);
            }
        });
    }

    private void showIntervalDialog() {
        if (Static.isActivityStateAlreadySaved(getActivity())) {
            return;
        }

        // Reusing the tag prevents a second dialog while one is already showing.
        if (getChildFragmentManager().findFragmentByTag("DIALOG_SELECT_TIME_INTERVAL") == null) {
            ArrayList<String> items = new ArrayList<>();

            ArrayList<KeyValuePair> itemsKvp = buildIntervalItems();
            for (int i = 0; i < itemsKvp.size(); i++) {
                items.add(itemsKvp.get(i).value);
            }

            OptionsDialog newFragment = new OptionsDialog();
            newFragment.setIcon(R.drawable.ic_date_span_white);
            newFragment.setTitle(getString(R.string.time_interval));
            newFragment.setItemsTitlesList(items);
            newFragment.setSelectedIndex(-1);
            newFragment.show(getChildFragmentManager(), "DIALOG_SELECT_TIME_INTERVAL");

            attachIntervalListener(newFragment);
        }
    }

    private void attachIntervalListener(OptionsDialog listDialog) {
        listDialog.setDialogItemClickListener(new OptionsDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int position) {
                // The list is rebuilt so the clicked position maps to its key; this relies on the
                // titles shown and the keys having the same order.
                String selectedIntervalId = buildIntervalItems().get(position).key;
                if (!PrefsMgr.getInstance().isProOn()) {
                    callbacks.onProOnlyFeatureClicked(selectedIntervalId);
                } else {

                    // The range and its labels are updated before the host hears the new interval
                    // id and then the new dates.
                    applyInterval(selectedIntervalId);
                    updateDateLabels();
                    callbacks.onPredefinedIntervalSelected(selectedIntervalId);
                    FiltersBarFragment.this.callbacks.onIntervalChanged(fromDate, toDate);
                }
            }
        });
    }

    /**
     * Sets both ends as inclusive midnight dates. An id that matches no case leaves the range
     * unchanged.
     */
    private void applyInterval(String selectedId) {

        // Without pro, any id gives today plus the two days before it, which is three days.
        if (!PrefsMgr.getInstance().isProOn()) {
            toDate = DateTime.now().withTimeAtStartOfDay();
            fromDate = toDate.minusDays(2);
            return;
        }

        switch (selectedId) {
            case "last_7_days":
                toDate = DateTime.now().withTimeAtStartOfDay();
                // Six days back plus today makes seven days; the 14 and 30 day cases follow the
                // same pattern.
                fromDate = toDate.minusDays(6);
                break;
            case "last_14_days":
                toDate = DateTime.now().withTimeAtStartOfDay();
                fromDate = toDate.minusDays(13);
                break;
            case "last_30_days":
                toDate = DateTime.now().withTimeAtStartOfDay();
                fromDate = toDate.minusDays(29);
                break;
            case "this_month":
                // The whole current month, including days that are still in the future. For
                // example, Apr 18 gives Apr 1 to Apr 30.
                fromDate = DateTime.now().withTimeAtStartOfDay().withDayOfMonth(1);
                toDate = fromDate.plusMonths(1).minusDays(1);
                break;
            case "last_month":
                // Stepping back a month before choosing day 1 gives the previous calendar month.
                // For example, Apr 18 gives Mar 1 to Mar 31.
                fromDate = DateTime.now().withTimeAtStartOfDay().minusMonths(1).withDayOfMonth(1);
                toDate = fromDate.plusMonths(1).minusDays(1);
                break;
            case "since_birthday":
                fromDate = new DateTime(birthdayMillis);
                toDate = DateTime.now().withTimeAtStartOfDay();
                break;
            default:
                break;
        }
    }

    private ArrayList<KeyValuePair> buildIntervalItems() {
        ArrayList<KeyValuePair> list = new ArrayList<>();

        // Titles pair with PrefsMgr.TIME_INTERVALS by index, so that array must not be longer than
        // these six ids. Its keys should follow the same order as the titles and match the cases
        // in applyInterval.
        int[] resIds = new int[]{R.string.last_7_days, R.string.last_14_days, R.string.last_30_days,
                R.string.this_month, R.string.last_month, R.string.since_birthday};

        for (int i = 0; i < PrefsMgr.TIME_INTERVALS.length; i++) {
            list.add(new KeyValuePair(PrefsMgr.TIME_INTERVALS[i], getString(resIds[i])));
        }

        return list;
    }

    /**
     * Implemented by the host activity, which onAttach checks.
     */
    public interface FiltersBarFragmentCallbacks {
        public void onPredefinedIntervalSelected(String id);

        public void onProOnlyFeatureClicked(String feature);

        public void onIntervalChanged(DateTime fromDate, DateTime toDate);
    }
}
