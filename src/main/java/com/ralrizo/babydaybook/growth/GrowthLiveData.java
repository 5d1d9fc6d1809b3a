/*
 * Loads the current baby's growth records and publishes them as a GrowthLoaderData. It reloads
 * whenever a GrowthDataChangedEvent is posted on the EventBus. It registers with the default bus
 * when it is constructed and unregisters in onCleared, so each instance must be cleared to stop
 * getting events. loadData builds the result from the inherited baby field, onDataLoaded passes it
 * to setValue, and isDataDifferent decides whether a new result counts as a change.
 */
package com.ralrizo.babydaybook.growth;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.events.GrowthDataChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrowthLiveData extends BabyRelatedLiveData<GrowthLoaderData> implements LiveData.DataCallbacks<GrowthLoaderData>
{
    @Override
    public void onCleared()
    {
        super.onCleared();

        // Unregister from event bus
        EventBus.getDefault().unregister(this);
    }

    public GrowthLiveData()
    {
        // register to receive messages
        EventBus.getDefault().register(this);
    }

    @Override
    public GrowthLoaderData loadData()
    {
        AppLog.d("");
        ArrayList<Growth> growthList = MyApp.getInstance().uiDataCtrl.getGrowthList(baby.getUid());
        AppLog.d("growthList.size(): " + growthList.size());
        return new GrowthLoaderData(baby, growthList);
    }

    @Override
    public void onDataLoaded(GrowthLoaderData data)
    {
        setValue(data);
    }

    @Override
    protected boolean isDataDifferent(@NonNull GrowthLoaderData dataNew, @NonNull GrowthLoaderData dataOld)
    {
        // Compares the hash codes of the two toString texts, which include the baby and the whole
        // list. Two different results whose texts share a hash count as unchanged.
        return dataNew.toString().hashCode() != dataOld.toString().hashCode();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGrowthDataChangedEvent(GrowthDataChangedEvent event)
    {
        // Runs on the main thread, as the Subscribe annotation requests.
        reloadData();
    }
}
