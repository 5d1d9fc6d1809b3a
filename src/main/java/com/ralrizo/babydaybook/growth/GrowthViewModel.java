/*
 * Holds the growth screen's state: the growth data stream, a loading flag, a tab position stream
 * and a plain selected index. onCleared also clears the GrowthLiveData, which is how it
 * unregisters from the EventBus.
 */
package com.ralrizo.babydaybook.growth;

import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;

public class GrowthViewModel extends BabyViewModel
{
    private LiveData<Boolean> loadingLiveData;
    private LiveData<Integer> tabPositionLiveData;
    private GrowthLiveData growthLiveData;
    /**
     * Unlike the other fields, this is a plain value with no observers; it is only read and
     * written through its getter and setter.
     */
    private int selectedIndex;

    public GrowthViewModel()
    {
        super();

        tabPositionLiveData = new LiveData<>();
        loadingLiveData = new LiveData<>();
        growthLiveData = new GrowthLiveData();
    }

    GrowthLiveData getGrowthLiveData()
    {
        return growthLiveData;
    }

    LiveData<Integer> getTabPositionLiveData()
    {
        return tabPositionLiveData;
    }

    LiveData<Boolean> getLoadingLiveData()
    {
        return loadingLiveData;
    }

    int getSelectedIndex()
    {
        return selectedIndex;
    }

    void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        growthLiveData.onCleared();
    }
}
