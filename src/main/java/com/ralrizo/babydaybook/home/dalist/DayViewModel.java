/*
 * Keeps one DayLiveData for the fragment's lifetime, along with the last shown baby uid, and
 * passes onCleared on to it.
 */
package com.ralrizo.babydaybook.home.dalist;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

public class DayViewModel extends ViewModel {

    private DayLiveData dayLiveData = new DayLiveData();

    private String babyUid;

    public DayLiveData getDayLiveData() {
        return dayLiveData;
    }

    public String getBabyUid() {
        return babyUid;
    }

    public void setBabyUid(String babyUid) {
        this.babyUid = babyUid;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // This lets the live data unregister from the EventBus.
        dayLiveData.onCleared();
    }
}
