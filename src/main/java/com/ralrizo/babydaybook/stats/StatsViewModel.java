/*
 * Holds the statistics live data for the stats screen, and passes the cleared signal on to it
 * after the base class has done its own clearing.
 */
package com.ralrizo.babydaybook.stats;

import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;

public class StatsViewModel extends BabyViewModel {
    private StatsLiveData statsData = new StatsLiveData();

    StatsLiveData getStatsData() {
        return statsData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        statsData.onCleared();
    }
}
