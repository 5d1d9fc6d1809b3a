/*
 * Drives the side navigation drawer. Its header shows the active baby's age, name, photo and
 * caregiver count, its menu rows post SidemenuItemClickedEvent and highlight the chosen row, and
 * the account area is handed to SidemenuUserAccount. All views are bound in onCreateView, and
 * every later method and event handler reads those fields, so they rely on it having run. EventBus
 * handlers, active between onStart and onStop and run on the main thread, refresh the header, the
 * caregiver count, the Pro-related visibility, the highlight and the account status. onResume also
 * redraws the header each time the fragment returns.
 */
package com.ralrizo.babydaybook.sidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.ActiveBabyMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.sqlite.BabyStatic;
import com.ralrizo.babydaybook.events.ActiveBabyChangedEvent;
import com.ralrizo.babydaybook.events.BabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.BabyPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.ContentFragmentChangedEvent;
import com.ralrizo.babydaybook.events.FirebaseConnectionChangedStickyEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.events.SidemenuBabyAreaClickedEvent;
import com.ralrizo.babydaybook.events.SidemenuItemClickedEvent;
import com.ralrizo.babydaybook.events.SidemenuUserAccountClickedEvent;
import com.ralrizo.babydaybook.events.SignedInUserPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserStatusChangedEvent;
import com.ralrizo.babydaybook.events.SyncMissingStatusChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.profile.UserMgr;
import com.ralrizo.babydaybook.utils.AppLog;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class SidemenuFragment extends Fragment implements View.OnClickListener {

    /**
     * The parent of each menu TextView is the row container that highlightContentTab colours. For
     * timeline, statistics and export, child index 1 of that parent is the marker toggled by Pro
     * status.
     */
    private TextView dailyActionsTextView;
    private TextView growthTextView;
    private TextView timelineTextView;
    private TextView statisticsTextView;
    private TextView exportToFileTextView;
    private TextView forumTextView;
    private TextView backupRestoreTextView;
    private TextView settingsTextView;
    private TextView upgradeToProTextView;

    private ViewGroup activeBabyContainer;
    private TextView userInfoTextView;
    private TextView caregiversTextView;
    private ImageView babyPhotoImageView;

    private View rootView;

    /**
     * Created in onCreateView, so the event handlers that call into it depend on the view having
     * been built.
     */
    public SidemenuUserAccount sidemenuUserAccount;

    public static SidemenuFragment newInstance() {
        SidemenuFragment fragment = new SidemenuFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sidemenu_fragment, container, false);

        // Header views are looked up inside the active baby container rather than the whole root,
        // so the ids only need to be unique within that header.
        activeBabyContainer = (ViewGroup) rootView.findViewById(R.id.active_baby);
        userInfoTextView = (TextView) activeBabyContainer.findViewById(R.id.user_info);
        caregiversTextView = (TextView) activeBabyContainer.findViewById(R.id.caregivers);
        // The count is shown only when an active baby is set, so a tap here always has a baby uid
        // for the dialog.
        caregiversTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaregiversDialog();
            }
        });
        babyPhotoImageView = (ImageView) activeBabyContainer.findViewById(R.id.baby_photo);
        View activeBabyClickAreaView = activeBabyContainer.findViewById(R.id.baby_click_area);
        activeBabyClickAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header taps only post an event, and subscribers decide what to open.
                EventBus.getDefault().post(new SidemenuBabyAreaClickedEvent());
            }
        });

        dailyActionsTextView = (TextView) rootView.findViewById(R.id.daily_actions);
        dailyActionsTextView.setOnClickListener(this);

        growthTextView = (TextView) rootView.findViewById(R.id.growth);
        growthTextView.setOnClickListener(this);

        timelineTextView = (TextView) rootView.findViewById(R.id.timeline);
        timelineTextView.setOnClickListener(this);

        statisticsTextView = (TextView) rootView.findViewById(R.id.statistics);
        statisticsTextView.setOnClickListener(this);

        exportToFileTextView = (TextView) rootView.findViewById(R.id.export_to_file);
        exportToFileTextView.setOnClickListener(this);

        forumTextView = (TextView) rootView.findViewById(R.id.forum);
        forumTextView.setOnClickListener(this);

        backupRestoreTextView = (TextView) rootView.findViewById(R.id.backup_restore);
        backupRestoreTextView.setOnClickListener(this);

        settingsTextView = (TextView) rootView.findViewById(R.id.settings);
        settingsTextView.setOnClickListener(this);

        upgradeToProTextView = (TextView) rootView.findViewById(R.id.upgrade_to_pro);
        upgradeToProTextView.setOnClickListener(this);
        // This reads the parents of the timeline, statistics, export and upgrade rows, so it must
        // run after all four are bound.
        showHideUpgradeToProButton();

        // This looks up the test button through rootView, which is assigned at the top of this
        // method.
        showHideTestProButton();

        sidemenuUserAccount = new SidemenuUserAccount(getActivity(), rootView);
        // Clicks on the container reach onClick, which acts on them only when the container's id
        // is user_account_container.
        sidemenuUserAccount.getContainer().setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not delivered. The sticky connection
        // event is redelivered on each registration, and onResume redraws the header, so these two
        // catch up after a restart.
        EventBus.getDefault().register(this);

        AppLog.d("rotate");
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop() stops main-thread handlers from touching views while
        // the fragment is going down.
        EventBus.getDefault().unregister(this);
        super.onStop();

        AppLog.d("rotate");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActiveBaby();
    }

    /**
     * All nine row backgrounds are cleared first, so only the row matching the tag stays coloured.
     * An unknown tag leaves every row clear, and a null tag throws because a String switch calls
     * hashCode on it.
     */
    private void highlightContentTab(String contentFragmentTag) {
        ((View)dailyActionsTextView.getParent()).setBackgroundResource(0);
        ((View)growthTextView.getParent()).setBackgroundResource(0);
        ((View)timelineTextView.getParent()).setBackgroundResource(0);
        ((View)statisticsTextView.getParent()).setBackgroundResource(0);
        ((View)exportToFileTextView.getParent()).setBackgroundResource(0);
        ((View)upgradeToProTextView.getParent()).setBackgroundColor(0);
        ((View)forumTextView.getParent()).setBackgroundResource(0);
        ((View)backupRestoreTextView.getParent()).setBackgroundResource(0);
        ((View)settingsTextView.getParent()).setBackgroundResource(0);

        // Content rows take the active baby's colour, while Pro, forum, backup and settings always
        // use the fixed grey, whatever baby is active.
        int nonActiveBabyColor = getResources().getColor(R.color.grey_700);
        int activeBabyColor = BabyStatic.getActiveBabyUiColor();

        switch (contentFragmentTag) {

            case "DAILY_ACTIONS_FRAGMENT_TAG":
                ((View)dailyActionsTextView.getParent()).setBackgroundColor(activeBabyColor);
                break;

            case "GROWTH_FRAGMENT_TAG":
                ((View)growthTextView.getParent()).setBackgroundColor(activeBabyColor);
                break;

            case "TIMELINE_FRAGMENT_TAG":
                ((View)timelineTextView.getParent()).setBackgroundColor(activeBabyColor);
                break;

            case "STATS_FRAGMENT_TAG":
                ((View)statisticsTextView.getParent()).setBackgroundColor(activeBabyColor);
                break;

            case "EXPORT_TO_FILE_FRAGMENT_TAG":
                ((View)exportToFileTextView.getParent()).setBackgroundColor(activeBabyColor);
                break;

            case "PRO_FRAGMENT_TAG":
                ((View)upgradeToProTextView.getParent()).setBackgroundColor(nonActiveBabyColor);
                break;

            case "FORUM_FRAGMENT_TAG":
                ((View)forumTextView.getParent()).setBackgroundColor(nonActiveBabyColor);
                break;

            case "BACKUP_RESTORE_FRAGMENT_TAG":
                ((View)backupRestoreTextView.getParent()).setBackgroundColor(nonActiveBabyColor);
                break;

            case "SETTINGS_FRAGMENT_TAG":
                ((View)settingsTextView.getParent()).setBackgroundColor(nonActiveBabyColor);
                break;
        }
    }

    /**
     * Called from onResume and from ActiveBabyChangedEvent. The isAdded check skips the work while
     * the fragment is detached, since getResources and Glide.with(this) need an attached fragment.
     */
    public void updateActiveBaby() {

        AppLog.d("getActiveBaby(): " + ActiveBabyMgr.getInstance().getActiveBaby());
        if(isAdded()) {

            if (ActiveBabyMgr.getInstance().isActiveBabySet()) {

                AppLog.d("getActiveBaby().getName(): " + ActiveBabyMgr.getInstance().getActiveBaby().getName());
                // Both ends are start-of-day values, so a baby born the previous evening shows an
                // age of one day from midnight on, whatever the current time.
                long birthdayDayMorningTime = ActiveBabyMgr.getInstance().getActiveBaby().getBirthdayStartOfDayDt().getMillis();
                long currentTimeMillis = new DateTime().withTimeAtStartOfDay().getMillis();
                String ageString = Static.getBabyAge(birthdayDayMorningTime, currentTimeMillis);
                // The header text is age then name, the reverse of the gender-then-age order used
                // in the invites list.
                userInfoTextView.setText(String.format("%s, %s", ageString, ActiveBabyMgr.getInstance().getActiveBaby().getName()));

                // photo
                byte[] photoBytes = ActiveBabyMgr.getInstance().getActiveBaby().getPhotoBytes();
                if (photoBytes != null) {

                    // A real photo fills the view with no padding, while the placeholder icon gets
                    // 30 dp of top padding to sit lower in the header.
                    babyPhotoImageView.setPadding(0,0,0,0);

                    // Cached by photo byte length, like the invites list, but cropped to a larger
                    // 200x120 dp header size.
                    Glide.with(this)
                            .load(photoBytes)
                            .signature(new StringSignature(String.valueOf(photoBytes.length)))
                            .override(Static.getPixels(200), Static.getPixels(120))
                            .centerCrop()
                            .skipMemoryCache(false)
                            .into(babyPhotoImageView);

                } else {
                    babyPhotoImageView.setPadding(0, Static.getPixels(30), 0, 0);
                    Glide.with(this)
                            .load(R.drawable.ic_babyroom_grey600_24dp)
                            .into(babyPhotoImageView);
                }

            } else {
                // With no active baby, the header invites the user to add one and always shows the
                // placeholder.
                userInfoTextView.setText(R.string.tap_to_add_baby);
                babyPhotoImageView.setPadding(0, Static.getPixels(30), 0, 0);
                Glide.with(this)
                        .load(R.drawable.ic_babyroom_grey600_24dp)
                        .into(babyPhotoImageView);
            }

            // Run after the header update in every case, so the caregiver badge hides when the
            // active baby is cleared.
            updateCaregiversCount();
        }
    }

    @Override
    public void onClick(View v) {

        // Ids not listed here, including the caregivers and baby click area views that have their
        // own listeners, are ignored.
        switch (v.getId()) {

            case R.id.daily_actions:
                onContentItemSelected("DAILY_ACTIONS_FRAGMENT_TAG");
                break;

            case R.id.growth:
                onContentItemSelected("GROWTH_FRAGMENT_TAG");
                break;

            case R.id.timeline:
                onContentItemSelected("TIMELINE_FRAGMENT_TAG");
                break;

            case R.id.statistics:
                onContentItemSelected("STATS_FRAGMENT_TAG");
                break;

            case R.id.export_to_file:
                onContentItemSelected("EXPORT_TO_FILE_FRAGMENT_TAG");
                break;

            case R.id.upgrade_to_pro:
                onContentItemSelected("PRO_FRAGMENT_TAG");
                break;

            case R.id.forum:
                onContentItemSelected("FORUM_FRAGMENT_TAG");
                break;

            case R.id.backup_restore:
                onContentItemSelected("BACKUP_RESTORE_FRAGMENT_TAG");
                break;

            case R.id.settings:
                onContentItemSelected("SETTINGS_FRAGMENT_TAG");
                break;

            case R.id.user_account_container:
                EventBus.getDefault().post(new SidemenuUserAccountClickedEvent());
                break;
        }

    }

    private void onContentItemSelected(String contentFragmentTag) {
        // The row is highlighted right away instead of waiting for ContentFragmentChangedEvent,
        // which calls highlightContentTab again with its own tag.
        EventBus.getDefault().post(new SidemenuItemClickedEvent(contentFragmentTag));

        highlightContentTab(contentFragmentTag);
    }

    public void showHideUpgradeToProButton() {

        // Child index 1 of each row's parent is assumed to exist, so those three row layouts must
        // keep at least two children in that order.
        if(Static.isPro()) {

            ((ViewGroup)timelineTextView.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup)statisticsTextView.getParent()).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup)exportToFileTextView.getParent()).getChildAt(1).setVisibility(View.GONE);

            upgradeToProTextView.setVisibility(View.GONE);

        } else {

            ((ViewGroup)timelineTextView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
            ((ViewGroup)statisticsTextView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
            ((ViewGroup)exportToFileTextView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

            upgradeToProTextView.setVisibility(View.VISIBLE);
        }
    }

    public void showHideTestProButton() {
        // Outside developer mode the button is left as the layout defines it. Each call replaces
        // the click listener, so repeated calls do not stack handlers.
        if(AppConfig.isDeveloperMode()) {

            final Button testButton = (Button) rootView.findViewById(R.id.test_button_pro);
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Static.isPro()) {
                        Static.turnOffPro();
                    } else {
                        Static.turnOnPro();
                    }
                }
            });

            // The label is set only here, so it changes after a tap only when this method runs
            // again, as onProStatusChangedEvent does.
            if (Static.isPro()) {
                testButton.setText("Pro is ON");
            } else {
                testButton.setText("Pro is OFF");
            }
        }
    }

    private void updateCaregiversCount() {

        // The count is shown only when a baby is active and the signed-in user is its creator or a
        // caregiver.
        if(ActiveBabyMgr.getInstance().isActiveBabySet() &&
                UserStatic.isSignedInUserBabyCreatorOrCaregiver(ActiveBabyMgr.getInstance().getActiveBaby().getUid())) {

            caregiversTextView.setVisibility(View.VISIBLE);

            // Both invite sets are used directly, so the cache must return an empty set rather
            // than null for a baby with no invites.
            Set<String> userEmailsSet = MyApp.getInstance().uiDataCtrl.getBabyPendingInvitesSet(ActiveBabyMgr.getInstance().getActiveBaby().getUid());
            int pendingInvitesCount = userEmailsSet.size();
            Set<String> userUidsSet = MyApp.getInstance().uiDataCtrl.getBabyAcceptedInvitesSet(ActiveBabyMgr.getInstance().getActiveBaby().getUid());
            int acceptedInvitesCount = 0;

            // Accepted invites count only when the user is already in the users cache. For
            // example, 2 pending emails plus 3 accepted uids with one uncached user gives 4, which
            // is why UsersCacheChangedEvent also triggers this.
            for (String userUid : userUidsSet) {
                if (MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(userUid) != null) {
                    acceptedInvitesCount++;
                }
            }

            int totalCount = pendingInvitesCount + acceptedInvitesCount;
            caregiversTextView.setText(String.valueOf(totalCount));

        } else {
            caregiversTextView.setVisibility(View.GONE);
        }
    }

    private void showCaregiversDialog() {

        // Showing a dialog after the activity has saved its state would make the fragment
        // transaction fail, so the tap is dropped in that case.
        if(!Static.isActivityStateAlreadySaved(getActivity())) {
            String dialogTag = "DIALOG_CAREGIVERS";
            // The tag lookup keeps a quick double tap from opening two caregiver dialogs.
            if (getFragmentManager().findFragmentByTag(dialogTag) == null) {
                CaregiversDialog caregiversDialog = CaregiversDialog.newInstance(ActiveBabyMgr.getInstance().getActiveBaby().getUid());
                caregiversDialog.show(getFragmentManager(), dialogTag);
            }
        }
    }

    // event handlers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserStatusChangedEvent(SignedInUserStatusChangedEvent event) {
        // The caregiver count depends on who is signed in, so it is recomputed before the account
        // area refreshes.
        updateCaregiversCount();

        // The connection indicator is forced off only when both the app user and the Firebase auth
        // are gone. Otherwise it keeps the last sticky connection state.
        if(!UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated()) {
            sidemenuUserAccount.updateConnectionStatus(false);
        }

        sidemenuUserAccount.updateUserAccount();
    }

    /**
     * Mirrors the signed-in handler, because either status change can flip the combined signed-out
     * check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        updateCaregiversCount();

        if(!UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated()) {
            sidemenuUserAccount.updateConnectionStatus(false);
        }

        sidemenuUserAccount.updateUserAccount();
    }

    /**
     * Being sticky, the last connection state is delivered as soon as this fragment registers, so
     * the indicator is right even after the event was posted while stopped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFirebaseConnectionChangedStickyEvent(FirebaseConnectionChangedStickyEvent event) {
        AppLog.d("event.isConnected: " + event.isConnected);
        sidemenuUserAccount.updateConnectionStatus(event.isConnected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncMissingStatusChangedEvent(SyncMissingStatusChangedEvent event) {
        sidemenuUserAccount.updateSyncMissingStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveBabyChangedEvent(ActiveBabyChangedEvent event) {
        updateActiveBaby();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        updateCaregiversCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentFragmentChangedEvent(ContentFragmentChangedEvent event) {
        highlightContentTab(event.fragmentTag);
    }

    /**
     * Refreshes both the Pro markers and the developer test button's label after Pro is turned on
     * or off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        showHideUpgradeToProButton();
        showHideTestProButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyPendingInvitesCacheChangedEvent(BabyPendingInvitesCacheChangedEvent event) {
        updateCaregiversCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAcceptedInvitesCacheChangedEvent(BabyAcceptedInvitesCacheChangedEvent event) {
        updateCaregiversCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabiesCacheChangedEvent(BabiesCacheChangedEvent event) {
        sidemenuUserAccount.updatePendingInvitesBadge();
    }

    /**
     * The users cache changes both the caregiver count, since only cached users are counted, and
     * the pending invites badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        updateCaregiversCount();
        sidemenuUserAccount.updatePendingInvitesBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserPendingInvitesCacheChangedEvent(SignedInUserPendingInvitesCacheChangedEvent event) {
        sidemenuUserAccount.updatePendingInvitesBadge();
    }
}
