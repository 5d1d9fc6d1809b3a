/*
 * Builds the reminder list for the current baby. loadData asks uiDataCtrl for each type in config
 * order and fills gaps with a default. Every RemindersUpdatedEvent triggers reloadData, and each
 * delivered list is passed to observers, because isDataDifferent reports a change every time.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.reminders;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.events.RemindersUpdatedEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One reminder per configured type of the baby, in config order; a type without a stored reminder
 * gets a disabled three-hour repeating one. Registered on the bus until onCleared.
 */
public class RemindersLiveData extends BabyRelatedLiveData<ArrayList<Reminder>> implements LiveData.DataCallbacks<ArrayList<Reminder>> {

    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, which is three hours.
     */
    private static final long DEFAULT_INTERVAL_MILLIS = 3 * 60 * 60 * 1000L;

    RemindersLiveData() {
        // Registered from construction, so events reach it even while it has no observer, until
        // onCleared unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public ArrayList<Reminder> loadData() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        for (String daType : BabyStatic.getDaTypesConfigList(baby)) {
            Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(baby.getUid(), daType);
            reminders.add(reminder != null ? reminder : new Reminder(daType, DEFAULT_INTERVAL_MILLIS, true));
        }
        return reminders;
    }

    @Override
    public void onDataLoaded(ArrayList<Reminder> data) {
        // Every loaded list reaches observers through setValue.
        setValue(data);
    }

    @Override
    protected boolean isDataDifferent(ArrayList<Reminder> oldData, ArrayList<Reminder> newData) {
        // Reminders are changed in place in the cache, so an update always counts as new.
        return true;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemindersUpdatedEvent(RemindersUpdatedEvent event) {
        // The dialog posts this event after settings cache changes, and the alarm posts it after a
        // reminder fires.
        reloadData();
    }
}
