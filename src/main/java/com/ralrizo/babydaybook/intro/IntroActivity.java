/*
 * Runs a three-slide intro (baby, sign-in, caregivers) on top of AppIntro. startIfFirstRun decides
 * whether to open it. Leaving the baby slide forward saves the baby and passes its uid on to the
 * caregivers slide, and a failed save sends the user back. Done stores the displayed flag, so
 * later starts skip the intro, and replaces this activity with the home screen. SLIDE_BABY must
 * match the position of the first addSlide call.
 */
package com.ralrizo.babydaybook.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.baby.BabyInfoFragment;
import com.ralrizo.babydaybook.caregivers.CaregiversInfoFragment;
import com.ralrizo.babydaybook.home.AppMainActivity;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;

import java.util.ArrayList;

/**
 * First-run intro: add the first baby, sign in, invite caregivers. Leaving the baby slide saves the
 * baby; Done marks the intro as displayed and opens the home screen.
 */
public class IntroActivity extends AppIntro {
    /**
     * Index of the baby slide; it must stay equal to the order in which slides are added below.
     */
    private static final int SLIDE_BABY = 0;

    /**
     * Opens the intro on the first run, unless babies already exist (kept from an earlier version).
     *
     * @return true when the intro was opened, so the caller can finish
     */
    public static boolean startIfFirstRun(Activity activity) {
        // Either check skips the intro: the stored flag, or at least one baby already saved in
        // SQLite.
        if (PrefsMgr.getInstance().prefs.getBoolean(PrefsMgr.INTRO_DISPLAYED, false)
                || MyApp.getInstance().uiDataCtrl.getBabiesCountFromSqlite() > 0) {
            return false;
        }
        // The intro is started but the caller stays open; it decides whether to finish based on
        // the return value.
        activity.startActivity(new Intent(activity, IntroActivity.class));
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the pager finds the restored slides by tag, so these new instances are
        // only used for slides not created yet.
        addSlide(BabyInfoFragment.newInstance(null));
        addSlide(new SignInSlide());
        // The baby uid is not known yet; setCaregiversBabyUid passes it on once the baby is saved.
        addSlide(CaregiversInfoFragment.newInstance(null));
        // All slides stay attached: a re-attached BabyInfoFragment would start a new baby.
        setOffScreenPageLimit(2);

        // Without a skip button the intro ends only through Done, so the baby slide cannot be
        // bypassed that way.
        showSkipButton(false);
        int color = ContextCompat.getColor(this, R.color.default_ui_color);
        // The same color is used for the pager and the bottom bar so they read as one surface.
        pager.setBackgroundColor(color);
        setBarColor(color);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

        // Moving forward from the baby slide saves the baby; a failed save (the fragment shows why)
        // returns to it.
        if (oldFragment instanceof BabyInfoFragment && pager.getCurrentItem() > SLIDE_BABY) {
            BabyInfoFragment babyInfoFragment = getBabyInfoFragment();
            if (babyInfoFragment.saveBaby(true)) {
                setCaregiversBabyUid(babyInfoFragment.getBaby().getUid());
            } else {
                // Posted so the page change runs after this change callback returns, not inside
                // it.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(SLIDE_BABY);
                    }
                });
            }
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        AppLog.d("");

        // Stored before leaving, so startIfFirstRun returns false on every later start.
        PrefsMgr.getInstance().prefs.edit().putBoolean(PrefsMgr.INTRO_DISPLAYED, true).apply();
        startActivity(new Intent(this, AppMainActivity.class));
        // Finished so the back key from the home screen does not return to the intro.
        finish();
    }

    /**
     * The slide shown by the pager, which after recreation is the restored one.
     */
    private BabyInfoFragment getBabyInfoFragment() {
        // The fragment manager is searched first, because after recreation it holds the restored
        // slide rather than the new instance in the slide list.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BabyInfoFragment) {
                return (BabyInfoFragment) fragment;
            }
        }
        // Falls back to the slide list when no baby slide is attached yet.
        return (BabyInfoFragment) fragments.get(SLIDE_BABY);
    }

    /**
     * The caregivers slide reads the uid from its arguments when its view is created, so a slide
     * already created is detached and attached again to read the new uid.
     */
    private void setCaregiversBabyUid(String babyUid) {
        // Both sources are combined, so the same fragment can appear twice; the uid check below
        // skips it the second time.
        ArrayList<Fragment> slides = new ArrayList<>(getSupportFragmentManager().getFragments());
        slides.addAll(fragments);
        for (Fragment fragment : slides) {
            if (fragment instanceof CaregiversInfoFragment
                    && !babyUid.equals(fragment.getArguments().getString("ARG_BABY_UID"))) {
                fragment.getArguments().putString("ARG_BABY_UID", babyUid);
                if (fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
