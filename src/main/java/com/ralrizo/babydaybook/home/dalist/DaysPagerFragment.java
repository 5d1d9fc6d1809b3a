/*
 * Hosts the ViewPager of days and ties it to the active day shared through ActiveBabyViewModel as
 * a (birthday, selected day) pair. The first pair creates the adapter, later pairs only update the
 * birthday, and every pair scrolls to the selected day. A page chosen by the user is written back
 * into the same live data, so programmatic scrolls detach the page listener to avoid reporting
 * themselves.
 */
package com.ralrizo.babydaybook.home.dalist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.activities.TypeSlidingActivity;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.base.interfaces.ActiveBabyChangeListener;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ActiveBabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;

import org.joda.time.DateTime;

public class DaysPagerFragment extends BaseBabyRelatedFragment implements ActiveBabyChangeListener {

    public View view;
    private ViewPager viewPager;
    public DaysPagerAdapter daysPagerAdapter;

    private ActiveBabyViewModel activeBabyViewModel;

    public static DaysPagerFragment newInstance() {
        return new DaysPagerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        AppLog.d("savedInstanceState: " + savedInstanceState);

        view = inflater.inflate(R.layout.fragment_days_pager, parent, false);
        return view;
    }

    @Override
    public void onActiveBabyChanged() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        AppLog.d("savedInstanceState: " + savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.days_pager);
        AppLog.d("viewPager.getCurrentItem(): " + viewPager.getCurrentItem());

        // The view model is obtained for the hosting activity, so other observers of that activity
        // see the same active day.
        activeBabyViewModel = (ActiveBabyViewModel) ViewModelProviders.of((TypeSlidingActivity) getActivity()).get(ActiveBabyViewModel.class);
        activeBabyViewModel.getActiveDayLiveData().observe(this, new LiveDataObserver<Pair<DateTime, DateTime>>() {
            @Override
            public void onChanged(@Nullable Pair<DateTime, DateTime> pair) {
                applyActiveDay(pair);
            }

            private void applyActiveDay(Pair<DateTime, DateTime> pair) {
                if (daysPagerAdapter == null) {
                    // The adapter is created on the first pair, so its birthday is known before
                    // the pager asks for a count.
                    initAdapter(pair.first);
                } else {
                    // No notify happens here; the next getCount call sees the new birthday and
                    // notifies if the count changed.
                    daysPagerAdapter.setBabyBirthday(pair.first);
                }
                scrollToDay(pair.second);
            }
        });
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);

        AppLog.d("daysPagerAdapter: " + daysPagerAdapter);
    }

    private void initAdapter(DateTime babyBirthdayDt) {
        AppLog.d("babyBirthdayDt: " + babyBirthdayDt);

        daysPagerAdapter = new DaysPagerAdapter(getFragmentManager());
        if (babyBirthdayDt != null) {
            daysPagerAdapter.setBabyBirthday(babyBirthdayDt);
        }
        viewPager.setAdapter(daysPagerAdapter);
    }

    private void scrollToDay(DateTime dt) {
        AppLog.d("dt: " + dt);

        if (daysPagerAdapter == null) {
            return;
        }

        // The page index is the whole number of days since the birthday, so a day 10 days after
        // the birthday is page 10.
        final int position = daysPagerAdapter.daysSinceBirth(dt);
        AppLog.d("position: " + position);

        //to not trigger 'onPageSelected' just because of scroll
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.removeOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(position, false);
                // This is the only place the listener is added, so user page changes are reported
                // only after the first scroll has run.
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            AppLog.d("position: " + position);

            // The selected day is the birthday plus the page index, the same rule DayFragment uses
            // to pick its day.
            DateTime birthdayStartOfDayDt = new DateTime(getBabyBirthdayMillis());
            DateTime dt = birthdayStartOfDayDt.plusDays(position);
            activeBabyViewModel.getActiveDayLiveData().setValue(new Pair<>(new DateTime(getBabyBirthdayMillis()), dt));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLog.d("state: " + state);
        }
    };
}
