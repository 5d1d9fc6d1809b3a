/*
 * Asks for a duration as hours and minutes using two NumberPickers, limited to 0–23 and 0–59.
 * Callers seed the values with setDuration and get the result through OnDialogDurationSetListener
 * when OK is pressed. The pickers' current values go through the saved-instance Bundle, so a
 * recreated dialog shows what the user had scrolled to.
 */
package com.ralrizo.babydaybook.generaldialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.QustomDialogBuilder;
import com.ralrizo.babydaybook.log.AppLog;

public class DurationPickerDialog extends DialogFragment {

	private OnDialogDurationSetListener durationSetListener;

	private QustomDialogBuilder dialogBuilder;
	private View customView;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	/**
	 * Initial picker values. They are set by setDuration or restored state, but OK reports the
	 * pickers' values instead.
	 */
	private int selectedHour;
	private int selectedMinute;

	public void setDialogDurationSetListener(OnDialogDurationSetListener durationSetListener) {
		this.durationSetListener = durationSetListener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Restored values override those given to setDuration.
		if (savedInstanceState != null) {
			selectedHour = savedInstanceState.getInt("STATE_KEY_SELECTED_HOUR");
			selectedMinute = savedInstanceState.getInt("STATE_KEY_SELECTED_MINUTE");
		}

		dialogBuilder = new QustomDialogBuilder(getActivity());

		dialogBuilder.setIcon(R.drawable.ic_time_span_white);
		dialogBuilder.setTitle(R.string.duration);

		dialogBuilder.setCustomView(R.layout.duration_picker);
		customView = dialogBuilder.getCustomView();

		hourPicker = (NumberPicker) customView.findViewById(R.id.hour_number_picker);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);

		minutePicker = (NumberPicker) customView.findViewById(R.id.minute_number_picker);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);

		// The ranges are set before the values, so a value inside 0–23 or 0–59 is accepted.
		hourPicker.setValue(selectedHour);
		minutePicker.setValue(selectedMinute);

		dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits any number typed into a picker before getValue is read.
				hourPicker.clearFocus();
				minutePicker.clearFocus();
				AppLog.d("hour: " + selectedHour + ", minute: " + selectedMinute);

				if (durationSetListener != null) {
					durationSetListener.onDialogDurationSet(hourPicker.getValue(), minutePicker.getValue());
				}
			}
		});

		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);

		return dialogBuilder.create();
	}

	/**
	 * Must be called before the dialog is created to take effect.
	 */
	public void setDuration(int hour, int minute) {
		selectedHour = hour;
		selectedMinute = minute;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the live pickers rather than the fields, so scrolled but unconfirmed values are
		// kept.
		outState.putInt("STATE_KEY_SELECTED_HOUR", hourPicker.getValue());
		outState.putInt("STATE_KEY_SELECTED_MINUTE", minutePicker.getValue());
	}

	public interface OnDialogDurationSetListener {
		void onDialogDurationSet(int hour, int minute);
	}

}
