/*
 * Holds one baby loaded from SQLite by uid and reloads it whenever a BabyDataChangedEvent arrives
 * on the main thread. The instance registers with the EventBus in its constructor and unregisters
 * in onCleared. Reloaded data counts as changed only when the Baby hashes differ. When a reload
 * returns identical data, the optional callback receives that baby through onAnotherBabyChanged.
 */
package com.ralrizo.babydaybook.baby;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.base.livedata.LiveData;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyLiveData extends LiveData<Baby> implements LiveData.DataCallbacks<Baby> {

    private String babyUid;
    private AnotherBabyChangedCallbacks callbacks;

    public BabyLiveData() {
        EventBus.getDefault().register(this);
    }

    public void setCallbacks(AnotherBabyChangedCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Baby loadData() {
        return BabyStatic.getBabyByUidFromSqlite(babyUid);
    }

    @Override
    public void onDataLoaded(Baby baby) {
        setValue(baby);
    }

    @Override
    protected boolean isDataDifferent(@NonNull Baby oldData, @NonNull Baby newData) {
        // Only the hash is compared, so any field that the hash ignores never triggers an update.
        return !oldData.getHash().equals(newData.getHash());
    }

    @Override
    protected void onLoadedDataIsSame(Baby loadedData) {
        super.onLoadedDataIsSame(loadedData);
        if (callbacks != null) {
            callbacks.onAnotherBabyChanged(loadedData);
        }
    }

    public void setBabyUid(String babyUid, boolean reloadData) {
        // The same uid is a no-op, even with reloadData true. A different uid without reloadData
        // waits for the next event or reload.
        if (this.babyUid == null || !this.babyUid.equals(babyUid)) {
            this.babyUid = babyUid;
            if (reloadData) {
                reloadData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        reloadData();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    public interface AnotherBabyChangedCallbacks {
        void onAnotherBabyChanged(Baby baby);
    }
}
