/*
 * Holds the one DaTypesConfigLiveData for the config dialog and clears it together with the view
 * model, which unregisters it from the event bus.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import com.ralrizo.babydaybook.base.viewmodels.ViewModel;

public class DaTypesConfigViewModel extends ViewModel {

    private DaTypesConfigLiveData liveData;

    public DaTypesConfigViewModel() {

        liveData = new DaTypesConfigLiveData();
    }


    public DaTypesConfigLiveData getDaTypesConfigLiveData() {
        return liveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        liveData.onCleared();
    }
}
