/*
 * Publishes whether the baby already has a daily action of the given type still in progress, by
 * looking it up in SQLite through uiDataCtrl. The instance registers with the default EventBus
 * when built and unregisters in onCleared, and it reloads on each DaOrGroupDataChangedEvent,
 * delivered on the main thread. setBabyUidAndDaType supplies both keys and starts a load.
 */
package com.ralrizo.babydaybook.da;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnotherDaInProgressLiveData extends LiveData<Boolean> implements LiveData.DataCallbacks<Boolean> {
    private String babyUid;
    private String type;

    AnotherDaInProgressLiveData() {
        EventBus.getDefault().register(this);
    }

    void setBabyUidAndDaType(String babyUid, String type) {
        this.babyUid = babyUid;
        this.type = type;
        reloadData();
    }

    @Override
    public Boolean loadData() {
        DailyAction dailyAction = MyApp.getInstance().uiDataCtrl.getDailyActionInProgressFromSqlite(babyUid, type);
        // A found row gives true; a null result from the lookup gives false.
        return (dailyAction != null);
    }

    @Override
    protected boolean canLoadData() {
        // Returns true only once setBabyUidAndDaType has set both keys, so the lookup never runs
        // with a null baby or type.
        return (babyUid != null && type != null);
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
