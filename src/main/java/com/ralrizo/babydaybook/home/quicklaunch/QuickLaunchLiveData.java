/*
 * Builds the quick-launch rows for the current baby. It republishes them when action data, the
 * baby's settings or the last-breastfeeding-from-start preference change. loadData walks the
 * baby's configured types in order, attaching each type's enabled reminder and copying timing and
 * side from the last recorded action of that type. Each instance registers on the default EventBus
 * when built and unregisters in onCleared, so every instance needs onCleared to drop its
 * registration. Event handlers run on the main thread and call reloadData.
 */
package com.ralrizo.babydaybook.home.quicklaunch;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.base.livedata.BabyRelatedLiveData;
import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.da.DailyActionStatic;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.LastBreastfeedingFromStartPrefChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickLaunchLiveData extends BabyRelatedLiveData<ArrayList<QuickLaunchDaType>>
        implements LiveData.DataCallbacks<ArrayList<QuickLaunchDaType>> {

    QuickLaunchLiveData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public ArrayList<QuickLaunchDaType> loadData() {
        ArrayList<QuickLaunchDaType> quickLaunchDaTypesList = new ArrayList<>();

        ArrayList<String> daTypesList =
                BabyStatic.getDaTypesConfigList(baby);

        Map<String, DailyAction> lastDaMap = MyApp.getInstance().uiDataCtrl.getLastDaMapForPeriodFromSqlite(
                baby.getUid(), daTypesList);
        AppLog.d("lastDaMap.size(): " + lastDaMap.size());
        for (String daType : daTypesList) {
            QuickLaunchDaType quickLaunchDaType = new QuickLaunchDaType(daType);

            quickLaunchDaType.setDaReminder(findReminder(daType));

            DailyAction lastDa = null;
            // Types absent from the map leave lastDa null, and applyDailyAction then changes
            // nothing.
            if (lastDaMap.containsKey(daType)) {
                lastDa = lastDaMap.get(daType);
            }

            applyDailyAction(quickLaunchDaType, lastDa);

            quickLaunchDaTypesList.add(quickLaunchDaType);
        }

        return quickLaunchDaTypesList;
    }

    private Reminder findReminder(String daType) {
        Reminder reminder = MyApp.getInstance().uiDataCtrl.getReminderForDaType(baby.getUid(), daType);

        // A disabled reminder is reported as null, so the adapter treats it like an absent one.
        if (reminder == null || !reminder.isEnabled()) {
            return null;
        }
        return reminder;
    }

    private void applyDailyAction(QuickLaunchDaType quickLaunchDaType, DailyAction lastDa) {
        if (lastDa != null) {
            // Side is copied only for types with left/right sides; other rows keep a null side.
            if (DailyActionStatic.hasLeftRightSide(lastDa.getType())) {
                quickLaunchDaType.setTopDaSide(lastDa.getSide());
            }
            quickLaunchDaType.setTopDaStartMillis(lastDa.getStartMillis());
            quickLaunchDaType.setTopDaEndMillis(lastDa.getEndMillis());
            quickLaunchDaType.setTopDaPauseMillis(lastDa.getPauseMillis());
        }
    }

    @Override
    public void onDataLoaded(ArrayList<QuickLaunchDaType> data) {
        // Publishes the loaded rows to observers.
        setValue(data);
    }

    @Override
    protected boolean isDataDifferent(@NonNull ArrayList<QuickLaunchDaType> newData, @NonNull ArrayList<QuickLaunchDaType> oldData) {
        return oldData.toString().hashCode() != newData.toString().hashCode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaOrGroupDataChangedEvent(DaOrGroupDataChangedEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        AppLog.d("");
        // Settings events for other babies are ignored, and with no baby set nothing reloads.
        if (baby != null && baby.getUid().equals(event.babyUid)) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastBreastfeedingFromStartPrefChangedEvent(
            LastBreastfeedingFromStartPrefChangedEvent event) {
        reloadData();
    }

    @Override
    public void onCleared() {
        super.onCleared();

        EventBus.getDefault().unregister(this);
    }
}
