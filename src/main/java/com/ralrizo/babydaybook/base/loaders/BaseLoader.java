/*
 * Base for loaders that load off the main thread and reload when an EventBus event marks their
 * content changed. A load runs on start only when a change is pending, and a running load is
 * cancelled on stop.
 */
package com.ralrizo.babydaybook.base.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.UiDataCtrl;

import org.greenrobot.eventbus.EventBus;

/**
 * Loader whose subclasses reload through onContentChanged() from their EventBus subscriptions.
 * It is registered on the bus from construction until reset.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

    protected UiDataCtrl mUiDataCtrl = MyApp.getInstance().uiDataCtrl;

    public BaseLoader(Context context) {
        super(context);
        // EventBus rejects registering a class that has no @Subscribe method, so every subclass
        // must declare one.
        EventBus.getDefault().register(this);
        // Marks content changed so the first onStartLoading starts a load.
        onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        EventBus.getDefault().unregister(this);
    }
}
