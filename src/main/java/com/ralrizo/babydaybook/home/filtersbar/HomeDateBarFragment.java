/*
 * Shows the day selected for the home list as a day number, a formatted date and the baby's age on
 * that day, and lets the user pick another day. The birthday and the day come as one pair from the
 * active-day live data of the activity-scoped ActiveBabyViewModel. A picked date is written back
 * as a new pair, and the observer then redraws the views. Between onStart and onStop a receiver
 * follows clock, tick and timezone broadcasts to keep today current. The stats, timeline and
 * growth buttons pass the current baby to the host, which must implement the callbacks.
 */
package com.ralrizo.babydaybook.home.filtersbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.activities.TypeSlidingActivity;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.interfaces.ActiveDayListener;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ActiveBabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.joda.time.DateTime;

/**
 * Fragment displays currently viewed (in the Home screen daily actions list) date.
 * User may press on that fragment to open a date picker and select another date.
 */
public class HomeDateBarFragment extends BaseBabyRelatedFragment implements ActiveDayListener {

    /**
     * birthdayMillis is saved under this key; init restores it and showDatePicker uses it as the
     * minimum date.
     */
    private static final String STATE_KEY_BABY_BIRTHDAY_MILLIS = "STATE_KEY_BABY_BIRTHDAY_MILLIS";
    /**
     * Used both to spot an open picker, so no second one opens, and to find it again after
     * recreation.
     */
    private static final String DIALOG_DATE_PICKER = "DIALOG_DATE_PICKER";

