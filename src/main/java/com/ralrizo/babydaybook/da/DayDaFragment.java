/*
 * Shows one day as a page: a header with the baby's photo, the baby's age on that day and one
 * summary item per action type, followed by the day's actions in a list. onCreateView reads the
 * page number and the day's millis from the arguments. onActivityCreated builds the header,
 * adapter and click handling and starts the summary task, but only when an active baby is set, and
 * onResume starts loader 0, which feeds DayDaCursorAdapter. Tapping a summary item toggles
 * activeFilterDaType, recolours the items and restarts the loader with that filter; the filter is
 * kept in saved state across recreation. While started, the fragment listens on EventBus to rebind
 * rows when users change and to rerun the summary when storage changes; the summary task is handed
 * this fragment and its public views.
 */
package com.ralrizo.babydaybook.da;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.events.DailyActionListItemClickedEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.StorageDataChangedEvent;
import com.ralrizo.babydaybook.events.UserPhotoIconClickedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DayDaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public ListView daListView;
    private DayDaCursorAdapter cursorAdapter;
    private DateTime dayDt;
    /**
     * The page number from the arguments; it is shown in the fragment_num label and in logs.
     */
    private int num;

    public View noActionsFoundView;
    private View actionsPreloaderView;
    private View summaryPreloaderView;
    private ImageView babyPhotoImageView;
    private TextView userInfoTextView;
    public ViewGroup daySummaryViewGroup;
    public TextView breastfeedingSummaryTextView;
    public TextView pumpSummaryTextView;
    public TextView bottleSummaryTextView;
    public TextView drinkSummaryTextView;
    public TextView foodSummaryTextView;
    public TextView diaperChangeSummaryTextView;
    public TextView pottySummaryTextView;
    public TextView sleepingSummaryTextView;
    public TextView bathSummaryTextView;
    public TextView medicineSummaryTextView;
    public TextView temperatureSummaryTextView;
    public TextView tummyTimeSummaryTextView;
    public TextView playtimeSummaryTextView;
    public TextView walkingOutsideSummaryTextView;
    public TextView otherSummaryTextView;
    /**
     * Only the latest task is kept here; startSummaryTask cancels any previous one before
     * replacing it.
     */
    public GetDayDaSummaryAsync getDayDaSummaryAsync;
    /**
     * Read once in onActivityCreated; it is used to highlight the active filter item.
     */
    private int activeBabyColor;
    /**
     * The empty string means no filter; otherwise it holds the daType of the tapped summary item.
     */
    public String activeFilterDaType = "";
    private LayoutInflater inflater;
    private View rootView;

    /**
     * The values go into the arguments bundle so that they survive when the framework recreates
     * the fragment with its no-argument constructor.
     */
    public static DayDaFragment newInstance(int num, long formattedDateMillis) {
        AppLog.d("num: " + num + ", millis: " + formattedDateMillis);
        DayDaFragment f = new DayDaFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putLong("millis", formattedDateMillis);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        // Without arguments, num becomes 0 and millis becomes -1, which is 1 ms before the epoch.
        num = getArguments() != null ? getArguments().getInt("num") : 0;
        long millis = getArguments() != null ? getArguments().getLong("millis") : -1;
        dayDt = new DateTime(millis);
        AppLog.d("mNum: " + num + ", formattedDate: " + getFormattedDate() + ", time: " + dayDt.toString(Static.getTimeFormat(true)));

        rootView = inflater.inflate(R.layout.day_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLog.d("savedInstanceState: " + savedInstanceState);

        activeBabyColor = BabyStatic.getActiveBabyUiColor();

        if (savedInstanceState != null) {
            // Restores the filter saved by onSaveInstanceState under the same key, before the
            // loader is created in onResume.
            activeFilterDaType = savedInstanceState.getString("ACTIVE_FILTERS_STATE_KEY");
        }

        final TextView fragmentNum = (TextView) rootView.findViewById(R.id.fragment_num);
        fragmentNum.setText(String.format("#%d, %s", num, getFormattedDate()));

        // Without an active baby, the list, adapter and header views stay null; onResume checks
        // the same condition, and the event handlers check cursorAdapter for null.
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {

            daListView = (ListView) rootView.findViewById(R.id.daily_actions_listview);

            actionsPreloaderView = rootView.findViewById(R.id.daily_actions_preloader);
            noActionsFoundView = rootView.findViewById(R.id.no_actions_found);

            // Attach summary View to the ListView as a header
            final ViewGroup daySummary = (ViewGroup) View.inflate(getActivity(), R.layout.day_summary, null);
            // The header is added before setAdapter, which older ListView versions require; it
            // shifts every list position by one.
            daListView.addHeaderView(daySummary);
            summaryPreloaderView = daySummary.findViewById(R.id.summary_preloader);
            daySummaryViewGroup = (ViewGroup) daySummary.findViewById(R.id.actions_summary);
            babyPhotoImageView = (ImageView) daySummary.findViewById(R.id.baby_photo);
            userInfoTextView = (TextView) daySummary.findViewById(R.id.user_info);

            // The adapter starts with no cursor; onLoadFinished supplies one.
            cursorAdapter = new DayDaCursorAdapter(getActivity(), null, 0, DayDaFragment.this);

            daListView.setAdapter(cursorAdapter);

            daListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // header view positions: day summary == 0, so start here from position 1
                    if (position > 0 && (cursorAdapter.getCount() > position - 1)) {
                        Cursor cur = (Cursor) cursorAdapter.getItem(position - 1);
                        final DailyAction dailyAction = new DailyAction(cur);
                        EventBus.getDefault().post(new DailyActionListItemClickedEvent(dailyAction));
                    }
                }
            });

            // This must run after daySummaryViewGroup is set above, because the items are added to
            // it.
            addSummaryItems();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests cancellation so that a pending summary is not left running for a destroyed
        // fragment.
        cancelSummaryTask();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are handled only between onStart and onStop; a storage change while stopped does
        // not rerun the summary.
        EventBus.getDefault().register(this);
        AppLog.d("mNum: " + num + ", formattedDate: " + getFormattedDate());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("mNum: " + num + ", formattedDate: " + getFormattedDate() + ", activeFilterDaType: " + activeFilterDaType);

        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            updateBabyHeader();
            Bundle args = new Bundle();
            args.putInt("num", getNum());
            args.putString("activeFilterDaType", activeFilterDaType);
            // initLoader reuses an existing loader with id 0, so returning to the page does not
            // reload. onCreateLoader does not read this bundle; it takes the filter from the
            // field.
            getLoaderManager().initLoader(0, args, this);
        }
    }

    private void addSummaryItems() {

        // One item is created for each type in the baby's full type list. A type that matches none
        // of the checks below still gets an item, but no field, so updateFilterColors never
        // recolours it.
        final ArrayList<String> fullDaTypesArrayList = BabyStatic.getFullDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
        for (final String daType : fullDaTypesArrayList) {
            final TextView summaryItemTextView = (TextView) inflater.inflate(R.layout.day_summary_item, daySummaryViewGroup, false);
            // A value of -1 means the type has no small icon, and the item is left without a
            // drawable.
            if (DailyActionStatic.getIcon18dp(daType) != -1) {
                summaryItemTextView.setCompoundDrawablesWithIntrinsicBounds(DailyActionStatic.getIcon18dp(daType), 0, 0, 0);
            }
            summaryItemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnFilter(daType);
                }
            });

            daySummaryViewGroup.addView(summaryItemTextView);

            if (DailyActionStatic.isTypeBreastfeeding(daType)) {
                breastfeedingSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypePump(daType)) {
                pumpSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeBottle(daType)) {
                bottleSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeDrink(daType)) {
                drinkSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeFood(daType)) {
                foodSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeDiaperChange(daType)) {
                diaperChangeSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypePotty(daType)) {
                pottySummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeSleeping(daType)) {
                sleepingSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeBath(daType)) {
                bathSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeMedicine(daType)) {
                medicineSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeTemperature(daType)) {
                temperatureSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeTummyTime(daType)) {
                tummyTimeSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypePlaytime(daType)) {
                playtimeSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeWalkingOutside(daType)) {
                walkingOutsideSummaryTextView = summaryItemTextView;
            } else if (DailyActionStatic.isTypeOtherActivity(daType)) {
                otherSummaryTextView = summaryItemTextView;
            }
        }

        // Colours are applied only after every item field is assigned, and the summary is started
        // once the items exist.
        updateFilterColors();

        startSummaryTask();
    }

    private void updateBabyHeader() {

        final byte[] photoBytes = ActiveBabyMgr.getInstance().getActiveBaby().getPhotoBytes();

        if (photoBytes != null) {
            // The cache signature is the byte length of the photo, so a new photo with a different
            // length is not served from Glide's cache.
            Glide.with(this).load(photoBytes)
                    .signature(new StringSignature(String.valueOf(photoBytes.length)))
                    .override(Static.getPixels(100), Static.getPixels(60))
                    .centerCrop().skipMemoryCache(false).into(babyPhotoImageView);
        } else {
            Glide.with(this).load(R.drawable.ic_babyroom_grey600_24dp).into(babyPhotoImageView);
        }

        final long birthdayMillis = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis();
        // The age is computed at this page's day, not at today's date.
        userInfoTextView.setText(Static.getBabyAge(birthdayMillis, dayDt.getMillis()));
        userInfoTextView.setVisibility(View.VISIBLE);
    }

    public DateTime getDayDt() {
        return dayDt;
    }

    public String getFormattedDate() {
        return Static.getFormattedDate(dayDt, true);
    }

    public int getNum() {
        return num;
    }

    /**
     * A toggle: with the filter at "", tapping "bath" sets it to "bath", and tapping "bath" again
     * sets it back to "".
     */
    public void clickOnFilter(String type) {
        // user clicked the same filter second time -> reset the filter
        if (activeFilterDaType.equals(type)) {
            activeFilterDaType = "";
        } else { // user clicked on the filter summary view
            activeFilterDaType = type;
        }
        updateFilterColors();
        reloadCursor();
    }

    private void setSummaryItemColor(String type, TextView actionSummaryTextView) {
        // The field is null for a type that is not in the baby's type list, and then there is
        // nothing to colour.
        if (actionSummaryTextView == null) {
            return;
        }
        if (activeFilterDaType.equals(type)) {
            actionSummaryTextView.setTextColor(activeBabyColor);
        } else {
            actionSummaryTextView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.grey_300));
        }
    }

    /**
     * An item is highlighted only when activeFilterDaType, which comes from a summary item's
     * daType, equals the literal paired with that item's field.
     */
    private void updateFilterColors() {
        setSummaryItemColor("breastfeeding", breastfeedingSummaryTextView);
        setSummaryItemColor("pump", pumpSummaryTextView);
        setSummaryItemColor("bottle", bottleSummaryTextView);
        setSummaryItemColor("drink", drinkSummaryTextView);
        setSummaryItemColor("food", foodSummaryTextView);
        setSummaryItemColor("diaper_change", diaperChangeSummaryTextView);
        setSummaryItemColor("potty", pottySummaryTextView);
        setSummaryItemColor("sleeping", sleepingSummaryTextView);
        setSummaryItemColor("bath", bathSummaryTextView);
        setSummaryItemColor("medicine", medicineSummaryTextView);
        setSummaryItemColor("temperature", temperatureSummaryTextView);
        setSummaryItemColor("tummy_time", tummyTimeSummaryTextView);
        setSummaryItemColor("playtime", playtimeSummaryTextView);
        setSummaryItemColor("walking_outside", walkingOutsideSummaryTextView);
        setSummaryItemColor("other", otherSummaryTextView);
    }

    /**
     * Called when active filter was changed
     * We should reload the cursor with the new filter
     */
    private void reloadCursor() {

        // test if fragment was attached to the activity
        if (DayDaFragment.this.isAdded()) {

            // When the fragment is not added, the filter and colours still change, but the list is
            // not reloaded.
            AppLog.d("mNum: " + num + ", formattedDate: " + getFormattedDate());
            // show preloader in list view, while the cursor is reloaded
            showActionsPreloader();
            // Swap cursor null value removes the old adapter data from the list view immediately
            cursorAdapter.swapCursor(null);

            Bundle args = new Bundle();
            args.putInt("num", getNum());
            args.putString("activeFilterDaType", activeFilterDaType);

            // Replaces loader 0 with a new one from onCreateLoader, which reads the updated
            // activeFilterDaType field.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    /**
     * Save activeFilterDaType string into output bundle in case of activity destroy/create
     *
     * @param outState - bundle in which activeFilterDaType state is stored
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppLog.d("mNum: " + num + ", formattedDate: " + getFormattedDate() + ", activeFilterDaType: " + activeFilterDaType);

        // Read back in onActivityCreated under the same key.
        outState.putString("ACTIVE_FILTERS_STATE_KEY", activeFilterDaType);
    }

    /**
     * A new task object is made on each call because an AsyncTask can run only once, and the
     * previous one is cancelled first.
     */
    private void startSummaryTask() {
        AppLog.d("getNum(): " + getNum() + ", getFormattedDate(): " + getFormattedDate());
        cancelSummaryTask();
        getDayDaSummaryAsync = new GetDayDaSummaryAsync(DayDaFragment.this);
        Static.startMyTask(getDayDaSummaryAsync);
    }

    private void cancelSummaryTask() {
        if (getDayDaSummaryAsync != null) {
            // cancel(true) also allows the worker thread to be interrupted if the task is already
            // running.
            getDayDaSummaryAsync.cancel(true);
        }
    }

    private void showActionsPreloader() {
        actionsPreloaderView.setVisibility(View.VISIBLE);
    }

    private void hideActionsPreloader() {
        actionsPreloaderView.setVisibility(View.GONE);
    }

    public void hideSummaryPreloader() {
        summaryPreloaderView.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        AppLog.d("loaderId: " + loaderId + ", mNum: " + num + ", formattedDate: " + getFormattedDate());
        Loader<Cursor> loader = null;
        // Only id 0 is handled; any other id returns a null loader.
        switch (loaderId) {
            case 0:
                loader = new DayDaCursorLoader(
                        getActivity(),
                        getNum(),
                        getDayDt(),
                        activeFilterDaType);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        AppLog.d("loader.getId(): " + loader.getId() + ", mNum: " + num + ", formattedDate: " + getFormattedDate() +
                ", cursor: " + cursor);
        switch (loader.getId()) {
            case 0:
                // The asynchronous load is complete and the new cursor is now ready for use
                cursorAdapter.swapCursor(cursor);
                // hide the preloader after the cursor is set
                hideActionsPreloader();

                // A null cursor, which the loader returns when no active baby is set, is treated
                // the same as an empty day.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    noActionsFoundView.setVisibility(View.GONE);
                } else {
                    noActionsFoundView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        AppLog.d("loader.getId(): " + loader.getId() + ", mNum: " + num + ", formattedDate: " + getFormattedDate());
        switch (loader.getId()) {
            case 0:
                // Drops the adapter's reference to the cursor when the loader's data is released.
                cursorAdapter.swapCursor(null);
                hideActionsPreloader();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        if (cursorAdapter != null) {
            // Invalidating makes the list bind its rows again, so user photos reflect the new auth
            // state.
            cursorAdapter.notifyDataSetInvalidated();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        if (cursorAdapter != null) {
            // Rows bound before a user was cached had their photo hidden; binding again shows it
            // now that the cache holds that user.
            cursorAdapter.notifyDataSetInvalidated();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPhotoIconClickedEvent(UserPhotoIconClickedEvent event) {
        // Every row posts this event on a photo tap; this fragment shows the toast.
        Static.showToastOnCreatorPhotoClick("", event.user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageDataChangedEvent(StorageDataChangedEvent event) {
        // Only the summary is rerun here; the list reloads through the loader's own subscription
        // to the same event.
        startSummaryTask();
    }
}
