/*
 * Shows the baby's reminders in a RecyclerView fed by the RemindersViewModel live data, and writes
 * user changes straight to uiDataCtrl. Those writes come back to the list only through that live
 * data, not through direct changes to the adapter. Check box changes enable or disable a reminder.
 * A row tap opens a DurationPickerDialog, whose result is stored as a repeating interval for the
 * type in pickerDaType. The type and the dialog tag survive recreation, and restoreDialogListeners
 * uses them to attach a new listener to a picker that the fragment manager brought back.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.reminders;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.generaldialogs.DurationPickerDialog;
import com.ralrizo.babydaybook.utils.TimeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Reminders tab: one row per configured type. The check box enables or disables the reminder and
 * a tap on the row picks the repeat interval.
 */
public class RemindersFragment extends BaseBabyRelatedFragment {

    /**
     * The same tag is used to show the picker, to block a second one and to find it again after
     * recreation.
     */
    private static final String DIALOG_INTERVAL_PICKER = "DIALOG_INTERVAL_PICKER";
    private static final String STATE_KEY_PICKER_DA_TYPE = "STATE_KEY_PICKER_DA_TYPE";

    /**
     * init looks up the recycler in this view, so it must run after onCreateView.
     */
    private View rootView;
    private RemindersViewModel viewModel;
    /**
     * The adapter starts with an empty list, so the list is blank until the live data first
     * delivers.
     */
    private RemindersAdapter adapter = new RemindersAdapter();
    /**
     * Null until the first updateUi; every write path checks it before storing anything.
     */
    private String babyUid;
    /**
     * Type whose interval picker is open, kept so the picker listener can be restored.
     */
    private String pickerDaType;

