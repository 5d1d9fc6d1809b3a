/*
 * Ties a dialog to one baby taken from the host activity's view model and keeps that baby's
 * birthday and unit-conversion flag for subclasses. onActivityCreated restores the saved baby id
 * and then observes the baby. Under a sliding host it observes ActiveBabyViewModel, and under a
 * plain type host it observes BabyViewModel. It then calls init and, when recreating,
 * restoreDialogListeners. Each emitted baby goes through applyBaby, which records the id and calls
 * updateUi, or dismisses the dialog when the baby is null.
 */
package com.ralrizo.babydaybook.base.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralrizo.babydaybook.base.activities.BaseActivity;
import com.ralrizo.babydaybook.base.activities.TypeActivity;
import com.ralrizo.babydaybook.base.activities.TypeSlidingActivity;
import com.ralrizo.babydaybook.base.livedata.LiveDataObserver;
import com.ralrizo.babydaybook.base.viewmodels.ActiveBabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.BabyViewModel;
import com.ralrizo.babydaybook.base.viewmodels.ViewModelProviders;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;

public abstract class BaseBabyRelatedDialogFragment extends BaseDialogFragment {
    /**
     * Null until the first baby arrives or saved state is restored. It is saved under
     * STATE_KEY_BABY_UID so a recreated dialog stays bound to the same baby.
     */
    protected String babyUid;

    private long babyBirthdayMillis;
    private boolean convertUnitsEnabled;

    /**
     * Set in onStart and never reset in this class; subclasses read it.
     */
    protected boolean isStarted;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before observing, so the observer can compare each incoming baby with the
            // one the dialog was opened for.
            babyUid = savedInstanceState.getString("STATE_KEY_BABY_UID");
        }

        if (getActivity() instanceof TypeSlidingActivity) {
            ActiveBabyViewModel activeBabyViewModel = ViewModelProviders.of(((BaseActivity) getActivity())).get(ActiveBabyViewModel.class);
            assert activeBabyViewModel != null;
            activeBabyViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {
                @Override
                public void onChanged(Baby baby) {
                    handleBabyChange(baby);
                }

                private void handleBabyChange(Baby baby) {
                    AppLog.d("babyUid: " + babyUid + ", baby is null: " + (baby == null));

                    //if activity baby changed
                    if (babyUid != null && baby != null && !babyUid.equals(baby.getUid())) {
                        AppLog.d("dismiss");
                        dismiss();
                    } else {
                        applyBaby(baby);
                    }
                }
            });
        } else if (getActivity() instanceof TypeActivity) {
            BabyViewModel babyViewModel = ViewModelProviders.of(((BaseActivity) getActivity())).get(BabyViewModel.class);
            assert babyViewModel != null;
            babyViewModel.getBabyLiveData().observe(this, new LiveDataObserver<Baby>() {
                @Override
                public void onChanged(Baby baby) {
                    handleBabyChange(baby);
                }

                private void handleBabyChange(Baby baby) {
                    applyBaby(baby);
                }
            });
        }

        // Hook for subclasses, called after the baby observer is registered; the default does
        // nothing.
        init(savedInstanceState);

        if (savedInstanceState != null) {
            // Called only when rebuilding from saved state; the default does nothing.
            restoreDialogListeners();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_KEY_BABY_UID", babyUid);
    }

    /**
     * Overrides should call super, or getBabyBirthdayMillis and isConvertUnitsEnabled keep stale
     * values. The stored millis are the start of the birthday's day.
     */
    protected void updateUi(Baby baby) {
        babyBirthdayMillis = baby.getBirthdayStartOfDayDt().getMillis();
        convertUnitsEnabled = baby.isConvertUnitsEnabled();
    }

    private void applyBaby(Baby baby) {
        if (baby != null) {
            babyUid = baby.getUid();
            updateUi(baby);
        } else {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    protected long getBabyBirthdayMillis() {
        return babyBirthdayMillis;
    }

    protected boolean isConvertUnitsEnabled() {
        return convertUnitsEnabled;
    }

    protected void init(Bundle savedInstanceState) {

    }

    protected void restoreDialogListeners() {

    }
}
