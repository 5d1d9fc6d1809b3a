/*
 * Supplies the DailyAction a screen edits. It returns the stored row for rowUid, or else the
 * running action of the type, or else a new unsaved action filled with the group last used for
 * this baby and type. The baby comes from BabyRelatedLiveData. Callers set the parameters before a
 * load. Change events reload only once a row uid is known.
 */
package com.ralrizo.babydaybook.da;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.groups.GroupStatic;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaLiveData extends BabyRelatedLiveData<DailyAction> implements LiveData.DataCallbacks<DailyAction> {

    private String rowUid;
    private String type;
    private boolean ignoreInProgress;

    public DaLiveData() {
        EventBus.getDefault().register(this);
    }

    public void setParams(String rowUid, String type, boolean ignoreInProgress) {
        this.rowUid = rowUid;
        this.type = type;
        this.ignoreInProgress = ignoreInProgress;
    }

    public void setRowUid(String rowUid) {
        this.rowUid = rowUid;
    }

    @Override
    public DailyAction loadData() {
        DailyAction da = null;
        if (rowUid != null) {
            da = MyApp.getInstance().uiDataCtrl.getDailyActionWithGroupTitleFromSqlite(rowUid);
        } else {
            // The in-progress lookup runs only for types that have an end time, and only when the
            // caller has not asked to ignore running actions.
            if (!ignoreInProgress && DailyActionStatic.hasEndTime(type)) {
                da = MyApp.getInstance().uiDataCtrl.getDailyActionInProgressFromSqlite(baby.getUid(), type);
                // Storing the found uid sends later loads down the rowUid branch, and it lets
                // change events reload this row.
                if (da != null)
                    rowUid = da.getUid();
            }
            if (da == null) {
                da = new DailyAction(null, baby.getUid());
                da.setType(type);
                String lastGroupUid = GroupStatic.getLastGroupUidPref(baby.getUid(), type);
                // An empty preference means no group is remembered. A remembered group that no
                // longer loads is skipped by the null check, so the draft stays without a group.
                if (!lastGroupUid.equals("")) {
                    Group g = MyApp.getInstance().uiDataCtrl.getGroupFromSqlite(lastGroupUid);
                    if (g != null) {
                        da.setGroupUid(lastGroupUid);
                        da.setGroupTitle(g.getTitle());
                    }
                }
            }
        }
        return da;
    }

    @Override
    protected boolean isDataDifferent(@NonNull DailyAction oldData, @NonNull DailyAction newData) {
        // Values count as different only when their hashes differ, so a reload that yields an
        // equal hash is treated as unchanged.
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
        // An unsaved draft has no rowUid, so change events leave it alone rather than rebuild it
        // and drop what the user entered.
        if (rowUid != null) {
            reloadData();
        }
    }
}
