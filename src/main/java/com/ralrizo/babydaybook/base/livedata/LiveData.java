/*
 * Lifecycle-aware observable value with an optional background loader. Observers register through
 * observe, become active on ON_START or ON_RESUME, and become inactive on ON_PAUSE or ON_STOP. The
 * first active observer triggers onActive. When the subclass implements DataCallbacks, onActive
 * queues a DataLoader on ExecutorMgr, which repeats loadData while reloadData marks the data
 * stale, then posts onDataLoaded to the main thread. setValue and postValue bump a version
 * counter, and each observer gets onChanged only for versions newer than the last one it saw.
 */
package com.ralrizo.babydaybook.base.livedata;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;

public class LiveData<T> {

    /**
     * Implemented by the subclass itself, which the constructor detects with instanceof. loadData
     * runs on an executor thread, and onDataLoaded runs on the main thread.
     */
    public interface DataCallbacks<T> {
        T loadData();

        void onDataLoaded(T data);
    }

    public class DataLoader {
        private DataCallbacks<T> callbacks;

        private DataLoader(DataCallbacks<T> callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Example: reloadData is called during the first loadData, so dataStale becomes true
         * again. The loop then calls loadData a second time, and only the second result is
         * delivered.
         */
        public void loadNewData() {
            dataStale = false;
            T data = callbacks.loadData();
            // load again while the data was marked stale during loading
            while (dataStale) {
                dataStale = false;
                data = callbacks.loadData();
            }
            // Cleared before the result is posted, so a load requested after this point starts a
            // new loader rather than being skipped.
            dataLoading = false;
            final T loadedData = data;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The loader never stores the result itself; the callback must call setValue
                    // or postValue for observers to see it.
                    callbacks.onDataLoaded(loadedData);
                }
            });
        }
    }

    protected T data;
    private DataCallbacks<T> dataCallbacks;
    /**
     * Starts true, so the first activation loads even if a value was set before any observer
     * became active.
     */
    private boolean dataStale = true;
    private boolean dataLoading;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bumped on every accepted value and compared with each Observer's lastVersion. This way a
     * reactivated observer is not handed a value it already received.
     */
    private int version;

    private ArrayList<Observer> observers = new ArrayList<>();

    public LiveData() {
        if (this instanceof DataCallbacks) {
            dataCallbacks = (DataCallbacks<T>) this;
        }
    }

    public void observe(LifecycleOwner owner, LiveDataObserver<T> observer) {
        // The wrapper registers itself with the owner's lifecycle and joins observers only when
        // that lifecycle starts or resumes.
        new Observer(owner, observer);
    }

    private void activateObserver(Observer observer) {
        observers.add(observer);
        notifyIfDataPresent(observer);
        // onActive fires only on the transition from zero to one active observer.
        if (observers.size() == 1) {
            onActive();
        }
    }

    private void notifyIfDataPresent(LiveData<T>.Observer observer) {
        if (data != null) {
            observer.dispatchChange();
        }
    }

    private void removeObserver(Observer observer) {
        observers.remove(observer);
        // onInactive fires only when the last active observer leaves.
        if (observers.size() == 0) {
            onInactive();
        }
    }

    protected boolean isActive() {
        return observers.size() > 0;
    }

    protected void reloadData() {
        if (!(this instanceof DataCallbacks)) {
            throw new RuntimeException(this + " must implement DataCallbacks in order to reload data");
        }
        // The flag is set even while inactive, so the next activation reloads instead of keeping
        // the old data.
        dataStale = true;
        if (isActive()) {
            requestLoad();
        }
    }

    public void setValue(T data) {
        setDataInternal(data);
    }

    public void postValue(final T data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setDataInternal(data);
            }
        });
    }

    private void setDataInternal(T data) {
        // A null on either side always counts as a change, so setting null notifies observers.
        // Equal non-null values skip notification and call onLoadedDataIsSame, but only while
        // active.
        if (this.data == null || data == null || isDataDifferent(this.data, data)) {
            this.data = data;
            version++;
            notifyObservers();
        } else {
            if (isActive()) {
                onLoadedDataIsSame(data);
            }
        }
    }

    public void onCleared() {
        // The version is kept, so the next value set after clearing is still delivered to
        // observers.
        data = null;
    }

    protected boolean isDataDifferent(@NonNull T previousData, @NonNull T newData) {
        return !newData.equals(previousData);
    }

    private void notifyObservers() {
        // Iterates over a copy, so observers that activate or deactivate during onChanged do not
        // disturb the loop.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.dispatchChange();
        }
    }

    private void requestLoad() {
        if (!canLoadData()) {
            return;
        }
        // Skips loading when data is present and has not been marked stale since the last load.
        if (data != null && !dataStale) {
            AppLog.d("Latest data is already loaded, skipping");
            return;
        }
        // At most one loader runs at a time; staleness raised mid-load is handled by the loader's
        // own loop.
        if (!dataLoading) {
            dataLoading = true;
            ExecutorMgr.getInstance().execute(new DataLoader(dataCallbacks));
        } else {
            AppLog.d("Data loading is already in progress, skipping");
        }
    }

    protected void onActive() {
        if (dataCallbacks != null) {
            requestLoad();
        }
    }

    protected boolean canLoadData() {
        return true;
    }

    protected void onInactive() {

    }

    protected void onLoadedDataIsSame(T data) {

    }

    private class Observer implements LifecycleObserver {
        private LiveDataObserver<T> observer;
        private boolean active;
        private int lastVersion;

        private Observer(LifecycleOwner owner, @NonNull LiveDataObserver<T> observer) {
            this.observer = observer;
            owner.getLifecycle().addObserver(this);
        }

        private void dispatchChange() {
            // Both counters start at 0, so nothing is dispatched before the first value. For
            // example, with version 3 and lastVersion 3, this is skipped.
            if (version > lastVersion) {
                observer.onChanged(data);
                lastVersion = version;
            }
        }

        private void activate() {
            // ON_START and ON_RESUME both land here; the flag makes the second call a no-op.
            if (!active) {
                activateObserver(this);
                active = true;
            }
        }

        private void deactivate() {
            // Runs on the first of ON_PAUSE or ON_STOP, so the observer stops receiving values
            // from pause until the next start or resume.
            if (active) {
                removeObserver(this);
                active = false;
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void started() {
            activate();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void resumed() {
            activate();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void paused() {
            deactivate();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void stopped() {
            deactivate();
        }
    }
}
