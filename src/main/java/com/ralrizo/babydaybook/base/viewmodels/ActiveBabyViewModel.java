/*
 * Holds the active baby's live data together with a live value of a pair of DateTime, created
 * empty. onCleared forwards cleanup to the baby live data.
 */
package com.ralrizo.babydaybook.base.viewmodels;

import android.support.v4.util.Pair;

import com.ralrizo.babydaybook.baby.ActiveBabyLiveData;
import com.ralrizo.babydaybook.baby.BabyLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;

import org.joda.time.DateTime;

public class ActiveBabyViewModel extends ViewModel {
    private ActiveBabyLiveData babyLiveData;
    private LiveData<Pair<DateTime,DateTime>> activeDayLiveData;

    public ActiveBabyViewModel() {
        this.babyLiveData = new ActiveBabyLiveData();
        this.activeDayLiveData = new LiveData<>();
    }

    /**
     * The return type is the BabyLiveData supertype, so callers see no ActiveBabyLiveData-specific
     * API.
     */
    public BabyLiveData getBabyLiveData() {
        return babyLiveData;
    }

    public LiveData<Pair<DateTime, DateTime>> getActiveDayLiveData() {
        return activeDayLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        babyLiveData.onCleared();
    }
}
