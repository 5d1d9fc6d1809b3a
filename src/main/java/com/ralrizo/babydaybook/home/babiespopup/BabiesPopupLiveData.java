/*
 * Supplies the babies stored in SQLite, minus the currently selected one, for the babies popup. It
 * registers itself with the EventBus in its constructor and unregisters in onCleared, so the owner
 * must call onCleared to drop the subscription. Until then, a data change for any other baby
 * triggers reloadData.
 */
package com.ralrizo.babydaybook.home.babiespopup;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabiesPopupLiveData extends BabyRelatedLiveData<ArrayList<Baby>> implements LiveData.DataCallbacks<ArrayList<Baby>> {

    BabiesPopupLiveData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public ArrayList<Baby> loadData() {
        ArrayList<Baby> babiesList = MyApp.getInstance().uiDataCtrl.getBabiesListFromSqlite();
        // A null uid skips the filter and returns the full list. Otherwise the match is removed by
        // uid, and breaking right after the remove keeps the for-each loop from touching the
        // modified list.
        if(baby.getUid() != null) {
            for (Baby babyFromList : babiesList) {
                if (babyFromList.getUid().equals(baby.getUid())) {
                    babiesList.remove(babyFromList);
                    break;
                }
            }
        }
        AppLog.d("babiesList.size(): " + babiesList.size());
        return babiesList;
    }

    @Override
    public void onDataLoaded(ArrayList<Baby> data) {
        setValue(data);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        // Changes to the selected baby are ignored because that baby is not in the list; the
        // baby's uid must be non-null here.
        if(baby != null && !baby.getUid().equals(event.babyUid))
            reloadData();
    }
}
