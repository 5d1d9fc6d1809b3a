package com.ralrizo.babydaybook.stats;

import com.ralrizo.babydaybook.stats.models.StatsLoaderData;

/**
 * Callback that receives loaded statistics data and whether charts should animate.
 */
public interface StatsTabsChartsDataListener {

    void onDataLoaded(StatsLoaderData data, boolean animate);

}
