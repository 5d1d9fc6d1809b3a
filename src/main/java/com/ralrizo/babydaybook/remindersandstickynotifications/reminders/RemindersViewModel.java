/*
 * Holds one RemindersLiveData for the life of the view model and clears it when the view model is
 * cleared.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.reminders;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

/**
 * Owns the reminders live data and passes onCleared on, so its bus registration ends with it.
 */
public class RemindersViewModel extends ViewModel {

    private RemindersLiveData liveData = new RemindersLiveData();

    RemindersLiveData getRemindersLiveData() {
        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Without this call the live data would stay registered on the EventBus.
        liveData.onCleared();
    }
}
