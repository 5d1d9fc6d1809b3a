/*
 * Reports whether a time span overlaps another daily action of the same type for a baby, as
 * answered by uiDataCtrl.isDaOverlapping. setBabyUidAndDaType stores the keys without loading.
 * checkOverlapping then sets the span and the uid to exclude, and reloads. Each
 * DaOrGroupDataChangedEvent repeats the check with the last span given.
 */
package com.ralrizo.babydaybook.da;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlappingDaLiveData extends LiveData<Boolean> implements LiveData.DataCallbacks<Boolean> {
    private String babyUid;
    private String type;
    private String excludedDaUid;
    private long startTime;
    private long endTime;

    OverlappingDaLiveData() {
        EventBus.getDefault().register(this);
    }

    void setBabyUidAndDaType(String babyUid, String type) {
        this.babyUid = babyUid;
        this.type = type;
    }

    /**
     * The uid is passed to the query as the one to exclude, and the span is kept so change events
     * can re-check it.
     */
    void checkOverlapping(String excludedDaUid, long startTime, long endTime) {
        this.excludedDaUid = excludedDaUid;
        this.startTime = startTime;
        this.endTime = endTime;
        reloadData();
    }

    @Override
    public Boolean loadData() {
        return MyApp.getInstance().uiDataCtrl.isDaOverlapping(babyUid, excludedDaUid, type, startTime, endTime);
    }

    @Override
    protected boolean canLoadData() {
        // startTime keeps its default 0 until checkOverlapping sets it, so no check can run before
        // a span exists. A zero start is refused the same way.
        return (babyUid != null && type != null && startTime != 0);
    }

    @Override
    public void onDataLoaded(Boolean data) {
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
