/*
 * Loads the active baby's growth rows on a background thread and loads them again whenever a
 * storage change event is posted. It registers with the default EventBus when constructed and
 * unregisters only in onReset. With no active baby, the result is a null cursor.
 */
package com.ralrizo.babydaybook.growth;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.events.StorageDataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrowthCursorLoader extends CursorLoader
{
    public GrowthCursorLoader(Context context)
    {
        super(context);

        // register with EventBus to respond to storage being changed
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onReset()
    {
        // unregister from EventBus
        EventBus.getDefault().unregister(this);

        super.onReset();
    }

    @Override
    public Cursor loadInBackground()
    {
        Cursor cursor = null;

        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            cursor = MyApp.getInstance().uiDataCtrl.getGrowthCursorForLoader(
                    ActiveBabyMgr.getInstance().getActiveBaby().getUid()
            );
            // Calling getCount makes the query run here on the background thread rather than later
            // on the main thread.
            cursor.getCount();
        }

        return cursor;
    }

    // handle storage data change event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageDataChangedEvent(StorageDataChangedEvent event) {
        // Delivered on the main thread, where onContentChanged asks the loader to load again.
        onContentChanged();
    }
}