    public static RemindersFragment newInstance() {
        return new RemindersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reminders, container, false);
        return rootView;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Restored here so that a picker brought back by the fragment manager still knows which
        // type it edits.
        if (savedInstanceState != null) pickerDaType = savedInstanceState.getString(STATE_KEY_PICKER_DA_TYPE);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.reminders_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        viewModel = (RemindersViewModel) ViewModelProviders.of(this).get(RemindersViewModel.class);
        viewModel.getRemindersLiveData().observe(this, new LiveDataObserver<ArrayList<Reminder>>() {
            @Override
            public void onChanged(ArrayList<Reminder> reminders) {
                // Each delivery replaces the adapter's whole list, and every row is redrawn.
                adapter.setReminders(reminders);
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);
        babyUid = baby.getUid();
        // The live data gets the baby so that loadData reads that baby's types and reminders.
        viewModel.getRemindersLiveData().setBaby(baby);
    }

    @Override
    protected void restoreDialogListeners() {
        super.restoreDialogListeners();
        DurationPickerDialog pickerDialog = (DurationPickerDialog) getChildFragmentManager().findFragmentByTag(DIALOG_INTERVAL_PICKER);
        // A restored picker has lost its listener. Without a saved type its result would have no
        // type to go to, so then no listener is attached.
        if (pickerDialog != null && pickerDaType != null) setIntervalPickerListener(pickerDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_PICKER_DA_TYPE, pickerDaType);
    }

    private void showIntervalPicker(Reminder reminder) {
        // Showing a dialog after the state is saved makes the fragment commit throw, and the tag
        // check stops a second picker on quick repeated taps.
        if (Static.isActivityStateAlreadySaved(getActivity())
                || getChildFragmentManager().findFragmentByTag(DIALOG_INTERVAL_PICKER) != null) return;

        pickerDaType = reminder.getDaType();
        DurationPickerDialog pickerDialog = new DurationPickerDialog();
        // A one-time reminder opens at 0:00, because its millis is a date and not an interval.
        // Example: 9,000,000 ms gives 150 minutes, shown as 2 h 30 min.
        long minutes = reminder.isRepeat() ? reminder.getMillis() / 60000 : 0;
        pickerDialog.setDuration((int) (minutes / 60), (int) (minutes % 60));
        setIntervalPickerListener(pickerDialog);
        pickerDialog.show(getChildFragmentManager(), DIALOG_INTERVAL_PICKER);
    }

    private void setIntervalPickerListener(DurationPickerDialog pickerDialog) {
        pickerDialog.setDialogDurationSetListener(new DurationPickerDialog.OnDialogDurationSetListener() {
            @Override
            public void onDialogDurationSet(int hour, int minute) {
                // Example: 1 h 30 min gives 90 × 60000 = 5,400,000 ms. The 60L makes the sum long
                // before the multiply.
                long intervalMillis = (hour * 60L + minute) * 60000;
                // A zero interval would fire right after every action.
                if (intervalMillis > 0 && babyUid != null) {
                    // pickerDaType is read when the result arrives, so it is the type saved or
                    // restored for this picker.
                    MyApp.getInstance().uiDataCtrl.updateReminderInterval(babyUid, pickerDaType, intervalMillis, true);
                }
            }
        });
    }

    private void setReminderEnabled(Reminder reminder, boolean enabled) {
        if (babyUid == null) return;
        if (enabled) {
            // The row's object may be the default built by RemindersLiveData, which was never
            // stored. It is passed whole, so enabling a type for the first time keeps that default
            // interval.
            reminder.setEnabled(true);
            MyApp.getInstance().uiDataCtrl.updateOrCreateReminder(babyUid, reminder.getDaType(), reminder);
        } else {
            // Disabling passes only the baby and the type, not the row's object.
            MyApp.getInstance().uiDataCtrl.disableReminder(babyUid, reminder.getDaType());
        }
    }

    private class RemindersAdapter extends RecyclerView.Adapter<ReminderViewHolder> {

        private ArrayList<Reminder> reminders = new ArrayList<>();

        void setReminders(ArrayList<Reminder> reminders) {
            // The list is kept by reference and not copied.
            this.reminders = reminders;
            notifyDataSetChanged();
        }

        @Override
        public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the sticky notifications item layout, so the holder looks up that
            // layout's ids.
            return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticky_notifications, parent, false));
        }

        @Override
        public void onBindViewHolder(ReminderViewHolder holder, int position) {
            final Reminder reminder = reminders.get(position);
            String daType = reminder.getDaType();

            holder.iconView.setImageResource(DailyActionStatic.getWhiteIcon(daType));
            holder.iconView.setColorFilter(DailyActionStatic.getColor(daType), PorterDuff.Mode.SRC_IN);
            holder.titleView.setText(DailyActionStatic.getDaTypeTitleResId(daType));
            // A repeating reminder shows its interval; a one-time reminder its date and time.
            holder.descriptionView.setText(reminder.isRepeat()
                    ? getString(R.string.time_interval) + ": " + DailyActionStatic.getFormattedDuration(reminder.getMillis(), false, true, true)
                    : TimeUtils.getFormattedDateTimeForNotification(new DateTime(reminder.getMillis()), false));

            // The listener is detached first so setting the stored state fires no change.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The stored state is set while no listener is attached, so binding a row writes
            // nothing back.
            holder.checkBox.setChecked(reminder.isEnabled());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each bind captures that position's reminder and replaces the listener, so a
                    // recycled row never acts on a reminder it showed earlier.
                    setReminderEnabled(reminder, isChecked);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIntervalPicker(reminder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return reminders.size();
        }
    }

    private static class ReminderViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        CheckBox checkBox;

        ReminderViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.sticky_notifications_da_type_icon);
            titleView = (TextView) itemView.findViewById(R.id.sticky_notifications_da_type);
            descriptionView = (TextView) itemView.findViewById(R.id.sticky_notifications_description);
            checkBox = (CheckBox) itemView.findViewById(R.id.sticky_notifications_check_box);
        }
    }
}
