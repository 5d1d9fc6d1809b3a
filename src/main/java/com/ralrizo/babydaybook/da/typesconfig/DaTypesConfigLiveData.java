/*
 * Live data that builds the daily action type config for its baby and reloads it when that baby's
 * cached settings change. loadData gathers the checked types and the full sorted type list.
 * isDataDifferent compares a new result with the old one. The event bus subscription lasts from
 * construction until onCleared.
 */
package com.ralrizo.babydaybook.da.typesconfig;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaTypesConfigLiveData extends BabyRelatedLiveData<DaTypesConfigData> implements LiveData.DataCallbacks<DaTypesConfigData> {

    public DaTypesConfigLiveData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public DaTypesConfigData loadData() {
        DaTypesConfigData data = new DaTypesConfigData();

        //Daily action types config list
        ArrayList<String> configList = BabyStatic.getDaTypesConfigList(baby);
        data.setDaTypesConfigList(configList);

        //Daily action types full sorted list
        ArrayList<String> sortedDaTypesList = BabyStatic.getFullSortedDaTypesList(baby);
        ArrayList<Pair<Long,String>> itemList = new ArrayList<>();

        // Each item pairs its index in the sorted list, as a long, with the type string, and the
        // dialog reads the string from second. For a sorted list X, Y the items are (0, X) and (1,
        // Y).
        for (int i = 0, len = sortedDaTypesList.size(); i < len; i++)
            itemList.add(new Pair<Long,String>((long) i, sortedDaTypesList.get(i)));

        data.setItemList(itemList);

        return data;
    }


    @Override
    public void onDataLoaded(DaTypesConfigData data) {
        setValue(data);
    }

    @Override
    protected boolean isDataDifferent(@NonNull DaTypesConfigData oldData, @NonNull DaTypesConfigData newData) {
        // Two results count as different only when the hash codes of their toString texts differ.
        return oldData.toString().hashCode() != newData.toString().hashCode();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        AppLog.d("");
        // Events arrive on the main thread. Nothing reloads until a baby is set, or when the event
        // names a different baby uid.
        if (baby != null && baby.getUid().equals(event.babyUid))
            reloadData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }
}
