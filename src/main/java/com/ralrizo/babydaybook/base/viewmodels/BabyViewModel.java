/*
 * Owns one BabyLiveData for its lifetime and forwards onCleared to it.
 */
package com.ralrizo.babydaybook.base.viewmodels;

import com.ralrizo.babydaybook.baby.BabyLiveData;

public class BabyViewModel extends ViewModel {
    private BabyLiveData babyLiveData;

    public BabyViewModel() {
        this.babyLiveData = new BabyLiveData();
    }

    public BabyLiveData getBabyLiveData() {
        return babyLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        babyLiveData.onCleared();
    }
}
