/*
 * Owns one QuickLaunchLiveData for the fragment. It forwards onCleared so the live data's EventBus
 * registration is removed when the view model is cleared.
 */
package com.ralrizo.babydaybook.home.quicklaunch;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

public class QuickLaunchViewModel extends ViewModel {
    private QuickLaunchLiveData quickLaunchLiveData = new QuickLaunchLiveData();

    public QuickLaunchLiveData getQuickLaunchLiveData() {
        return quickLaunchLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        quickLaunchLiveData.onCleared();
    }
}
