/*
 * Tracks the current baby's birthday for fragment subclasses and logs an analytics open event when
 * created, for every fragment except DayFragment. Under a sliding host it observes
 * ActiveBabyViewModel, and under a plain type host it observes BabyViewModel. Every non-null baby
 * is forwarded to updateUi. The birthday millis are saved with the instance state, so a recreated
 * fragment has a value before the view model emits again. After observing, init runs, and
 * restoreDialogListeners also runs when recreating.
 */
package com.ralrizo.babydaybook.base.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.base.activities.BaseActivity;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.activities.TypeSlidingActivity;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ActiveBabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.home.dalist.DayFragment;
import com.ralrizo.babydaybook.log.AppLog;

public abstract class BaseBabyRelatedFragment extends Fragment {
    private long babyBirthdayMillis;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("getTag(): " + getTag());
        // DayFragment is excluded from the opened event.
        if (!(this instanceof DayFragment)) {
            AnalyticsMgr.getInstance().logFragmentOpenedEvent(this.getTag());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // getLong yields 0 when the key is absent, which is also the value before any baby has
            // been seen.
            babyBirthdayMillis = savedInstanceState.getLong("STATE_KEY_BABY_BIRTHDAY_MILLIS");
        }

        if (getActivity() instanceof TypeSlidingActivity) {
            ActiveBabyViewModel activeBabyViewModel = ViewModelProviders.of(((BaseActivity) getActivity())).get(ActiveBabyViewModel.class);
            assert activeBabyViewModel != null;
            activeBabyViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {
                @Override
                public void onChanged(Baby baby) {
                    onBabyLoaded(baby);
                }

                private void onBabyLoaded(Baby baby) {
                    // Null babies are ignored, unlike in the dialog base, which dismisses; the
                    // fragment keeps the last birthday it received.
                    if (baby != null) {
                        updateUi(baby);
                    }
                }
            });
        }  else if (getActivity() instanceof TypeActivity) {
            BabyViewModel babyViewModel = ViewModelProviders.of(((BaseActivity) getActivity())).get(BabyViewModel.class);
            assert babyViewModel != null;
            babyViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {
                @Override
                public void onChanged(Baby baby) {
                    onBabyLoaded(baby);
                }

                private void onBabyLoaded(Baby baby) {
                    if (baby != null) {
                        updateUi(baby);
                    }
                }
            });
        }

        // Hook for subclasses, called after the observer is registered; the default does nothing.
        init(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs only when recreating from saved state.
            restoreDialogListeners();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("STATE_KEY_BABY_BIRTHDAY_MILLIS", babyBirthdayMillis);
    }

    /**
     * Overrides should call super so getBabyBirthdayMillis, which is also what gets saved, stays
     * current.
     */
    protected void updateUi(Baby baby) {
        babyBirthdayMillis = baby.getBirthdayStartOfDayDt().getMillis();
    }

    protected long getBabyBirthdayMillis() {
        return babyBirthdayMillis;
    }

    protected void init(Bundle savedInstanceState) {

    }

    protected void restoreDialogListeners() {

    }
}
