/*
 * Owns one BabiesPopupLiveData for the popup fragment and forwards onCleared to it, so the
 * EventBus registration ends together with the view model.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

public class BabiesPopupViewModel extends ViewModel {
    private BabiesPopupLiveData liveData = new BabiesPopupLiveData();

    public BabiesPopupLiveData getBabiesPopupLiveData() {
        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        liveData.onCleared();
    }
}
