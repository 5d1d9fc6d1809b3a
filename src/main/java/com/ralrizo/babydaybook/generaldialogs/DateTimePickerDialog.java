/*
 * Lets the user pick a date and a time of day in one dialog, with a date picker and a time picker
 * stacked in one container and only one visible at a time. Portrait uses a TabLayout to switch
 * between them; landscape uses two clickable views with underline bars. Both picker listeners
 * write into one shared DateTime, and the date path clamps it to optional min and max instants.
 * Callers set the initial DateTime, bounds, tab and Now button before showing. On OK the listener
 * receives the final value. The same values go through the saved-instance Bundle so they survive
 * recreation.
 */
package com.ralrizo.babydaybook.generaldialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.QustomDialogBuilder;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;

public class DateTimePickerDialog extends DialogFragment
		implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * Tab indices; they equal the TabLayout positions because the date tab is added first.
	 */
	public static final int DATE_PICKER = 0;
	public static final int TIME_PICKER = 1;

	private boolean showNowButton;

	/**
	 * Holds the value being edited; both picker listeners replace it. It must be set before the
	 * dialog is created, because the picker setup reads it at once.
	 */
	private DateTime selectedDateTime;
	/**
	 * Checked against -1 like the upper bound. At its default of 0 it only clamps instants before
	 * the epoch.
	 */
	private long minDateMillis;
	/**
	 * -1 disables the upper bound.
	 */
	private long maxDateMillis = -1;

	private OnDialogDateTimeSetListener dateTimeSetListener;

	private QustomDialogBuilder dialogBuilder;
	private View contentView;
	private ViewGroup pickerContainer;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * Any value other than DATE_PICKER shows the time picker.
	 */
	private int selectedTab;

	/**
	 * Only the landscape layout sets these four views, and only portrait sets the two tab items.
	 */
	private View dateTabLine;
	private View timeTabLine;
	private View landscapeDateTab;
	private View landscapeTimeTab;
	private TabLayout.Tab dateTabItem;
	private TabLayout.Tab timeTabItem;

	public void setDialogDateSetListener(OnDialogDateTimeSetListener dialogDateTimeSetListener) {
		this.dateTimeSetListener = dialogDateTimeSetListener;
	}

	@SuppressLint("NewApi")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Restored values override what the setters stored, so rotation keeps the user's
		// in-progress choice.
		if (savedInstanceState != null) {
			showNowButton = savedInstanceState.getBoolean("STATE_KEY_SHOW_NOW_BUTTON");
			minDateMillis = savedInstanceState.getLong("STATE_KEY_MIN_DATE");
			maxDateMillis = savedInstanceState.getLong("STATE_KEY_MAX_DATE");
			long millis = savedInstanceState.getLong("STATE_KEY_DT_MILLIS");
			selectedDateTime = new DateTime(millis);
			selectedTab = savedInstanceState.getInt("STATE_KEY_SELECTED_TAB");
		}

		AppLog.d("selectedTab: " + selectedTab);

		dialogBuilder = new QustomDialogBuilder(getActivity());

		dialogBuilder.setCustomView(R.layout.dialog_date_time_picker);

		contentView = dialogBuilder.getCustomView();
		pickerContainer = (ViewGroup) contentView.findViewById(R.id.date_time_container);

		// The date picker is set up first because its setup can clamp selectedDateTime. The time
		// picker then shows the clamped hour and minute.
		initDatePicker();
		initTimePicker();

		if (Static.isLandscape(getContext())) {
			landscapeDateTab = contentView.findViewById(R.id.date_tab);
			landscapeDateTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTab = DATE_PICKER;
					showSelectedTab();
				}
			});
			landscapeTimeTab = contentView.findViewById(R.id.time_tab);
			landscapeTimeTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTab = TIME_PICKER;
					showSelectedTab();
				}
			});
			dateTabLine = contentView.findViewById(R.id.date_tab_line);
			timeTabLine = contentView.findViewById(R.id.time_tab_line);
		} else {
			TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);

			// Adding the date tab first makes tab.getPosition() match DATE_PICKER and TIME_PICKER.
			dateTabItem = tabLayout.newTab();
			dateTabItem.setText(getString(R.string.date));
			tabLayout.addTab(dateTabItem);

			timeTabItem = tabLayout.newTab();
			timeTabItem.setText(getString(R.string.time));
			tabLayout.addTab(timeTabItem);

			// The listener is attached after both tabs exist. Auto-selecting the first added tab
			// therefore does not change selectedTab.
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					selectedTab = tab.getPosition();
					AppLog.d("selectedTab: " + selectedTab);
					showSelectedTab();
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

		}

		// Makes the initial tab match selectedTab, whether it came from setSelectedTab or from
		// restored state.
		showSelectedTab();

		dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus makes a spinner commit text the user typed before the value is
				// read. The time is applied before the date so that any clamp in setSelectedDate
				// checks the final date and time together.
				timePicker.clearFocus();
				onTimeChanged(timePicker, getTimePickerHour(), getTimePickerMinute());
				datePicker.clearFocus();
				onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

				if (dateTimeSetListener != null) {
					dateTimeSetListener.onDialogDateTimeSet(selectedDateTime);
				}
			}
		});

		if (showNowButton) {
			// Reports the current instant directly; it ignores the picker values and the min and
			// max bounds.
			dialogBuilder.setNeutralButton(R.string.now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dateTimeSetListener != null) {
						dateTimeSetListener.onDialogDateTimeSet(DateTime.now());
					}
				}
			});
		}

		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);

		return dialogBuilder.create();
	}

	/**
	 * Shows one picker and marks its tab. Landscape moves the underline bar; portrait selects the
	 * TabLayout tab. In portrait, select() calls back into onTabSelected and back here. The second
	 * select() hits a tab that is already selected, so it does not recurse again.
	 */
	private void showSelectedTab() {
		AppLog.d("selectedTab: " + selectedTab + ", Static.isLandscape(): " + Static.isLandscape(getContext()));

		if (selectedTab == DATE_PICKER) {
			showDatePicker();
			if (Static.isLandscape(getContext())) {
				dateTabLine.setVisibility(View.VISIBLE);
				timeTabLine.setVisibility(View.INVISIBLE);
			} else {
				dateTabItem.select();
			}
		} else {
			showTimePicker();
			if (Static.isLandscape(getContext())) {
				dateTabLine.setVisibility(View.INVISIBLE);
				timeTabLine.setVisibility(View.VISIBLE);
			} else {
				timeTabItem.select();
			}
		}
	}

	/**
	 * getHour and getMinute exist from API 23; older releases use the deprecated getCurrentHour
	 * and getCurrentMinute.
	 */
	private int getTimePickerHour() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePicker.getHour();
		} else {
			return timePicker.getCurrentHour();
		}
	}

	private int getTimePickerMinute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return timePicker.getMinute();
		} else {
			return timePicker.getCurrentMinute();
		}
	}

	private void showTimePicker() {
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.VISIBLE);
	}

	private void showDatePicker() {
		timePicker.setVisibility(View.GONE);
		datePicker.setVisibility(View.VISIBLE);
	}

	private void initTimePicker() {

		AppLog.d("hour: " + selectedDateTime.getHourOfDay() + ", minute: " + selectedDateTime.getMinuteOfHour());

		int timePickerResId;

		String timePickerStyle = PrefsMgr.getInstance().getPrefTimePickerStyle();

		// Spinner mode is used when the preference asks for it or below Lollipop. Otherwise the
		// clock-style layout is used.
		if (timePickerStyle.equals("spinners") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			timePickerResId = R.layout.time_picker_spinner;
		} else {
			timePickerResId = R.layout.time_picker_clock;
		}

		// Inflating with a parent attaches the picker into pickerContainer. The picker stays
		// hidden until showSelectedTab runs.
		View.inflate(getContext(), timePickerResId, pickerContainer);

		timePicker = (TimePicker) pickerContainer.findViewById(R.id.dialog_timepicker);
		timePicker.setVisibility(View.GONE);

		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setHour(selectedDateTime.getHourOfDay());
			timePicker.setMinute(selectedDateTime.getMinuteOfHour());
		} else {
			timePicker.setCurrentHour(selectedDateTime.getHourOfDay());
			AppLog.d("timePicker.getCurrentHour(): " + timePicker.getCurrentHour());
			timePicker.setCurrentMinute(selectedDateTime.getMinuteOfHour());
		}

		timePicker.setOnTimeChangedListener(this);
	}

	private void initDatePicker() {
		int datePickerResId;

		String datePickerStyle = PrefsMgr.getInstance().getPrefDatePickerStyle();
		if (datePickerStyle.equals("spinners") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			datePickerResId = R.layout.date_picker_spinner;
		} else {
			datePickerResId = R.layout.date_picker_calendar;
		}

		View.inflate(getContext(), datePickerResId, pickerContainer);
		datePicker = (DatePicker) pickerContainer.findViewById(R.id.dialog_datepicker);
		datePicker.setVisibility(View.GONE);

		// DatePicker months are zero-based while Joda's are 1–12, so June (6) is passed as 5.
		datePicker.init(selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1, selectedDateTime.getDayOfMonth(),
				this);

		// Runs the date through the same clamp as user edits, so an initial value outside the
		// bounds is corrected before it is shown.
		onDateChanged(datePicker, selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1,
				selectedDateTime.getDayOfMonth());
	}

	/**
	 * These setters only take effect if called before the dialog is created.
	 */
	public void setMinDateMillis(long minDateMillis) {
		this.minDateMillis = minDateMillis;
	}

	public void setMaxDateMillis(long maxDateMillis) {
		this.maxDateMillis = maxDateMillis;
	}

	public void setSelectedDateTime(DateTime selectedDateTime) {
		this.selectedDateTime = selectedDateTime;
	}

	public void setShowNowButton(boolean showNowButton) {
		this.showNowButton = showNowButton;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("STATE_KEY_SHOW_NOW_BUTTON", showNowButton);
		// selectedDateTime must be non-null here; it is saved as epoch millis and rebuilt from
		// them on restore.
		outState.putLong("STATE_KEY_DT_MILLIS", selectedDateTime.getMillis());
		outState.putLong("STATE_KEY_MIN_DATE", minDateMillis);
		outState.putLong("STATE_KEY_MAX_DATE", maxDateMillis);
		outState.putInt("STATE_KEY_SELECTED_TAB", selectedTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return dialogBuilder.getDialogView();
	}

	private void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay) {
		// withDate keeps the current time of day. For example, 14:30 on 3 May changed to 10 June
		// gives 14:30 on 10 June.
		long millis = selectedDateTime.withDate(selectedYear, selectedMonth, selectedDay).getMillis();

		selectedDateTime = new DateTime(millis);

		AppLog.d("year: " + selectedYear + ", month: " + selectedMonth + ", day: " + selectedDay + ", dt: " + selectedDateTime
				+ ", dt.getMillis(): " + selectedDateTime.getMillis() + ", maxDateMillis: " + maxDateMillis);

		// Out of range, the value becomes the bound instant itself, time of day included. The
		// picker is re-initialised so it shows the clamped date. Both checks compare the unclamped
		// millis.
		if (minDateMillis != -1 && millis < minDateMillis) {
			selectedDateTime = new DateTime(minDateMillis);
			datePicker.init(selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1,
					selectedDateTime.getDayOfMonth(), DateTimePickerDialog.this);
		}

		if (maxDateMillis != -1 && millis > maxDateMillis) {
			selectedDateTime = new DateTime(maxDateMillis);
			datePicker.init(selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1,
					selectedDateTime.getDayOfMonth(), DateTimePickerDialog.this);
		}
	}

	@Override
	public void onResume() {
		// The resize runs only in portrait and happens before super.onResume.
		if (!Static.isLandscape(getContext())) {
			Static.resizeDialog(getDialog());
		}

		super.onResume();
	}

	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		AppLog.d("year: " + year + ", month: " + monthOfYear + ", day: " + dayOfMonth);
		// Converts the picker's zero-based month to Joda's 1–12 before setting the date.
		setSelectedDate(year, monthOfYear + 1, dayOfMonth);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		AppLog.d("hour: " + hourOfDay + ", minute: " + minute + ", dt.getMinuteOfHour(): " + selectedDateTime.getMinuteOfHour());
		// Seconds and milliseconds are zeroed, so the result has minute precision.
		selectedDateTime = selectedDateTime.withTime(hourOfDay, minute, 0, 0);
	}

	/**
	 * Receives the final DateTime from OK, or the current instant from the Now button.
	 */
	public interface OnDialogDateTimeSetListener {
		void onDialogDateTimeSet(DateTime dateTime);
	}

}
