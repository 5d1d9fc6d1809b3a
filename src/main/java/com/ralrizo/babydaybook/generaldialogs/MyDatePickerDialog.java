package com.ralrizo.babydaybook.generaldialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseDialogFragment;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.joda.time.DateTime;

/**
 * Date-only picker with optional min and max dates and a Today button. Months are 1-based both in
 * setSelectedDate and in the listener.
 */
public class MyDatePickerDialog extends BaseDialogFragment {

    private int year;
    private int month;
    private int day;
    private boolean showTodayButton;
    /**
     * -1 disables the bound.
     */
    private long minDateMillis = -1;
    private long maxDateMillis = -1;

    private DatePicker datePicker;
    private OnDialogDateSetListener dateSetListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("STATE_KEY_YEAR");
            month = savedInstanceState.getInt("STATE_KEY_MONTH");
            day = savedInstanceState.getInt("STATE_KEY_DAY");
            showTodayButton = savedInstanceState.getBoolean("STATE_KEY_SHOW_TODAY_BUTTON");
            minDateMillis = savedInstanceState.getLong("STATE_KEY_MIN_DATE");
            maxDateMillis = savedInstanceState.getLong("STATE_KEY_MAX_DATE");
        }

        // No date set means today.
        if (year == 0) {
            DateTime now = DateTime.now();
            setSelectedDate(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
        }

        // The calendar style needs API 21, as in DateTimePickerDialog.
        boolean spinners = PrefsMgr.getInstance().getPrefDatePickerStyle().equals(PrefsMgr.PICKER_STYLE_SPINNERS)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        builder.setCustomView(spinners ? R.layout.date_picker_spinner : R.layout.date_picker_calendar);
        datePicker = (DatePicker) builder.getCustomView().findViewById(R.id.dialog_datepicker);

        // Bounds go in before the date so the picker clamps the date to them.
        if (minDateMillis != -1) {
            datePicker.setMinDate(minDateMillis);
        }
        if (maxDateMillis != -1) {
            datePicker.setMaxDate(maxDateMillis);
        }
        datePicker.updateDate(year, month - 1, day);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Clearing focus commits a value still being typed into a spinner.
                datePicker.clearFocus();
                onDateSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            }
        });

        if (showTodayButton) {
            builder.setNeutralButton(R.string.today, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    DateTime now = DateTime.now();
                    onDateSet(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
                }
            });
        }

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        return dialog;
    }

    private void onDateSet(int year, int month, int day) {
        if (dateSetListener != null) {
            dateSetListener.onDialogDateSet(year, month, day);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker holds the user's current choice.
        if (datePicker != null) {
            setSelectedDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
        outState.putInt("STATE_KEY_YEAR", year);
        outState.putInt("STATE_KEY_MONTH", month);
        outState.putInt("STATE_KEY_DAY", day);
        outState.putBoolean("STATE_KEY_SHOW_TODAY_BUTTON", showTodayButton);
        outState.putLong("STATE_KEY_MIN_DATE", minDateMillis);
        outState.putLong("STATE_KEY_MAX_DATE", maxDateMillis);
    }

    /**
     * @param month 1-based, as in Joda-Time
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setShowTodayButton(boolean showTodayButton) {
        this.showTodayButton = showTodayButton;
    }

    public void setMinDt(DateTime minDt) {
        minDateMillis = minDt.getMillis();
    }

    public void setMaxDt(DateTime maxDt) {
        maxDateMillis = maxDt.getMillis();
    }

    public void setDialogDateSetListener(OnDialogDateSetListener listener) {
        this.dateSetListener = listener;
    }

    public interface OnDialogDateSetListener {
        void onDialogDateSet(int year, int month, int day);
    }
}
