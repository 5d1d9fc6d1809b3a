/*
 * Builds the debug figures for the current baby and publishes them with setValue through
 * onDataLoaded. The figures are the baby's daily-action count and the overall daily-action count,
 * both read from SQLite, plus its creator's display name from the users cache. The constructor
 * registers with EventBus and onCleared unregisters, so each instance must be cleared once.
 * Changes to daily-action or group data, and to the users cache, call reloadData on the main
 * thread.
 */
package com.ralrizo.babydaybook.home.debuginfo;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebugInfoLiveData extends BabyRelatedLiveData<DebugInfoLoaderData> implements LiveData.DataCallbacks<DebugInfoLoaderData> {

    DebugInfoLiveData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public DebugInfoLoaderData loadData() {
        DebugInfoLoaderData data = new DebugInfoLoaderData();
        data.setBaby(baby);
        // A baby must be set before loading, or baby.getUid() fails.
        final int baby_da_count = MyApp.getInstance().uiDataCtrl.getBabyDaCountFromSqlite(baby.getUid());
        data.setDaCount(baby_da_count);

        final int total_da_count = MyApp.getInstance().uiDataCtrl.getDailyActionsCountFromSqlite();
        data.setTotalDaCount(total_da_count);

        User user = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());
        // A user missing from the cache gives an empty name rather than null.
        data.setUserDisplayName(user == null ? "" : user.getDisplayName());

        return data;
    }

    @Override
    public void onDataLoaded(DebugInfoLoaderData data) {
        setValue(data);
    }


    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        reloadData();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        reloadData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }
}
