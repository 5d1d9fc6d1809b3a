/*
 * Hosts the sticky notification list for one baby inside a RemindersAndNotificationsDialog parent,
 * which reports the overall notifications switch through NotificationsFragmentCallbacks. When the
 * switch is off, the list is hidden and a disabled image is shown instead. That flag survives
 * recreation through the saved state bundle. Checkbox changes from StickyNotificationsAdapter pass
 * through checkProLimit and, if allowed, are written through the app's UI data controller. While
 * the fragment is started, cache change events for the shown baby make the adapter rebind from
 * stored state.
 */
package com.ralrizo.babydaybook.remindersandstickynotifications.stickynotifications;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.fragments.BaseBabyRelatedFragment;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.proandfriendinvites.ProAndFriendInvitesDialog;
import com.ralrizo.babydaybook.remindersandstickynotifications.RemindersAndNotificationsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickyNotificationsFragment
        extends BaseBabyRelatedFragment
    implements
        NotificationsFragmentCallbacks,
        StickyNotificationsAdapter.AdapterCallbacks {

    private static final String STATE_KEY_NOTIFICATIONS_ENABLED = "STATE_KEY_NOTIFICATIONS_ENABLED";

    public static StickyNotificationsFragment newInstance() {
        return new StickyNotificationsFragment();
    }

    private RecyclerView recyclerView;
    private ImageView disabledImage;
    private View rootView;
    private StickyNotificationsAdapter adapter;

    /**
     * Defaults to on until the parent reports otherwise or saved state restores it.
     */
    private boolean notificationsEnabled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        return rootView;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A recreated fragment takes the flag from the saved bundle instead of the default.
        if (savedInstanceState != null) {
            notificationsEnabled = savedInstanceState.getBoolean(STATE_KEY_NOTIFICATIONS_ENABLED);
        }

        disabledImage = (ImageView) rootView.findViewById(R.id.notifications_disabled_img);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sticky_notifications_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports checkbox changes back to this fragment.
        adapter = new StickyNotificationsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void updateUi(Baby baby) {
        super.updateUi(baby);
        recyclerView.setVisibility(notificationsEnabled ? View.VISIBLE : View.GONE);
        disabledImage.setVisibility(!notificationsEnabled ? View.VISIBLE : View.GONE);
        // setBaby reloads the type list and rebinds every row.
        adapter.setBaby(baby);
    }

    /**
     * Registers with the parent dialog so switch changes reach onNotificationsStateChanged. The
     * parent fragment must be a RemindersAndNotificationsDialog, or the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((RemindersAndNotificationsDialog) getParentFragment()).setNotificationsFragmentCallbacks(this);
    }

    /**
     * Clears the registration so the parent stops calling back into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((RemindersAndNotificationsDialog) getParentFragment()).setNotificationsFragmentCallbacks(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cache events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_KEY_NOTIFICATIONS_ENABLED, notificationsEnabled);
    }

    // Without pro only one notification may be enabled; returns true if the change was rejected
    private boolean checkProLimit(boolean notificationEnabled) {
        // The adapter has already recorded the new check, so the count includes it. With one row
        // checked, checking another gives size 2 and is rejected. Disabling is never blocked, and
        // with pro any number is allowed.
        if (notificationEnabled
                && !PrefsMgr.getInstance().isProOn()
                && adapter.getCheckedItems().size() > 1) {
            // Rebinding restores every checkbox from stored data, which unchecks the rejected row
            // and removes it from checkedItems.
            adapter.notifyDataSetChanged();
            // The upsell dialog is skipped once the activity state is saved, but the rollback
            // above still happens and true is still returned.
            if (!Static.isActivityStateAlreadySaved(getActivity())) {
                ProAndFriendInvitesDialog.showProAndInvitesDialog(getChildFragmentManager(), ProAndFriendInvitesDialog.PRO_TAB, "sticky_notif");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStickyNotificationStateChanged(
            String babyUid,
            String daType,
            StickyNotification notificationToUpdate,
            boolean enabled) {

        AppLog.d("enabled: " + enabled + "getCheckedItems: " + adapter.getCheckedItems().size());

        if (!checkProLimit(enabled)) {
            // The adapter's notification object is changed in place and then saved, so a type with
            // no stored notification gets one created.
            notificationToUpdate.setEnabled(enabled);
            MyApp.getInstance().uiDataCtrl.updateOrCreateStickyNotification(
                    babyUid, daType, notificationToUpdate);
        }
    }

    @Override
    public void onQuickAddNotificationStateChanged(
            String babyUid,
            boolean enabled) {

        if (!checkProLimit(enabled)) {
            MyApp.getInstance().uiDataCtrl.updateSingleActionNotificationEnabled(babyUid, enabled);
        }
    }

    @Override
    public void onNotificationsStateChanged(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
        // The parent can report before the views exist. In that case only the flag is kept, and
        // updateUi applies it later.
        if (recyclerView != null) {
            recyclerView.setVisibility(this.notificationsEnabled ? View.VISIBLE : View.GONE);
            disabledImage.setVisibility(!this.notificationsEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on the main thread because it touches the adapter. Events for other babies are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        if (adapter != null
                && adapter.getBaby().getUid().equals(event.babyUid)) {
            AppLog.d("stickyNotificationsAdapter.notifyDataSetChanged");
            // Rebinding pulls the latest stored states into every row.
            adapter.notifyDataSetChanged();
        }
    }
}
