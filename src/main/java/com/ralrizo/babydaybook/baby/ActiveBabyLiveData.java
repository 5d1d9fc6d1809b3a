/*
 * Supplies BabyLiveData with the active baby's row. loadData reads the active uid from the
 * preferences and fetches that baby from SQLite through the UI data controller. An
 * ActiveBabyChangedEvent triggers reloadData, so observers switch to the new baby.
 */
package com.ralrizo.babydaybook.baby;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live data of the active baby, the one whose uid is stored in the preferences. It reloads when
 * another baby becomes active, and, through BabyLiveData, when baby data changes.
 */
public class ActiveBabyLiveData extends BabyLiveData {

    /**
     * Null while no baby is active.
     */
    @Override
    public Baby loadData() {
        String activeBabyUid = PrefsMgr.getInstance().getPrefActiveBabyUid();
        return activeBabyUid == null ? null : MyApp.getInstance().uiDataCtrl.getBabyFromSqlite(activeBabyUid);
    }

    /**
     * Delivered on the main thread, and received only while this object is registered with
     * EventBus, which this class does not do itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveBabyChangedEvent(ActiveBabyChangedEvent event) {
        reloadData();
    }
}
