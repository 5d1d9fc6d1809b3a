/*
 * Publishes the most recent daily action of a given type for a baby, read from SQLite through
 * uiDataCtrl. It registers with the default EventBus on construction, unregisters in onCleared,
 * and reloads on each DaOrGroupDataChangedEvent. Unlike its sibling LiveData classes, setParams
 * only stores the keys and does not start a load.
 */
package com.ralrizo.babydaybook.da;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LastDaLiveData extends LiveData<DailyAction> implements LiveData.DataCallbacks<DailyAction> {
    private String babyUid;
    private String type;

    public LastDaLiveData() {
        EventBus.getDefault().register(this);
    }

    public void setParams(String babyUid, String type) {
        this.babyUid = babyUid;
        this.type = type;
    }

    @Override
    public DailyAction loadData() {
        return MyApp.getInstance().uiDataCtrl.getLastDaByTypeFromSqlite(babyUid, type);
    }

    @Override
    protected boolean canLoadData() {
        // Only the baby uid is required. The type may still be null when the query runs.
        return (babyUid != null);
    }

    @Override
    protected boolean isDataDifferent(@NonNull DailyAction oldData, @NonNull DailyAction newData) {
        // Two actions count as different only when their hashes differ, so an equal reload is
        // treated as unchanged.
        if (!oldData.getHash().equals(newData.getHash()))
            return true;
        return false;
    }

    @Override
    public void onDataLoaded(DailyAction data) {
        setValue(data);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    // events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        reloadData();
    }
}
