/*
 * Builds a dialog whose custom view holds a two-page pager with a tab strip, and whose header
 * switch stores the notifications flag for the baby in uiDataCtrl. The notifications tab attaches
 * itself through setNotificationsFragmentCallbacks and is then sent the flag on attach, on every
 * updateUi and on every switch change. While started, the dialog listens on the EventBus for
 * settings cache changes of its own baby. It then resyncs the switch and posts a
 * RemindersUpdatedEvent, which makes the reminders tab reload.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedDialogFragment;
import com.ralrizo.babydaybook.base.viewpagers.CustomDialogViewPager;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.RemindersUpdatedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.remindersandstickynotifications.reminders.RemindersFragment;
import com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications.NotificationsFragmentCallbacks;
import com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications.StickyNotificationsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reminders and sticky notifications tabs for the current baby. The header switch turns all of
 * the baby's notifications on or off and tells the notifications tab. The home screen's options
 * menu opens it.
 */
public class RemindersAndNotificationsDialog extends BaseBabyRelatedDialogFragment {

    /**
     * getItem and getPageTitle both test these indexes, so adding a page needs getCount raised as
     * well.
     */
    private static final int REMINDERS_TAB = 0;
    private static final int NOTIFICATIONS_TAB = 1;

    /**
     * Null while the notifications tab is not attached, so every use checks it first.
     */
    private NotificationsFragmentCallbacks notificationsFragmentCallbacks;

    public static RemindersAndNotificationsDialog newInstance() {
        return new RemindersAndNotificationsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder.setIcon(R.drawable.ic_bell_white);
        builder.setTitle(getString(R.string.reminders_and_notifications));
        builder.setCustomView(R.layout.dialog_reminders_and_notifications);

        View customView = builder.getCustomView();
        TabLayout tabLayout = (TabLayout) customView.findViewById(R.id.tab_layout);
        CustomDialogViewPager viewPager = (CustomDialogViewPager) customView.findViewById(R.id.reminders_and_notifications_pager);

        //important to set corresponding views to allow custom scrolling
        viewPager.setDialogViews(builder.getDialogView(), null);
        // The pager uses the child fragment manager, so the tab fragments belong to this dialog.
        // FragmentPagerAdapter calls getItem only when that manager holds no fragment for the
        // position, so fragments restored after recreation are reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == REMINDERS_TAB ? RemindersFragment.newInstance() : StickyNotificationsFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 1 gets the sticky notifications title and any other position the
                // reminders title.
                return getString(position == NOTIFICATIONS_TAB ? R.string.sticky_notifications : R.string.reminders);
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        builder.setPositiveButton(R.string.close, null);

        dialog = builder.create();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tab fragments need the pager inside this fragment's view.
        return builder.getDialogView();
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);
        // updateUi runs for each baby the dialog is shown for, so the subtitle and the switch
        // follow the current baby.
        builder.setSubtitle(baby.getName());
        updateNotificationsSwitch();
    }

    /**
     * Sets the switch from the stored state without firing its listener, then tells the tab.
     */
    private void updateNotificationsSwitch() {
        boolean enabled = MyApp.getInstance().uiDataCtrl.isNotificationsEnabled(babyUid);
        builder.getHeaderSwitch().setOnCheckedChangeListener(null);
        builder.getHeaderSwitch().setChecked(enabled);
        // The listener reads the babyUid field when it fires, so it writes to whichever baby is
        // current at that moment.
        builder.setHeaderSwitchOnCheckedChangedListener(getString(R.string.notifications), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyApp.getInstance().uiDataCtrl.updateNotificationsEnabledForBaby(babyUid, isChecked);
                if (notificationsFragmentCallbacks != null) notificationsFragmentCallbacks.onNotificationsStateChanged(isChecked);
            }
        });
        // The tab is told even when the flag did not change, so after a baby switch it shows that
        // baby's state.
        if (notificationsFragmentCallbacks != null) notificationsFragmentCallbacks.onNotificationsStateChanged(enabled);
    }

    /**
     * The notifications tab registers itself on attach and passes null on detach.
     */
    public void setNotificationsFragmentCallbacks(NotificationsFragmentCallbacks callbacks) {
        notificationsFragmentCallbacks = callbacks;
        // Before the first updateUi babyUid is null and nothing is sent; the tab gets the flag
        // later from updateNotificationsSwitch.
        if (callbacks != null && babyUid != null) {
            callbacks.onNotificationsStateChanged(MyApp.getInstance().uiDataCtrl.isNotificationsEnabled(babyUid));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is registered only between onStart and onStop, so cache changes posted while
        // it is stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        // Events for other babies are ignored, and so is every event that arrives before a baby is
        // set.
        if (babyUid == null || !babyUid.equals(event.babyUid)) return;

        updateNotificationsSwitch();
        // Reminders are stored with the baby's settings, so the reminders tab reloads too.
        EventBus.getDefault().post(new RemindersUpdatedEvent());
    }
}
