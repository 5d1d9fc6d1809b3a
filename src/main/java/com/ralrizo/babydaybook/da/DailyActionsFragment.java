/*
 * Shows the active baby's daily actions as a swipeable pager of days, with a row of icons for the
 * enabled daily action types that open an add or edit dialog, a date picker opened from the pager
 * title strip, and menu items that mute or unmute the baby's notifications. The shared state is
 * selectedDayDt: onCreateView sets it to the start of today, onPageSelected and the date picker
 * listener update it, and the today line colour and the picker's initial date read it. The pager
 * and icons are built only once a baby is active, either in onCreateView or later in onResume.
 * While a baby is active and the fragment is resumed, a one-second Timer passes the current day
 * fragment to the async helper. EventBus subscribers, registered from onStart to onStop, refresh
 * the menu, the icons, the visibility and the debug text when caches change.
 */
package com.ralrizo.babydaybook.da;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.da.config.DaTypesConfigDialog;
import com.ralrizo.babydaybook.data.UiDataCtrl;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.data.sqlite.DailyActionStatic;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.DailyActionListItemClickedEvent;
import com.ralrizo.babydaybook.events.DebugEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.NoBabyFoundViewClickedEvent;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.StorageDataChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.generaldialogs.MyDatePickerDialog;
import com.ralrizo.babydaybook.settings.PrefsMgr;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DailyActionsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, ViewPager.OnPageChangeListener {
    /**
     * Argument keys read by showDailyActionDialogFromArguments: ARG_DA_TYPE names the type whose
     * dialog to open, and ARG_DA_UID is passed along as the row uid for that dialog.
     */
    public static final String ARG_DA_TYPE = "ARG_DA_TYPE";
    public static final String ARG_DA_UID = "ARG_DA_UID";

    public View view;
    private ViewGroup fragmentContainer;
    private ViewGroup noBabyContainer;
    /**
     * Each startFragmentTimer call creates a new Timer here, after cancelling the previous one
     * through stopFragmentTimer.
     */
    private Timer fragmentTimer;
    /**
     * Stays null until setupDaysView runs, which is why updatePagerTitleStripColor checks it
     * before use.
     */
    private View todayLine;

    /**
     * Null until setupDaysView runs; onResume uses that null to decide whether the pager still has
     * to be built, and getSelectedDayFragment returns null while it is.
     */
    public DaysPagerAdapter daysPagerAdapter;
    private ViewPager daysPager;

    private ViewGroup daTypesFilters;
    private View daTypesConfigView;

    private UiDataCtrl uiDataCtrl = MyApp.getInstance().uiDataCtrl;

    private TextView debugInfo1;
    private TextView debugInfo2;
    private TextView debugInfo3;

    /**
     * Enabled daily action type config last applied to the icon row; refreshDaTypeIcons compares
     * the current config with it and rebuilds the icons only when the two differ.
     */
    private String activeBabyDaTypesConfig;

    /**
     * Start of the day the pager currently shows, kept in step with swipes by onPageSelected.
     */
    public DateTime selectedDayDt;

    public static DailyActionsFragment newInstance(Bundle arguments) {
        DailyActionsFragment fragment = new DailyActionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Static.refreshLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d("savedInstanceState: " + savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.daily_actions_fragment, container, false);
        // Cleared for every new view so the first refreshDaTypeIcons fills the new, empty icon row
        // instead of skipping because the config matches the previous view's.
        activeBabyDaTypesConfig = null;
        // Defaults to midnight today; a fresh setupDaysView moves the pager to this day.
        selectedDayDt = new DateTime().withTimeAtStartOfDay();
        fragmentContainer = (ViewGroup)view.findViewById(R.id.fragment_container);
        noBabyContainer = (ViewGroup)view.findViewById(R.id.no_baby);
        // The click on the no-baby view is only published as an event; whoever subscribes decides
        // what happens next.
        noBabyContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NoBabyFoundViewClickedEvent());
            }
        });
        debugInfo1 = (TextView)view.findViewById(R.id.debug_info_1);
        debugInfo2 = (TextView)view.findViewById(R.id.debug_info_2);
        debugInfo3 = (TextView)view.findViewById(R.id.debug_info_3);
        updateDebugInfo();
        initDefaults();
        // Without an active baby the pager is not built here; onResume builds it later, once a
        // baby has been set.
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            setupDaysView(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.d("savedInstanceState: " + savedInstanceState);
        // A date picker dialog that the fragment manager restored after recreation gets this
        // fragment's listener again, so that picking a date still moves the pager.
        if (savedInstanceState != null) {
            restoreDatePickerListener();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.da_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean showTurnOffNotification = false;
        boolean showTurnOnNotification = false;
        // Both mute items stay hidden unless a baby is active, a user is signed in, and that user
        // is the baby's creator or a caregiver; when all three hold, exactly one item shows, the
        // opposite of the current muted state.
        if (ActiveBabyMgr.getInstance().isActiveBabySet() && FirebaseAuthMgr.getInstance().isAuthenticated()) {
            String activeBabyUid = ActiveBabyMgr.getInstance().getActiveBaby().getUid();
            AppLog.d("activeBabyUid: " + activeBabyUid + ", isBabyNotificationsMutedBySignedInUser(): " + UserStatic.isBabyNotificationsMutedBySignedInUser(activeBabyUid));
            AppLog.d("UserStatic.isSignedInUserBabyCreatorOrCaregiver(activeBabyUid): " + UserStatic.isSignedInUserBabyCreatorOrCaregiver(activeBabyUid));
            if (UserStatic.isSignedInUserBabyCreatorOrCaregiver(activeBabyUid)) {
                if (UserStatic.isBabyNotificationsMutedBySignedInUser(activeBabyUid)) {
                    showTurnOffNotification = false;
                    showTurnOnNotification = true;
                } else {
                    showTurnOffNotification = true;
                    showTurnOnNotification = false;
                }
            }
        }
        AppLog.d("showTurnOffNotification: " + showTurnOffNotification + ", showTurnOnNotification: " + showTurnOnNotification);
        menu.findItem(R.id.item_turn_off_notifications).setVisible(showTurnOffNotification);
        menu.findItem(R.id.item_turn_on_notifications).setVisible(showTurnOnNotification);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_turn_off_notifications:
                setNotificationsMuted(true);
                return true;
            case R.id.item_turn_on_notifications:
                setNotificationsMuted(false);
                return true;
                default:
                    return false;
        }
    }

    /**
     * A toast appears only when the update reports true. Its text comes from the muted state read
     * back after the update: for example, a successful mute reads true and shows the turned-off
     * message.
     */
    private void setNotificationsMuted(boolean notificationsMuted) {
        String activeBabyUid = ActiveBabyMgr.getInstance().getActiveBaby().getUid();
        if (uiDataCtrl.updateNotificationsMutedForBaby(activeBabyUid, notificationsMuted)) {
            int resId = UserStatic.isBabyNotificationsMutedBySignedInUser(activeBabyUid) ? R.string.notifications_turned_off : R.string.notifications_turned_on;
            Static.showToast(MyApp.getInstance().getString(resId), Toast.LENGTH_SHORT);
        }
    }

    private void setupDaysView(Bundle savedInstanceState) {
        AppLog.d("savedInstanceState: " + savedInstanceState);

        // The icon layout goes above the pager only when the preference equals "top"; any other
        // value puts it at the bottom.
        if (PrefsMgr.getInstance().getDailyActivityIconsPositionPrefValue().equals("top")) {
            ViewGroup daIconsTopContainer = (ViewGroup)view.findViewById(R.id.da_icons_top_container);
            LayoutInflater.from(getActivity()).inflate(R.layout.da_icons_top, daIconsTopContainer, true);
        }
        else {
            ViewGroup daIconsBottomContainer = (ViewGroup)view.findViewById(R.id.da_icons_bottom_container);
            LayoutInflater.from(getActivity()).inflate(R.layout.da_icons_bottom, daIconsBottomContainer, true);
        }
        todayLine = view.findViewById(R.id.today_line);

        daTypesFilters = (ViewGroup)view.findViewById(R.id.da_types_filters);
        refreshDaTypeIcons();

        daTypesConfigView = view.findViewById(R.id.da_types_configuration);
        daTypesConfigView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDaTypesConfigurationDialog();
            }
        });

        PagerTitleStrip dayPagerTitleStrip = (PagerTitleStrip)view.findViewById(R.id.pager_title_strip);
        dayPagerTitleStrip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // The child fragment manager makes the day page fragments belong to this fragment rather
        // than to the activity.
        daysPagerAdapter = new DaysPagerAdapter(getChildFragmentManager());
        daysPager = (ViewPager)view.findViewById(R.id.days_pager);
        daysPager.setAdapter(daysPagerAdapter);
        AppLog.d("viewPager.getCurrentItem(): " + daysPager.getCurrentItem());
        daysPager.addOnPageChangeListener(this);

        // Only a fresh setup jumps to selectedDayDt; with saved state the ViewPager restores its
        // own position.
        if (savedInstanceState == null) {
            int position = daysPagerAdapter.getItemPositionByDateTime(selectedDayDt);
            AppLog.d("position: " + position);
            daysPager.setCurrentItem(position, false);
        }

        // ViewPager calls onPageSelected only when the item changes, so when the pager stays on
        // item 0 the call is made here to set selectedDayDt and the today line colour.
        if (daysPager.getCurrentItem() == 0) {
            onPageSelected(0);
        }
    }

    /**
     * Rebuilds the icon row only when the active baby's enabled config string changes, so repeated
     * events with the same config leave the views alone. Each icon opens the add/edit dialog for
     * its type with a null row uid, under that type's dialog tag.
     */
    private void refreshDaTypeIcons() {
        AppLog.d("activeBabyDaTypesConfig: " + activeBabyDaTypesConfig);
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            String daTypesConfig = uiDataCtrl.getEnabledDaTypesConfigForBaby(ActiveBabyMgr.getInstance().getActiveBaby());
            if (!StringUtils.equals(daTypesConfig, activeBabyDaTypesConfig)) {
                activeBabyDaTypesConfig = daTypesConfig;
                daTypesFilters.removeAllViews();
                ArrayList<String> daTypesConfigArrayList = BabyStatic.getEnabledDaTypesArrayList(ActiveBabyMgr.getInstance().getActiveBaby());
                for (final String daType : daTypesConfigArrayList) {
                    View daTypeIconView = createDaTypeIconView(daType);
                    daTypeIconView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showDailyActionAddEditDialog(DailyActionStatic.getDialogTag(daType), daType, null);
                        }
                    });
                    daTypesFilters.addView(daTypeIconView);
                }
            }
        }
    }

    /**
     * A value of -1 from DailyActionStatic means there is no icon or title for the type: the icon
     * is then left off and the text falls back to an ellipsis. The view's tag holds the type
     * string.
     */
    private View createDaTypeIconView(String daType) {
        TextView daTypeTextView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.da_type, daTypesFilters, false);
        if (DailyActionStatic.getIcon48dp(daType) != -1) {
            daTypeTextView.setCompoundDrawablesWithIntrinsicBounds(0, DailyActionStatic.getIcon48dp(daType), 0, 0);
        }
        daTypeTextView.setTag(daType);
        if (DailyActionStatic.getTitleResId(daType) != -1) {
            daTypeTextView.setText(DailyActionStatic.getTitleResId(daType));
        }
        else {
            daTypeTextView.setText("…");
        }
        daTypeTextView.setTextColor(getResources().getColor(R.color.grey_500));
        return daTypeTextView;
    }

    /**
     * Uses the same tag as showDatePicker, so it finds only the dialog that showDatePicker opened.
     */
    private void restoreDatePickerListener() {
        MyDatePickerDialog dialogDatePicker =
                (MyDatePickerDialog)getFragmentManager().findFragmentByTag("DIALOG_DATE_PICKER");
        if (dialogDatePicker != null) {
            setDatePickerListener(dialogDatePicker);
        }
    }

    /**
     * The today line takes the active baby's UI colour when the selected day is today, and
     * grey_900 for any other day.
     */
    public void updatePagerTitleStripColor() {
        AppLog.d("");
        int color = getResources().getColor(R.color.grey_900);
        if (Static.isTodayDate(selectedDayDt)) {
            color = BabyStatic.getActiveBabyUiColor();
        }
        if (todayLine != null) {
            todayLine.setBackgroundColor(color);
        }
    }

    /**
     * Asks the adapter for the page fragment at the current item. Any exception, a failed cast
     * included, is logged and gives null, so callers must handle null.
     */
    private DayDaFragment getSelectedDayFragment() {
        DayDaFragment fragment = null;
        if (daysPagerAdapter != null && daysPager != null) {
            try {
                fragment = (DayDaFragment)daysPagerAdapter.instantiateItem(daysPager,
                        daysPager.getCurrentItem());
            }
            catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.d("");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.d("");
        // Stopping here means no ticks arrive while paused; onResume starts the timer again
        // through updateContentVisibility when a baby is active.
        stopFragmentTimer();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop pairs with registering in onStart, so the subscribers below run
        // only while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
        AppLog.d("");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        AppLog.d("");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("");
        // Announces this fragment as the current content each time it resumes.
        EventBus.getDefault().post(new ContentFragmentChangedEvent("DAILY_ACTIONS_FRAGMENT_TAG"));
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            // Covers the case where a baby became active after onCreateView ran without one.
            if (daysPagerAdapter == null) {
                setupDaysView(null);
            }
            updateContentVisibility();
            updateDebugInfo();
        }
    }

    /**
     * ARG_DA_TYPE is removed before the dialog opens, so a later call with the same arguments
     * bundle does not open the dialog again.
     */
    public void showDailyActionDialogFromArguments() {
        String daTypeFromArgs = getArguments() != null ? getArguments().getString(ARG_DA_TYPE) : null;
        AppLog.d("daTypeFromArgs: " + daTypeFromArgs);
        if (daTypeFromArgs != null) {
            getArguments().remove(ARG_DA_TYPE);
            showDailyActionAddEditDialog(DailyActionStatic.getDialogTag(daTypeFromArgs), daTypeFromArgs, getArguments().getString(ARG_DA_UID));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d("");
    }

    /**
     * Ties the timer to having an active baby: the timer runs while the day content is visible and
     * stops when the no-baby view shows instead.
     */
    private void updateContentVisibility() {
        if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
            startFragmentTimer();
            fragmentContainer.setVisibility(View.VISIBLE);
            noBabyContainer.setVisibility(View.GONE);
        }
        else {
            stopFragmentTimer();
            fragmentContainer.setVisibility(View.GONE);
            noBabyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only in developer mode: shows the active baby's uid, its creator uid and its daily action
     * count against the total count, both taken from SQLite.
     */
    private void updateDebugInfo() {
        if (AppConfig.isDeveloperMode()) {
            if (ActiveBabyMgr.getInstance().isActiveBabySet()) {
                Baby activeBaby = ActiveBabyMgr.getInstance().getActiveBaby();
                int activeBabyDaCount = uiDataCtrl.getBabyDailyActionsCountFromSqlite(activeBaby.getUid());
                int totalDaCount = uiDataCtrl.getDailyActionsCountFromSqlite();
                String userDisplayName = "";
                if (userDisplayName.length() > 10) {
                    userDisplayName = userDisplayName.substring(0, 10) + "…";
                }
                debugInfo1.setVisibility(View.VISIBLE);
                debugInfo1.setText(String.format("baby uid: %s\ncreator: %s (%s)\ndaily actions: %s / %s", activeBaby.getUid(), activeBaby.getUserUid(), userDisplayName, activeBabyDaCount, totalDaCount));
            }
        }
    }

    private void checkDeveloperMode() {
        if (!AppConfig.isDeveloperMode()) {
        }
    }

    private void initDefaults() {
    }

    /**
     * Fragment transactions committed after the activity state is saved throw an
     * IllegalStateException, so the dialog is not opened in that case.
     */
    private void showDatePicker() {
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            final String dialogFragmentTag = "DIALOG_DATE_PICKER";
            // Check if dialog isn't already showing
            Fragment fragment = getFragmentManager().findFragmentByTag(dialogFragmentTag);
            if (fragment == null) {
                MyDatePickerDialog dialog = new MyDatePickerDialog();
                // The listener compares the picked month with getMonthOfYear directly, so the
                // dialog has to report months in the same numbering it receives here.
                dialog.setSelectedDate(selectedDayDt.getYear(), selectedDayDt.getMonthOfYear(), selectedDayDt.getDayOfMonth());
                dialog.setShowTodayButton(true);
                // The selectable range runs from the start of the baby's birthday to the adapter's
                // last date, so the picker offers only days the pager has.
                dialog.setMinDateMillis(ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis());
                dialog.setMaxDateMillis(daysPagerAdapter.getMaxDateTime().getMillis());
                dialog.setColor(Color.TRANSPARENT);
                dialog.show(getFragmentManager(), dialogFragmentTag);
                setDatePickerListener(dialog);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePickerView, int year, int monthOfYear, int dayOfMonth) {
        AppLog.d("year: " + year + ", monthOfYear: " + monthOfYear + ", dayOfMonth: " + dayOfMonth);
    }

    /**
     * The isAdded guard drops picks made while the fragment is detached. Picking the day already
     * shown does nothing. Otherwise withDate keeps the midnight time, the pager scrolls smoothly
     * to the matching position, and position 0 gets a manual onPageSelected, as in setupDaysView.
     */
    private void setDatePickerListener(MyDatePickerDialog dialog) {
        dialog.setDialogDateSetListener(new MyDatePickerDialog.OnDialogDateSetListener() {
            public void onDialogDateSet(int year, int month, int day) {
                if (isAdded()) {
                    int curYear = selectedDayDt.getYear();
                    int curMonth = selectedDayDt.getMonthOfYear();
                    int curDay = selectedDayDt.getDayOfMonth();
                    if (curYear != year || curMonth != month || curDay != day) {
                        selectedDayDt = selectedDayDt.withDate(year, month, day);
                        int position = daysPagerAdapter.getItemPositionByDateTime(selectedDayDt);
                        daysPager.setCurrentItem(position, true);
                        if (position == 0) {
                            onPageSelected(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Any dialog already shown under the same tag is dismissed first, so only one dialog per type
     * is open. Icon clicks pass a null rowUid, while list item clicks and arguments pass a row
     * uid.
     */
    public void showDailyActionAddEditDialog(String dialogTag, String daType, String rowUid) {
        AppLog.d("dialogTag: " + dialogTag + ", daType: " + daType + ", rowUid: " + rowUid);
        AppLog.d("Static.isActivityStateAlreadySaved(): " + Static.isActivityStateAlreadySaved(getActivity()));
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            AppLog.d("");
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if (fragment != null) {
                fragment.dismiss();
            }
            AppLog.d("");
            DailyActionAddEditDialog dialogDailyActionAddEdit = DailyActionAddEditDialog.newInstance(rowUid, daType, ActiveBabyMgr.getInstance().getActiveBaby().getUid());
            dialogDailyActionAddEdit.show(getFragmentManager(), dialogTag);
        }
    }

    /**
     * Opens only when no dialog with this tag exists yet, so repeated clicks do not stack dialogs.
     */
    private void showDaTypesConfigurationDialog() {
        if (!Static.isActivityStateAlreadySaved(getActivity())) {
            final String dialogFragmentTag = "DIALOG_DA_TYPES_CONFIGURATION";
            // Check if dialog isn't already showing
            Fragment fragment = getFragmentManager().findFragmentByTag(dialogFragmentTag);
            if (fragment == null) {
                DaTypesConfigDialog dialog = DaTypesConfigDialog.newInstance(ActiveBabyMgr.getInstance().getActiveBaby().getUid());
                dialog.show(getFragmentManager(), dialogFragmentTag);
            }
        }
    }

    /**
     * Maps the pager position back to a date through the adapter, which keeps selectedDayDt in
     * step with swipes, and then recolours the today line.
     */
    @Override
    public void onPageSelected(int position) {
        AppLog.d("position: " + position);
        selectedDayDt = daysPagerAdapter.getDateTimeByPosition(position);
        updatePagerTitleStripColor();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Can be called when no timer was ever started. Besides cancelling the Timer, it also cancels
     * the helper's timer work.
     */
    public void stopFragmentTimer() {
        if (fragmentTimer != null) {
            fragmentTimer.cancel();
        }
        AsyncsMgr.getInstance().cancelFragmentTimerAsync();
    }

    /**
     * Stopping first keeps at most one timer per fragment. The first tick comes after 100 ms and
     * then every 1000 ms at a fixed rate.
     */
    public void startFragmentTimer() {
        stopFragmentTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // run() is on the Timer thread, so each tick is handed to the main thread, where the
                // pager adapter and the fragment manager are used. Ticks are skipped once the
                // activity state is saved, and the async helper skips a tick while its previous run
                // is still going.
                Activity activity = getActivity();
                // getActivity returns null once the fragment is detached; that tick is dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Static.isActivityStateAlreadySaved(getActivity())) {
                                DayDaFragment selectedDayFragment = getSelectedDayFragment();
                                if (selectedDayFragment != null) {
                                    AsyncsMgr.getInstance().executeIfNotRunningFragmentTimerAsync(DailyActionsFragment.this, selectedDayFragment);
                                }
                            }
                        }
                    });
                }
            }
        };
        fragmentTimer = new Timer();
        fragmentTimer.scheduleAtFixedRate(timerTask, 100, 1000);
    }

    /**
     * Opens the dialog for the clicked row's type under that type's tag, passing its uid so the
     * existing entry is edited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyActionListItemClickedEvent(DailyActionListItemClickedEvent event) {
        showDailyActionAddEditDialog(DailyActionStatic.getDialogTag(event.dailyAction.getType()), event.dailyAction.getType(), event.dailyAction.getUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageDataChangedEvent(StorageDataChangedEvent event) {
        updatePagerTitleStripColor();
        updateContentVisibility();
        updateDebugInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        updateDebugInfo();
        // Invalidating the menu runs onPrepareOptionsMenu again, so the mute items follow the
        // updated caches; the handlers below use this for the same reason.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugEvent(DebugEvent event) {
        checkDeveloperMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBabiesSettingsCacheChangedEvent(UserBabiesSettingsCacheChangedEvent event) {
        // A null baby uid is treated as a change affecting every baby; otherwise the refresh
        // happens only for the active baby.
        if (event.babyUid == null || BabyStatic.isItActiveBaby(event.babyUid)) {
            getActivity().supportInvalidateOptionsMenu();
            refreshDaTypeIcons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserAcceptedInvitesCacheChangedEvent(SignedInUserAcceptedInvitesCacheChangedEvent event) {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        getActivity().supportInvalidateOptionsMenu();
    }
}
