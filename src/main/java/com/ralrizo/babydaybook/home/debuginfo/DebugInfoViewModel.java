package com.ralrizo.babydaybook.home.debuginfo;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

/**
 * Holds the debug info live data and clears it together with this view model.
 */
public class DebugInfoViewModel extends ViewModel {

    /**
     * Created with the view model, so its event bus registration lasts exactly as long as the view
     * model.
     */
    private DebugInfoLiveData debugInfoLiveData = new DebugInfoLiveData();

    public DebugInfoLiveData getDebugInfoLiveData() {
        return debugInfoLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Forwards the clear so the live data drops its event bus subscription.
        debugInfoLiveData.onCleared();
    }
}
