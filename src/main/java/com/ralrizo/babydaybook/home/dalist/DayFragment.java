/*
 * Displays one day of the baby's log: the daily actions, timeline entries, per-type summaries and
 * time-between separators for the day that lies num days after the birthday. The index travels
 * through the argument bundle, is read in init and handed to the DayLiveData inside a
 * DayViewModel, and every DayData the live data emits is pushed into the DayAdapter. When the baby
 * becomes known, updateUi passes it to both the adapter and the live data. Bus events received
 * between onStart and onStop only refresh the adapter. Item clicks go up to the hosting context
 * through DayFragmentCallbacks.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.events.DebugStatusChangedEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.ShowDaySummaryChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Shows the daily actions of one day.
 * Use the {@link DayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DayFragment extends BaseBabyRelatedFragment implements DayAdapter.DayAdapterCallbacks {

    private View fragmentView;
    private RecyclerView recyclerView;
    private DayAdapter adapter;
    private DayViewModel viewModel;

    /**
     * Zero-based day offset from the birthday, so 0 is the birthday itself; it is filled in init
     * from the "num" argument.
     */
    private int num;
    /**
     * The host context, set in onAttach and reset to null in onDetach, so clicks are forwarded
     * only while the fragment is attached.
     */
    private DayFragmentCallbacks callbacks;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param num day position
     * @return A new instance of fragment DayFragment.
     */
    public static DayFragment newInstance(int num) {
        AppLog.d("num: " + num);

        DayFragment dayFragment = new DayFragment();
        Bundle args = new Bundle();

        // The index is kept in the arguments bundle rather than only in a field, so it is still
        // there when the framework recreates the fragment.
        args.putInt("num", num);
        dayFragment.setArguments(args);

        return dayFragment;
    }

    /**
     * DaysPagerAdapter.getItemPosition returns this value, which keeps each fragment on its own
     * page.
     */
    public int getNum() {
        return num;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_day, parent, false);
        return fragmentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        Bundle args = getArguments();
        num = args.getInt("num");

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_da);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list's size doesn't depend on its contents, which lets RecyclerView skip some
        // relayouts on changes.
        recyclerView.setHasFixedSize(true);

        adapter = new DayAdapter(getContext(), this);
        // Action details are shown only to a signed-in user; onFirebaseUserAuthStatusChangedEvent
        // keeps this flag in step later.
        adapter.setShowDaDetails(FirebaseAuthMgr.getInstance().isAuthenticated());
        recyclerView.setAdapter(adapter);

        viewModel = (DayViewModel) ViewModelProviders.of(this).get(DayViewModel.class);
        // loadData works out the day from this position, so it has to be set before the live data
        // loads; otherwise it would show the birthday (position 0).
        viewModel.getDayLiveData().setPosition(num);
        viewModel.getDayLiveData().observe(this, new LiveDataObserver<DayData>() {
            @Override
            public void onChanged(@Nullable DayData dayData) {
                applyDayData(dayData);
            }

            private void applyDayData(DayData dayData) {
                // The summary starts expanded whenever a type filter is active.
                adapter.setSummaryExpanded(dayData.isFiltered());
                adapter.setData(dayData.getDailyActions(), dayData.getTimelineDailyActions(), dayData.getDaTypeSummaries(), dayData.getTimeBetweens());
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        viewModel.setBabyUid(baby.getUid());

        adapter.setBaby(baby);
        // The day is the birthday's start of day plus num days, for example num 3 gives the start
        // of the third day after the birthday.
        adapter.setDay(getDateForDay(baby, num));

        // loadData reads the baby's uid, birthday and sorted type list, so the live data can only
        // build a day once it has the baby.
        viewModel.getDayLiveData().setBaby(baby);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //make sure that the Activity implements the callback interface
        if (!(context instanceof DayFragmentCallbacks)) {
            throw new RuntimeException(context.toString() + " must implement callbacks");
        }

        callbacks = (DayFragmentCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AppLog.d("num: " + num);

        callbacks = null;
    }

    private DateTime getDateForDay(Baby baby, int pos) {
        return baby.getBirthdayStartOfDayDt().plusDays(pos);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts only from onStart to onStop, so a stopped fragment doesn't rebind its
        // list for bus events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowDaySummaryChangedEvent(ShowDaySummaryChangedEvent event) {
        AppLog.d("num: " + num);

        // The summary row sits at adapter position 0, or at 1 when the day timeline preference is
        // on, and only that row is rebound.
        int summaryPosition = 0;
        if (PrefsMgr.getInstance().isPrefDayTimelineEnabled()) {
            summaryPosition = 1;
        }
        // The guard avoids notifying a position the adapter doesn't hold, for example when the
        // list has too few rows to include the summary.
        if (adapter.getItemCount() > summaryPosition) {
            adapter.notifyItemChanged(summaryPosition);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        // The list is rebound only when the stored flag no longer matches the current sign-in
        // state, so repeated events with no change cost nothing.
        if (adapter.getShowDaDetails() != FirebaseAuthMgr.getInstance().isAuthenticated()) {
            AppLog.d("num: " + num);

            adapter.setShowDaDetails(FirebaseAuthMgr.getInstance().isAuthenticated());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        AppLog.d("num: " + num);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugStatusChangedEvent(DebugStatusChangedEvent event) {
        AppLog.d("num: " + num);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDaClicked(DailyAction da) {
        AppLog.d("da: " + da + ", num: " + num);

        callbacks.onDaClicked(da);
    }

    @Override
    public void onTimelineDaClicked(String daUid) {
        // A timeline click passes only a uid, so the action is read again from SQLite; when no
        // action matches, the click is ignored.
        DailyAction da = MyApp.getInstance().uiDataCtrl.getDailyActionFromSqlite(daUid);
        if (da != null) {
            callbacks.onDaClicked(da);
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach checks.
     */
    public interface DayFragmentCallbacks {
        void onDaClicked(DailyAction da);
    }
}
