/*
 * Builds the side menu's list of babies on a background thread and reloads it whenever an EventBus
 * event reports a change to babies, growth data, invites, users, auth state or growth units.
 * loadInBackground lists babies with a pending invite for the signed-in user first, then the
 * babies stored in SQLite with their latest growth values. buildCaregivers attaches a caregiver
 * row list to each baby, and addCaregiverCapped caps how long that list grows. The authenticated
 * field is shared between the auth event handler and loadInBackground: until the first auth event
 * sets it, every load returns an empty list.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.content.Context;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.base.loaders.BaseLoader;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.events.BabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.BabyPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.FirebaseUserAuthStatusChangedEvent;
import com.ralrizo.babydaybook.events.GrowthDataChangedEvent;
import com.ralrizo.babydaybook.events.GrowthUnitsPrefChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserCreatedBabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SidemenuLoader extends BaseLoader<ArrayList<SidemenuBaby>> {

    /**
     * Three states: null means no auth status event has arrived yet; otherwise it holds the last
     * signed-in state seen, which onFirebaseUserAuthStatusChangedEvent compares against so only
     * real changes trigger a reload.
     */
    private Boolean authenticated;

    SidemenuLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<SidemenuBaby> loadInBackground() {

        ArrayList<SidemenuBaby> sidemenuBabiesList = new ArrayList<SidemenuBaby>();

        // Firebase Auth not initialized yet
        if (authenticated == null) {
            return sidemenuBabiesList;
        }

        // Display first babies that have pending invitations for signed in user
        for (Map.Entry<String, Long> entry : mUiDataCtrl.getUserPendingInvitesCacheMap().entrySet()) {

            Baby baby = mUiDataCtrl.getBabyFromBabiesCacheMap(entry.getKey());
            // An invite row is built only when the baby is already in the babies cache and the
            // signed-in user is not yet its creator or caregiver; other map entries are skipped
            // without a row.
            if (baby != null && !UserStatic.isSignedInUserBabyCreatorOrCaregiver(entry.getKey())) {
                SidemenuBaby sidemenuBaby = new SidemenuBaby(baby);
                sidemenuBaby.setIsPendingInvite(true);
                sidemenuBaby.setCaregiversList(buildCaregivers(baby));
                sidemenuBabiesList.add(sidemenuBaby);
            }
        }
        // display remaining baby models from sqlite
        List<Baby> babies = mUiDataCtrl.getBabiesListFromSqlite();
        for (Baby baby : babies) {
            SidemenuBaby sidemenuBaby = new SidemenuBaby(baby);
            sidemenuBaby.setCaregiversList(buildCaregivers(baby));

            // When the baby has no growth record, the weight, height and head size stay unset on
            // the SidemenuBaby.
            Growth lastGrowth = mUiDataCtrl.getLastGrowthForSidemenuFromSqlite(baby.getUid());
            if (lastGrowth != null) {
                sidemenuBaby.setWeight(lastGrowth.getWeight());
                sidemenuBaby.setHeight(lastGrowth.getHeight());
                sidemenuBaby.setHeadSize(lastGrowth.getHeadSize());
            }

            sidemenuBabiesList.add(sidemenuBaby);
        }

        AppLog.d("sidemenuBabiesList.size(): " + sidemenuBabiesList.size());

        return sidemenuBabiesList;
    }

    /**
     * Returns the creator row (type 0) first. For babies the signed-in user creates or cares for,
     * it then adds accepted caregivers sorted by display name and pending invites sorted by email
     * (both type 1, capped), and a type 3 row with no user if that user is the creator. Other
     * users' babies get only the creator row, and the list is empty when nobody is signed in.
     */
    private ArrayList<SidemenuUser> buildCaregivers(Baby baby) {
        ArrayList<SidemenuUser> caregiversList = new ArrayList<>();

        if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
            return caregiversList;
        }

        // Baby creator comes first
        User creator = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());
        // Added directly rather than through addCaregiverCapped, but it still counts toward the
        // size that addCaregiverCapped checks.
        caregiversList.add(new SidemenuUser(creator, 0));

        // other caregivers are listed only for the signed in user's own babies
        if (!UserStatic.isSignedInUserBabyCreatorOrCaregiver(baby.getUid())) {
            return caregiversList;
        }

        // get all accepted caregivers and sort them by name
        Set<String> acceptedCaregiversSet = mUiDataCtrl.getBabyAcceptedInvitesSet(baby.getUid());
        if (acceptedCaregiversSet != null) {
            // Iterates a copy of the cached set rather than the set itself; uids missing from the
            // users cache are dropped.
            Set<String> copy = new HashSet<>(acceptedCaregiversSet);
            ArrayList<User> acceptedInvitesShortList = new ArrayList<>();
            for (String caregiverUid : copy) {
                User caregiver = mUiDataCtrl.getUserFromUsersCacheMap(caregiverUid);
                if (caregiver != null) {
                    acceptedInvitesShortList.add(caregiver);
                }
            }
            // Sorting happens before capping, so the caregivers hidden behind the counter row are
            // the ones last in case-insensitive name order.
            Collections.sort(acceptedInvitesShortList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDisplayName((User) o1, (User) o2);
                }

                public int compareByDisplayName(User x, User y) {
                    return x.getDisplayName().compareToIgnoreCase(y.getDisplayName());
                }
            });
            // build caregivers list
            for (User caregiver : acceptedInvitesShortList) {
                addCaregiverCapped(caregiversList, new SidemenuUser(caregiver, 1));
            }
        }

        // get all pending invites and sort them by email
        Set<String> babyPendingInvitesSet = mUiDataCtrl.getBabyPendingInvitesSet(baby.getUid());
        if (babyPendingInvitesSet != null) {
            ArrayList<String> pendingInviteEmails = new ArrayList<>(babyPendingInvitesSet);
            Collections.sort(pendingInviteEmails, String.CASE_INSENSITIVE_ORDER);
            // build caregivers list
            for (String email : pendingInviteEmails) {
                // A pending invite has no user yet, so a placeholder User carries the invited
                // email, its MD5 and a display name made of the waiting-for-response string plus
                // an ellipsis character.
                User bogusUser = new User();
                String waitingForResponseStr = getContext().getString(R.string.waiting_for_response);
                String waitingForResponseStrFormatted = Static.getFormattedString("%s\u2026", waitingForResponseStr);
                bogusUser.setDisplayName(waitingForResponseStrFormatted);
                bogusUser.setEmail(email);
                bogusUser.setEmailMD5(Static.md5(email));
                addCaregiverCapped(caregiversList, new SidemenuUser(bogusUser, 1));
            }
        }

        // extra entry without a user, only for the baby creator
        if (UserStatic.isSignedInUserBabyCreator(baby.getUid())) {
            // Appended with a plain add that bypasses the cap, so this entry stays last even after
            // the list has overflowed into a counter row.
            caregiversList.add(new SidemenuUser(null, 3));
        }

        return caregiversList;
    }

    /**
     * Rows are still appended while the list holds this many or fewer, so up to six capped rows,
     * creator included, appear before overflow starts.
     */
    private static final int MAX_CAREGIVERS_VISIBLE = 5;

    // Past the limit, the last entry turns into a counter of the hidden caregivers
    private void addCaregiverCapped(List<SidemenuUser> caregiversList, SidemenuUser sidemenuUser) {
        int size = caregiversList.size();
        // Example: the creator plus five accepted caregivers fill six rows. A seventh call turns
        // the sixth row into type 2 with a count of 2 (the row it replaces plus the new one), and
        // each further call adds 1. The replaced row keeps its User object.
        if (size > MAX_CAREGIVERS_VISIBLE) {
            int index = size - 1;
            SidemenuUser lastCaregiver = caregiversList.get(index);
            // The first overflow increments twice so the counter includes the row it took over;
            // later calls find type 2 and increment once.
            if (caregiversList.get(index).getCaregiverType() != 2) {
                lastCaregiver.setCaregiverType(2);
                lastCaregiver.increaseMoreCaregiversCount();
            }
            lastCaregiver.increaseMoreCaregiversCount();
        } else {
            caregiversList.add(sidemenuUser);
        }
    }

    /*
     * ---- EventBus
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyDataChangedEvent(BabyDataChangedEvent event) {
        // onContentChanged is the Loader hook: it forces a new load while the loader is started,
        // or flags the change for the next start otherwise.
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGrowthDataChangedEvent(GrowthDataChangedEvent event) {
        // Growth changes matter here because each SQLite baby row carries the values of its last
        // growth record.
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserAcceptedInvitesCacheChangedEvent(SignedInUserAcceptedInvitesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserPendingInvitesCacheChangedEvent(SignedInUserPendingInvitesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInUserCreatedBabiesCacheChangedEvent(SignedInUserCreatedBabiesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersCacheChangedEvent(UsersCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyPendingInvitesCacheChangedEvent(BabyPendingInvitesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAcceptedInvitesCacheChangedEvent(BabyAcceptedInvitesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabiesCacheChangedEvent(BabiesCacheChangedEvent event) {
        onContentChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseUserAuthStatusChangedEvent(FirebaseUserAuthStatusChangedEvent event) {
        // Reloads only on the first auth event or a real change in signed-in state; setting
        // authenticated also ends the empty-list result of loadInBackground.
        if (authenticated == null || authenticated != FirebaseAuthMgr.getInstance().isAuthenticated()) {
            authenticated = FirebaseAuthMgr.getInstance().isAuthenticated();
            onContentChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGrowthUnitsPrefChangedEvent(GrowthUnitsPrefChangedEvent event) {
        onContentChanged();
    }
}