    public static HomeDateBarFragment newInstance() {
        return new HomeDateBarFragment();
    }

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_date_bar, container, false);
        return rootView;
    }

    /**
     * Both start at local midnight; refreshToday compares today by millis.
     */
    private DateTime today = DateTime.now().withTimeAtStartOfDay();
    private DateTime selectedDate = DateTime.now().withTimeAtStartOfDay();

    /**
     * Epoch millis of the birthday, taken from saved state or from the pair's first element; it is
     * 0 until one of them sets it.
     */
    private long birthdayMillis;

    private TextView dateText, ageText, dayText;
    private ImageView statsButton, timelineButton, growthButton;

    @Override
    protected void init(Bundle state) {
        super.init(state);

        // state is null on first creation, so birthdayMillis stays 0 until the live data delivers.
        if (state != null) {
            birthdayMillis = state.getLong(STATE_KEY_BABY_BIRTHDAY_MILLIS);
        }

        dayText = (TextView) rootView.findViewById(R.id.text_day);
        dateText = (TextView) rootView.findViewById(R.id.text_date);
        ageText = (TextView) rootView.findViewById(R.id.text_age);

        rootView.findViewById(R.id.container_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        statsButton = (ImageView) rootView.findViewById(R.id.btn_open_stats);
        timelineButton = (ImageView) rootView.findViewById(R.id.btn_open_timeline);
        growthButton = (ImageView) rootView.findViewById(R.id.btn_open_growth);


        // The cast throws if the host is not a TypeSlidingActivity.
        activeBabyViewModel = ViewModelProviders.of((TypeSlidingActivity) getActivity()).get(ActiveBabyViewModel.class);
        activeBabyViewModel.getActiveDayLiveData().observe(this, new LiveDataObserver<Pair<DateTime, DateTime>>() {
            @Override
            public void onChanged(Pair<DateTime, DateTime> active_baby_day_data) {
                onActiveDayChanged(active_baby_day_data);
            }

            public void onActiveDayChanged(Pair<DateTime, DateTime> active_baby_day_data) {
                // first is the birthday and second the selected day; both are copied before the
                // redraw.
                selectedDate = active_baby_day_data.second;
                birthdayMillis = active_baby_day_data.first.getMillis();
                updateDateViews();
            }
        });
    }

    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();
        // reset date picker listener if date picker is currently visible
        MyDatePickerDialog dialog = (MyDatePickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_DATE_PICKER);
        // A restored dialog instance has no listener, so it is attached again here.
        if (dialog != null) attachDatePickerListener(dialog);
    }

    @Override
    protected void updateUi(final Baby baby) {
        super.updateUi(baby);

        // Listeners are rebuilt on each updateUi, so a click passes the baby captured in its
        // closure.
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onOpenStatsClicked(baby);
            }
        });
        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onOpenTimelineClicked(baby);
            }
        });
        growthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onOpenGrowthClicked(baby);
            }
        });
    }

    /**
     * Check if a new day has started and update the date views only if so.
     */
    private void refreshToday() {
        DateTime currentTime = DateTime.now().withTimeAtStartOfDay();
        // If today holds midnight of day D and a tick comes after midnight, currentTime is
        // midnight of D+1; the millis differ, so today moves and the views redraw.
        if (currentTime.getMillis() != today.getMillis()) {
            // new day has started [or timezone has changed (-> day back/forward)]
            today = currentTime;
            updateDateViews();
        }
    }

    private ActiveBabyViewModel activeBabyViewModel;

    private void updateDateViews() {
        // Shows only the day of the month, for example 7; the age is measured from the birthday to
        // the selected day's start.
        dayText.setText(String.valueOf(selectedDate.getDayOfMonth()));
        dateText.setText(TimeUtils.getFormattedDateForFiltersBar(selectedDate));
        ageText.setText(BabyStatic.getBabyAge(birthdayMillis, selectedDate.getMillis()));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(STATE_KEY_BABY_BIRTHDAY_MILLIS, birthdayMillis);
    }

    private HomeDateBarFragmentCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws at attach time if the host lacks the callbacks, rather than at the first click.
        if (context instanceof HomeDateBarFragmentCallbacks) {
            callbacks = (HomeDateBarFragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment keeps no reference to the activity after detach.
        callbacks = null;
    }

    /**
     * Static and shared by all instances; its actions are added once in the static block.
     */
    private static final IntentFilter timeChangeFilter = new IntentFilter();

    static {
        timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refresh today just in case
        refreshToday();
        // Each onStart registration is paired with the onStop unregistration; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getContext().registerReceiver(timeChangeReceiver, timeChangeFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unregisterReceiver(timeChangeReceiver);
    }

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this receiver is
     * registered in code.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            assert action != null;

            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                    action.equals(Intent.ACTION_TIME_TICK)) {
                refreshToday();
            }
        }
    };


    /**
     * Show a date picker.
     * It limits the selectable dates to the range from the baby's birthday to one year from today.
     */
    private void showDatePicker() {

        // Showing the dialog after the activity state is saved would fail in the fragment
        // transaction, so the method returns.
        if (Static.isActivityStateAlreadySaved(getActivity())) return;

        // avoid opening more than one dialog
        if (getChildFragmentManager().findFragmentByTag(DIALOG_DATE_PICKER) != null) return;

        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog();

        // Months use Joda's 1–12 numbering here and in the listener's comparison.
        datePickerDialog.setSelectedDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth());

        datePickerDialog.setShowTodayButton(true);

        // While birthdayMillis is 0 the minimum is the Unix epoch.
        datePickerDialog.setMinDt(new DateTime(birthdayMillis));

        // On the 10th of a month, the last selectable day is the 9th of that month next year.
        datePickerDialog.setMaxDt(DateTime.now().plusYears(1).minusDays(1));

        datePickerDialog.show(getChildFragmentManager(), DIALOG_DATE_PICKER);

        // The same method reattaches the listener in restoreDialogListeners.
        attachDatePickerListener(datePickerDialog);
    }

    private void attachDatePickerListener(MyDatePickerDialog datePickerDialog) {

        datePickerDialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            @Override
            public void onDialogDateSet(int selectedYear, int selectedMonth, int selectedDay) {
                AppLog.d("year: " + selectedYear + ", month: " + selectedMonth + ", day: " + selectedDay);

                final int oldYear = selectedDate.getYear();
                final int oldMonth = selectedDate.getMonthOfYear();
                final int oldDay = selectedDate.getDayOfMonth();

                // Picking the day already shown writes nothing, so observers are not notified
                // again.
                if (oldYear != selectedYear || oldMonth != selectedMonth || oldDay != selectedDay) {
                    // withDate keeps selectedDate's midnight time and zone.
                    final DateTime dt = selectedDate.withDate(selectedYear, selectedMonth, selectedDay);
                    // Views change only through the observer, which copies this pair back into
                    // selectedDate and birthdayMillis.
                    activeBabyViewModel.getActiveDayLiveData().setValue(new Pair<>(new DateTime(birthdayMillis), dt));
                }
            }
        });
    }

    @Override
    public void onDayChanged() {
        updateDateViews();
    }

    /**
     * Interface this fragment will communicate with host parent activity.
     * Host activity must implement this interface.
     */
    public interface HomeDateBarFragmentCallbacks {
        void onOpenStatsClicked(Baby baby);

        void onOpenTimelineClicked(Baby baby);

        void onOpenGrowthClicked(Baby baby);
    }
}
