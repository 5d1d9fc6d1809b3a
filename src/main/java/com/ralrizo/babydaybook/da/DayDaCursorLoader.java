/*
 * Loads on a background thread the daily actions of the active baby for one day, optionally
 * limited to one action type, and returns them as a cursor. The loader subscribes to EventBus when
 * it is constructed and unsubscribes in onReset. Storage-data and active-baby change events call
 * onContentChanged, which makes a started loader load again and deliver a new cursor to its
 * callbacks. When no active baby is set it returns a null cursor.
 */
package com.ralrizo.babydaybook.da;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;
import com.ralrizo.babydaybook.events.StorageDataChangedEvent;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DayDaCursorLoader extends CursorLoader {

    /**
     * num is used only in log output.
     */
    private final int num;
    private final DateTime dayDt;
    private final String activeFilterDaType;

    public DayDaCursorLoader(Context context, int num, DateTime dayDt, String activeFilterDaType) {
        super(context);
        this.num = num;
        this.dayDt = dayDt;
        this.activeFilterDaType = activeFilterDaType;
        AppLog.d("mNum: " + DayDaCursorLoader.this.num + ", mDayDt: " + DayDaCursorLoader.this.dayDt +
                ", mActiveFilterDaType: " + activeFilterDaType);
        // Registration here is paired with unregister in onReset; a loader that is never reset
        // stays subscribed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onReset() {
        EventBus.getDefault().unregister(this);
        super.onReset();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor dailyActionsCursor = null;
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            long fromMillis = dayDt.getMillis();
            // The range is inclusive: for a day starting at millis 0, toMillis is 86,400,000 − 1 =
            // 86,399,999. plusDays keeps the local time of day, so on a day with a clock change
            // the range covers 23 or 25 hours.
            long toMillis = dayDt.plusDays(1).getMillis() - 1; // -1 == 1 millisecond
            AppLog.d("mNum: " + num + ", mDayDt: " + dayDt + ", mActiveFilterDaType: " + activeFilterDaType);
            ArrayList<String> inDaTypesArrayList = null;
            // An empty filter passes null instead of a list; otherwise the type is wrapped in
            // single quotes, so "bath" becomes "'bath'".
            if (!activeFilterDaType.equals("")) {
                inDaTypesArrayList = new ArrayList<String>();
                inDaTypesArrayList.add("'" + activeFilterDaType + "'");
            }

            dailyActionsCursor = MyApp.getInstance().uiDataCtrl.getDailyActionsCursorForLoader(ActiveBabyMgr.getInstance()
                    .getActiveBaby().getUid(), fromMillis, toMillis, inDaTypesArrayList);
            // The data controller must return a non-null cursor here, or this call throws
            // NullPointerException.
            dailyActionsCursor.getCount(); // fill the cursor, cache result
        }
        // Null is returned when no active baby is set; DayDaFragment.onLoadFinished then shows its
        // empty view.
        return dailyActionsCursor;
    }

    /**
     * MAIN thread mode is used because Loader.onContentChanged must be called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageDataChangedEvent(StorageDataChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveBabyChangedEvent(ActiveBabyChangedEvent event) {
        onContentChanged();
    }
}
