/*
 * Local edits take this path: a save or remove goes to SqliteAdapter, which calls back one of the
 * on…Updated or on…Deleted methods here. The callback posts an EventBus event on the main thread
 * and, unless the change came from Firebase, pushes it to Firebase or sends its removal. Records
 * from Firebase enter through the apply…Snapshot methods, are compared by svt with the local row,
 * and are saved or removed with fromFirebase set, so the same callbacks post events without
 * sending anything back. syncDataWithResetSvtToFirebase later sends whatever is still unsent.
 */
package com.ralrizo.babydaybook.data;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.callbacks.SqliteCallbacks;
import com.ralrizo.babydaybook.data.firebase.FirebaseAdapter;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.FirebaseConnectionMgr;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.data.sqlite.SqliteAdapter;
import com.ralrizo.babydaybook.events.BabyDataChangedEvent;
import com.ralrizo.babydaybook.events.DaOrGroupDataChangedEvent;
import com.ralrizo.babydaybook.events.GrowthDataChangedEvent;
import com.ralrizo.babydaybook.events.RemindersUpdatedEvent;
import com.ralrizo.babydaybook.jobs.RemoveFromFirebaseItem;
import com.ralrizo.babydaybook.jobs.RetryRemoveFromFirebaseJobService;
import com.ralrizo.babydaybook.jobs.SyncWithResetSvtJobService;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.stats.StatsDailyAction;
import com.ralrizo.babydaybook.timeline.TimelineDailyAction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Shared part of the data controllers: reads from SQLite, saves and removes locally and, when a
 * signed-in user can save, in Firebase, and applies records coming from Firebase. Local rows keep
 * a sync version (svt): below 0 means changed locally and not yet sent, 1 sent, higher values the
 * version read from Firebase. Local changes not yet sent win over records from Firebase.
 * Signed out, everything stays in SQLite.
 */
public class BaseDataCtrl implements SqliteCallbacks, SqliteCallbacks.BabiesCallback,
        SqliteCallbacks.GroupsCallback, SqliteCallbacks.DailyActionsCallback, SqliteCallbacks.GrowthCallback {

    /**
     * Tables owned by a baby, sent in this order by syncDataWithResetSvtToFirebase. The names must
     * match the SQLite tables and the cases in retryRemoveFromFirebase.
     */
    private static final String[] BABY_DATA_TABLES = {"daily_actions", "groups", "growth"};

    /**
     * Runs work on records from Firebase, on the slow thread.
     */
    final Handler handler;
    /**
     * Runs local edits in order, on its own thread.
     */
    final Handler dataHandler;
    /**
     * Bound to the main looper; see postEvent.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both adapters are read through this holder on every call rather than kept here.
     */
    private final DataAdapters dataAdapters;

    /**
     * Registers itself for the SQLite callbacks and, when it implements them, for the Firebase
     * callbacks.
     */
    public BaseDataCtrl(DataAdapters dataAdapters) {
        this.dataAdapters = dataAdapters;
        // The slow thread belongs to the app object, so work posted here queues behind anything
        // else posted to it.
        handler = new Handler(MyApp.getInstance().slowThread.getLooper());
        HandlerThread dataThread = new HandlerThread("dataThread");
        // The thread must be started before getLooper, which waits until its looper exists.
        dataThread.start();
        dataHandler = new Handler(dataThread.getLooper());

        dataAdapters.setSqliteCallbacks(this);
        // The check is on the runtime class, so a subclass that implements FirebaseCallbacks
        // receives them through this constructor.
        if (this instanceof FirebaseCallbacks) {
            dataAdapters.setFirebaseCallbacks((FirebaseCallbacks) this);
        }
    }

    SqliteAdapter getSqliteAdapter() {
        return dataAdapters.getSqliteAdapter();
    }

    FirebaseAdapter getFirebaseAdapter() {
        return dataAdapters.getFirebaseAdapter();
    }

    /**
     * True while a signed-in user may save to Firebase.
     */
    boolean isFirebaseEnabled() {
        // Every push, removal, apply and sync below checks this first.
        return getFirebaseAdapter().canSave();
    }

    /**
     * Events go out on the main thread, where their subscribers live.
     */
    private void postEvent(final Object event) {
        // Messages run in the order they are posted, so events from one thread arrive in that
        // order. The event object is read later on the main thread, so callers must not change it
        // after posting.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    /* *********************************************************************************************
     * SAVE AND REMOVE. fromFirebase tells that the change came from Firebase, so it is not sent back.
     * ********************************************************************************************/

    void saveBaby(Baby baby, boolean fromFirebase) {
        // SQLite answers through onBabyUpdated with the same fromFirebase flag, which decides
        // whether pushBaby runs.
        getSqliteAdapter().updateOrCreateBaby(baby, this, fromFirebase);
    }

    void saveGroup(Group group, boolean fromFirebase) {
        getSqliteAdapter().updateOrCreateGroup(group, this, fromFirebase);
    }

    void saveGrowth(Growth growth, boolean fromFirebase) {
        getSqliteAdapter().updateOrCreateGrowth(growth, this, fromFirebase);
    }

    public void updateOrCreateDailyAction(DailyAction da) {
        // Takes no fromFirebase flag; onDailyActionUpdated pushes every daily action it is told
        // about while Firebase is enabled.
        getSqliteAdapter().updateOrCreateDailyAction(da, this);
    }

    /**
     * A reminder counts from the last daily action of its type, so its users are told.
     */
    void onDailyActionUpdated(String babyUid, String daType) {
        // This is not the SQLite callback of the same name. With no reminder for the type, or a
        // disabled one, no event is posted.
        Reminder reminder = getReminderForDaType(babyUid, daType);
        if (reminder != null && reminder.isEnabled()) {
            postEvent(new RemindersUpdatedEvent());
        }
    }

    /**
     * Removes the baby and its data locally, stops listening to it and, for its creator, removes it
     * from Firebase.
     */
    void deleteBabyData(String babyUid, boolean clearCacheAndRemoveStickyNotifications, boolean fromFirebase) {
        boolean creator = getFirebaseAdapter().isSignedInUserBabyCreator(babyUid);
        // Local rows go first whatever the origin of the deletion; the baby's listeners are then
        // dropped, so no more records for it are applied.
        getSqliteAdapter().doTransactionDeleteBabyAndItsData(babyUid, clearCacheAndRemoveStickyNotifications, this, fromFirebase);
        getFirebaseAdapter().removeFirebaseDataListenersForBaby(babyUid);
        // Only the creator's own deletions leave the device; a deletion that came from Firebase,
        // or one made by a caregiver, stays local.
        if (!fromFirebase && creator) {
            removeFromFirebase("babies", babyUid, babyUid);
        }
    }

    void removeDailyAction(String daUid, boolean fromFirebase) {
        // SQLite answers through onDailyActionDeleted, which sends the removal unless fromFirebase
        // is set.
        getSqliteAdapter().deleteDailyAction(daUid, this, fromFirebase);
    }

    void removeGroup(String groupUid, boolean fromFirebase) {
        // One transaction deletes the group and ungroups its daily actions;
        // onDeleteGroupAndUpdateDailyActionsTransactionCompleted follows.
        getSqliteAdapter().doTransactionDeleteGroupAndUpdateDailyActions(groupUid, this, fromFirebase);
    }

    void removeGrowth(String growthUid, boolean fromFirebase) {
        getSqliteAdapter().deleteGrowth(growthUid, this, fromFirebase);
    }

    /**
     * Removes now when connected; otherwise a job retries it once connected.
     */
    private void removeFromFirebase(String tableName, String uid, String babyUid) {
        if (!isFirebaseEnabled()) {
            // When signed out, no job is scheduled either, so the removal is never sent later.
            return;
        }
        RemoveFromFirebaseItem item = new RemoveFromFirebaseItem(tableName, uid);
        // The child-table cases in retryRemoveFromFirebase need the baby uid; for a baby it is the
        // baby's own uid.
        item.setBabyUid(babyUid);
        if (isConnectionToFirebaseEstablished()) {
            // When connected, the removal goes out now through the same method the retry job
            // calls.
            retryRemoveFromFirebase(item);
        } else {
            RetryRemoveFromFirebaseJobService.scheduleJob(item);
        }
    }

    public void retryRemoveFromFirebase(RemoveFromFirebaseItem item) {
        AppLog.d("item: " + item.toJsonString());
        // Babies are removed outright, while child rows are only marked removed. The groups call
        // takes the baby uid first, unlike the other two, and an unknown table name does nothing.
        switch (item.getTableName()) {
            case "babies":
                getFirebaseAdapter().updateChildrenRemoveBaby(item.getUid());
                break;
            case "daily_actions":
                getFirebaseAdapter().updateChildrenMarkDailyActionAsRemoved(item.getUid(), item.getBabyUid());
                break;
            case "groups":
                getFirebaseAdapter().updateChildrenMarkGroupAsRemoved(item.getBabyUid(), item.getUid());
                break;
            case "growth":
                getFirebaseAdapter().updateChildrenMarkGrowthAsRemoved(item.getUid(), item.getBabyUid());
                break;
        }
    }

    /**
     * A caregiver does not save the baby itself, nor anyone who is not its owner. The row is
     * marked sent (svt 1).
     */
    private void pushBaby(Baby baby) {
        String ownerUid = baby.getUserUid();
        // Example: ownerUid "" or equal to the signed-in uid passes. Any other owner, or a baby
        // the signed-in user caregives for, returns without touching svt.
        if (!isFirebaseEnabled() || getFirebaseAdapter().isSignedInUserBabyCaregiver(baby.getUid())
                || !(ownerUid.equals("") || ownerUid.equals(FirebaseAuthMgr.getInstance().getUserUid()))) {
            return;
        }
        // The object and the row are both set to 1 before the send, so a later snapshot is
        // compared against 1.
        baby.setSvt(1L);
        getSqliteAdapter().updateRowSvt("babies", baby.getUid(), 1);
        getFirebaseAdapter().updateChildrenSaveBaby(baby);
        // A baby first pushed by this user enters the created-babies cache with the current time;
        // addFirebaseDataListenersForAllBabiesInBackground reads that cache's keys.
        if (!getFirebaseAdapter().isSignedInUserBabyCreator(baby.getUid())) {
            getFirebaseAdapter().addToSignedInUserCreatedBabiesCacheMap(baby.getUid(), DateTime.now().getMillis());
        }
    }

    private void pushGroup(Group group) {
        if (isFirebaseEnabled()) {
            // Set to 1 before sending, so if a removal mark later meets this row at 1,
            // isRemovalTaken marks it unsent again instead of deleting it.
            group.setSvt(1L);
            getSqliteAdapter().updateRowSvt("groups", group.getUid(), 1);
            getFirebaseAdapter().updateChildrenSaveGroup(group);
        }
    }

    private void pushGrowth(Growth growth) {
        if (isFirebaseEnabled()) {
            growth.setSvt(1L);
            getSqliteAdapter().updateRowSvt("growth", growth.getUid(), 1);
            getFirebaseAdapter().updateChildrenSaveGrowth(growth);
        }
    }

    /**
     * Daily actions are batched; a copy is queued, as callers may go on changing their object.
     */
    private void pushDailyAction(DailyAction da) {
        if (isFirebaseEnabled()) {
            // The copy is made by a JSON round trip, so it holds only what toJsonString writes.
            getFirebaseAdapter().addDaToChildUpdatesMap(DailyAction.fromJsonString(da.toJsonString()));
        }
    }

    /* *********************************************************************************************
     * SQLITE CALLBACKS
     * ********************************************************************************************/

    @Override
    public void onBabyUpdated(Baby baby, boolean fromFirebase) {
        postEvent(new BabyDataChangedEvent(baby.getUid()));
        if (!fromFirebase) {
            // Only local edits are pushed, since applying a Firebase record must not send it back.
            pushBaby(baby);
        }
    }

    @Override
    public void onDeleteBabyAndItsDataTransactionCompleted(Baby baby, boolean showToast, boolean fromFirebase) {
        // A deleted active baby gives way to the first remaining one (none when it was the last).
        if (baby != null && PrefsMgr.getInstance().isItActiveBaby(baby.getUid())) {
            PrefsMgr.getInstance().setPrefActiveBabyUid(null, true);
        }
        // The transaction may report a null baby; the event then carries a null uid.
        postEvent(new BabyDataChangedEvent(baby != null ? baby.getUid() : null));
        // The child-data events go out as well, since the baby's daily actions, groups and growth
        // went with it.
        postEvent(new DaOrGroupDataChangedEvent());
        postEvent(new GrowthDataChangedEvent());
        if (showToast) {
            Static.showToast(MyApp.getInstance().getString(R.string.baby_profile_removed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onGroupUpdated(Group group, boolean fromFirebase) {
        postEvent(new DaOrGroupDataChangedEvent());
        if (!fromFirebase) {
            pushGroup(group);
        }
    }

    /**
     * The group's daily actions were ungrouped and marked unsynced, so a sync of those is planned.
     */
    @Override
    public void onDeleteGroupAndUpdateDailyActionsTransactionCompleted(String babyUid, String groupUid, boolean fromFirebase) {
        postEvent(new DaOrGroupDataChangedEvent());
        if (!fromFirebase) {
            removeFromFirebase("groups", groupUid, babyUid);
        }
        // Scheduled whatever the origin, since the ungrouped daily actions are unsent in both
        // cases.
        scheduleSyncDataWithResetSvtToFirebase();
    }

    @Override
    public void onDailyActionUpdated(DailyAction dailyAction) {
        postEvent(new DaOrGroupDataChangedEvent());
        // Unlike the other update callbacks, there is no fromFirebase check here.
        pushDailyAction(dailyAction);
    }

    @Override
    public void onDailyActionDeleted(String daUid, String babyUid, boolean fromFirebase) {
        postEvent(new DaOrGroupDataChangedEvent());
        if (!fromFirebase) {
            // Only local deletions are sent; one that came from Firebase is already there.
            removeFromFirebase("daily_actions", daUid, babyUid);
        }
    }

    @Override
    public void onGrowthUpdated(Growth growth, boolean fromFirebase) {
        postEvent(new GrowthDataChangedEvent());
        if (!fromFirebase) {
            pushGrowth(growth);
        }
    }

    @Override
    public void onGrowthDeleted(String growthUid, String babyUid, boolean fromFirebase) {
        postEvent(new GrowthDataChangedEvent());
        if (!fromFirebase) {
            removeFromFirebase("growth", growthUid, babyUid);
        }
    }

    @Override
    public void onUpdateDailyActionsTransactionCompleted(int updatedCount) {
        // No event is posted when the transaction changed nothing.
        if (updatedCount > 0) {
            postEvent(new DaOrGroupDataChangedEvent());
        }
    }

    @Override
    public void onRestoreDataFromBackupFileFailed(String errorMsg) {
        Static.showToast(MyApp.getInstance().getString(R.string.error_occurred_try_again) + ": " + errorMsg, Toast.LENGTH_LONG);
    }

    /**
     * The restored rows are all unsynced, so they are sent once Firebase is allowed again.
     */
    @Override
    public void onRestoreDataFromBackupFileSuccessful() {
        // One event is posted per restored baby, then one each for daily actions and groups, and
        // for growth.
        for (Baby baby : getBabiesListFromSqlite()) {
            postEvent(new BabyDataChangedEvent(baby.getUid()));
        }
        postEvent(new DaOrGroupDataChangedEvent());
        postEvent(new GrowthDataChangedEvent());

        // Only an authenticated user goes online here, in this order: connection allowed, UI
        // listeners, data listeners for every baby, then a sync job for the unsent rows.
        if (FirebaseAuthMgr.getInstance().isAuthenticated()) {
            FirebaseConnectionMgr.getInstance().setGoOnlineAllowed(true);
            getFirebaseAdapter().addFirebaseUiListeners();
            addFirebaseDataListenersForAllBabiesInBackground();
            scheduleSyncDataWithResetSvtToFirebase();
        }
    }

    /* *********************************************************************************************
     * RECORDS FROM FIREBASE. A null snapshot, or one without uid (a removal mark), removes the row.
     * ********************************************************************************************/

    void applyBabySnapshot(DataSnapshot infoSnapshot, String babyUid) {
        // The check runs when the record arrives, so records arriving after sign-out are dropped.
        if (isFirebaseEnabled()) {
            updateBabyFromFirebase(infoSnapshot, babyUid);
        }
    }

    void applyDailyActionSnapshot(DataSnapshot snapshot, String daUid) {
        if (isFirebaseEnabled()) {
            updateDailyActionFromFirebase(snapshot, daUid);
        }
    }

    void applyGroupSnapshot(DataSnapshot snapshot, String groupUid) {
        if (isFirebaseEnabled()) {
            updateGroupFromFirebase(snapshot, groupUid);
        }
    }

    void applyGrowthSnapshot(DataSnapshot snapshot, String growthUid) {
        if (isFirebaseEnabled()) {
            updateGrowthFromFirebase(snapshot, growthUid);
        }
    }

    void applyBabySettingSnapshot(String babyUid, String settingUid, DataSnapshot snapshot) {
        if (isFirebaseEnabled()) {
            updateUserBabyDataFromFirebase(babyUid, settingUid, snapshot);
        }
    }

    /**
     * The local svt, or null when there is no row.
     */
    private Long getLocalSvt(String tableName, String uid) {
        // Two queries; null keeps a missing row apart from a row at svt 0.
        return getSqliteAdapter().rowExists(tableName, uid) ? getSqliteAdapter().getRowSvt(tableName, uid) : null;
    }

    /**
     * A record is taken when there is no row, or when the row has no unsent change and another
     * version.
     */
    private boolean isTaken(String tableName, String uid, long svt) {
        Long localSvt = getLocalSvt(tableName, uid);
        // Example: with no row the record is taken. Local -1 with remote 5 keeps the local row,
        // local 3 with remote 3 is the same version and is skipped, and local 1 or 3 with remote 5
        // is taken.
        return localSvt == null || (localSvt >= 0 && localSvt != svt);
    }

    /**
     * A removal is taken for a row holding a version read from Firebase. A row only sent (svt 0 or
     * 1) may have been lost on the way, so it is marked unsent to be sent again; unsent rows stay.
     */
    private boolean isRemovalTaken(String tableName, String uid) {
        Long localSvt = getLocalSvt(tableName, uid);
        if (localSvt != null && (localSvt == 0 || localSvt == 1)) {
            // Example: local 1 is set to -2, which is below 0 and so unsent, a sync is scheduled
            // and false is returned. Local 7 returns true, and local -2 or no row returns false.
            getSqliteAdapter().updateRowSvt(tableName, uid, -2);
            scheduleSyncDataWithResetSvtToFirebase();
        }
        return localSvt != null && localSvt > 1;
    }

    void updateBabyFromFirebase(DataSnapshot infoSnapshot, String babyUid) {
        // getValue gives null when the snapshot holds no data, so a node that no longer exists
        // counts as a removal too.
        Baby baby = infoSnapshot == null ? null : infoSnapshot.getValue(Baby.class);
        if (baby == null || baby.getUid() == null) {
            if (isRemovalTaken("babies", babyUid)) {
                deleteBabyData(babyUid, false, true);
            }
        } else if (isTaken("babies", babyUid, baby.getSvt())) {
            // With fromFirebase true, onBabyUpdated posts the event but does not push. A removal
            // likewise runs deleteBabyData with fromFirebase true, so even the creator does not
            // remove the baby from Firebase again.
            saveBaby(baby, true);
        }
    }

    /**
     * Daily actions go through the batch; the caller or the batch timer writes them.
     */
    void updateDailyActionFromFirebase(DataSnapshot snapshot, String daUid) {
        DailyAction da = snapshot == null ? null : snapshot.getValue(DailyAction.class);
        if (da == null || da.getUid() == null) {
            if (isRemovalTaken("daily_actions", daUid)) {
                // Removals go straight to SQLite; only additions and changes use the batch.
                removeDailyAction(daUid, true);
            }
        } else if (isTaken("daily_actions", daUid, da.getSvt())) {
            getSqliteAdapter().addDaToTransactionMap(da);
        }
    }

    void updateGroupFromFirebase(DataSnapshot snapshot, String groupUid) {
        Group group = snapshot == null ? null : snapshot.getValue(Group.class);
        if (group == null || group.getUid() == null) {
            if (isRemovalTaken("groups", groupUid)) {
                removeGroup(groupUid, true);
            }
        } else if (isTaken("groups", groupUid, group.getSvt())) {
            saveGroup(group, true);
        }
    }

    void updateGrowthFromFirebase(DataSnapshot snapshot, String growthUid) {
        Growth growth = snapshot == null ? null : snapshot.getValue(Growth.class);
        if (growth == null || growth.getUid() == null) {
            if (isRemovalTaken("growth", growthUid)) {
                removeGrowth(growthUid, true);
            }
        } else if (isTaken("growth", growthUid, growth.getSvt())) {
            saveGrowth(growth, true);
        }
    }

    /**
     * Takes the signed-in user's setting for the baby unless the cached one is unsent or the same
     * version.
     */
    void updateUserBabyDataFromFirebase(String babyUid, String settingUid, DataSnapshot snapshot) {
        BabySetting setting = snapshot == null ? null : snapshot.getValue(BabySetting.class);
        // A setting without a type is ignored; no setting is ever removed here.
        if (setting == null || setting.getSettingType() == null) {
            return;
        }
        long localSvt = getFirebaseAdapter().getBabySettingSvtFromPref(babyUid, settingUid);
        // Here -1 means no cached setting and is taken, while other values below 0 are unsent and
        // kept. Example: local 4 with remote 4 is skipped, local 4 with remote 6 is taken, and
        // local -3 is kept.
        if (localSvt == -1 || (localSvt >= 0 && localSvt != setting.getSvt())) {
            getFirebaseAdapter().updateOrCreateBabySetting(babyUid, settingUid, setting);
            if (BabySetting.SETTING_TYPE_REMINDER.equals(setting.getSettingType())) {
                // Only reminder settings post an event; other types are stored without one.
                postEvent(new RemindersUpdatedEvent());
            }
        }
    }

    /* *********************************************************************************************
     * LISTENERS, CONNECTION AND SYNC
     * ********************************************************************************************/

    /**
     * Listens to every baby the signed-in user created or caregives for, from the newest svt
     * stored locally for each table.
     */
    public void addFirebaseDataListenersForAllBabiesInBackground() {
        // Posted to the slow thread, as it runs four SQLite queries per baby.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the work runs rather than when it is posted, so a sign-out in
                // between stops it.
                if (!isFirebaseEnabled()) {
                    return;
                }
                // A set, so a baby the user both created and was invited to gets one set of
                // listeners.
                Set<String> babyUids = new HashSet<>(getFirebaseAdapter().getSignedInUserCreatedBabiesCacheMap().keySet());
                babyUids.addAll(getFirebaseAdapter().getSignedInUserAcceptedInvitesCacheMap().keySet());
                AppLog.d("babyUids: " + babyUids);
                for (String babyUid : babyUids) {
                    getFirebaseAdapter().addFirebaseBabyDataListeners(babyUid,
                            getSqliteAdapter().getLatestTableSvtForBaby("babies", babyUid),
                            getSqliteAdapter().getLatestTableSvtForBaby("daily_actions", babyUid),
                            getSqliteAdapter().getLatestTableSvtForBaby("groups", babyUid),
                            getSqliteAdapter().getLatestTableSvtForBaby("growth", babyUid));
                    getFirebaseAdapter().addFirebaseBabySettingsListener(babyUid);
                }
                // The invites maps receive the full set of baby uids once all listeners are added.
                getFirebaseAdapter().updateBabiesInvitesMaps(babyUids);
            }
        });
    }

    public void removeFirebaseDataListenersForAllBabies() {
        getFirebaseAdapter().removeFirebaseDataListenersForAllBabies();
    }

    public void addSignedInUserSessionToConnections() {
        getFirebaseAdapter().addSignedInUserSessionToConnections();
    }

    public FirebaseDatabase getFirebaseDatabase() {
        return getFirebaseAdapter().getFirebaseDatabase();
    }

    public boolean isConnectionToFirebaseEstablished() {
        return getFirebaseAdapter().isConnectionEstablished();
    }

    public void scheduleSyncDataWithResetSvtToFirebase() {
        if (isFirebaseEnabled()) {
            // When signed out, no job is scheduled, and unsent rows wait for a later call.
            SyncWithResetSvtJobService.scheduleJob();
        }
    }

    /**
     * Sends every row changed locally and not yet sent (svt below 0), and the unsent settings.
     */
    public void syncDataWithResetSvtToFirebase() {
        if (!isFirebaseEnabled()) {
            return;
        }
        // Read once; every unsent setting is saved under this user.
        String userUid = FirebaseAuthMgr.getInstance().getUserUid();
        for (Baby baby : getBabiesListFromSqlite()) {
            String babyUid = baby.getUid();
            // Only a baby row below 0 is pushed, but its child rows are checked whatever the
            // baby's svt.
            if (baby.getSvt() < 0) {
                // pushBaby may still skip the baby when it belongs to another owner or is
                // caregiven; its svt then stays below 0.
                pushBaby(baby);
            }
            for (String tableName : BABY_DATA_TABLES) {
                // Each table gets its own cursor, closed before the next one opens.
                Cursor cursor = getSqliteAdapter().getTableRowsUidsWithResetSvtCursor(babyUid, tableName);
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    if (tableName.equals("daily_actions")) {
                        // Each row is read again in full from SQLite before it is pushed.
                        pushDailyAction(getSqliteAdapter().getDailyAction(uid));
                    } else if (tableName.equals("groups")) {
                        pushGroup(getSqliteAdapter().getGroup(uid));
                    } else {
                        pushGrowth(getSqliteAdapter().getGrowth(uid));
                    }
                }
                cursor.close();
            }
            for (Map.Entry<String, BabySetting> entry : getFirebaseAdapter().getBabySettingsForBaby(babyUid).entrySet()) {
                if (entry.getValue().getSvt() < 0) {
                    // Settings follow the same rule as rows: below 0 means unsent.
                    getFirebaseAdapter().saveBabySetting(userUid, babyUid, entry.getKey(), entry.getValue());
                }
            }
        }
        getFirebaseAdapter().addDaToChildUpdatesMap(null);
    }

    /**
     * Started by a push message while the app is hidden, so without a connection: it is opened as
     * on sign-in, and the sync's end lets it go again. Reconciles SQLite with Firebase.
     */
    public void startBackgroundSync() {
        if (isFirebaseEnabled() && FirebaseConnectionMgr.getInstance().isGoOnlineAllowed()) {
            FirebaseConnectionMgr.getInstance().addToMap(FirebaseConnectionMgr.TAG_SYNC_MISSING);
            getFirebaseAdapter().setConnectionEstablished(true);
            AsyncsMgr.getInstance().executeIfNotRunningSyncMissingDataAsync(null);
            if (!AsyncsMgr.getInstance().isSyncMissingDataAsyncRunning()) {
                // If the async is not running right after the call, its end will never remove the
                // tag, so it is removed here.
                FirebaseConnectionMgr.getInstance().removeFromMap(FirebaseConnectionMgr.TAG_SYNC_MISSING);
            }
        }
    }

    /* *********************************************************************************************
     * SQLITE QUERIES
     * ********************************************************************************************/

    public ArrayList<Baby> getBabiesListFromSqlite() {
        return getSqliteAdapter().getBabiesList();
    }

    public int getBabiesCountFromSqlite() {
        return getSqliteAdapter().getBabiesCount();
    }

    public int getBabiesWithGenderCountFromSqlite(String gender) {
        return getSqliteAdapter().getBabiesWithGenderCount(gender);
    }

    public Baby getBabyFromSqlite(String babyUid) {
        return getSqliteAdapter().getBaby(babyUid);
    }

    public String getFirstBabyUidFromSqlite() {
        return getSqliteAdapter().getFirstBabyUid();
    }

    public boolean sameBabyExistsInSqlite(String babyUid, String name) {
        return getSqliteAdapter().sameBabyExists(babyUid, name);
    }

    public int getBabyDaCountFromSqlite(String babyUid) {
        return getSqliteAdapter().getBabyDaCount(babyUid);
    }

    public int getDailyActionsCountFromSqlite() {
        return getSqliteAdapter().getDailyActionsCount();
    }

    public DailyAction getDailyActionFromSqlite(String daUid) {
        return getSqliteAdapter().getDailyAction(daUid);
    }

    public DailyAction getDailyActionWithGroupTitleFromSqlite(String daUid) {
        return getSqliteAdapter().getDailyActionWithGroup(daUid);
    }

    public DailyAction getDailyActionInProgressFromSqlite(String babyUid, String daType) {
        return getSqliteAdapter().getDailyActionInProgress(babyUid, daType);
    }

    /**
     * Types of the baby's timed daily actions now running.
     */
    public ArrayList<String> getDaInProgressTypesListFromSqlite(String babyUid) {
        return getSqliteAdapter().getDaInProgressList(babyUid, "type", 0, 0, 0);
    }

    public Cursor getDaCursorForDaySummaryFromSqlite(String babyUid, ArrayList<String> daTypes, long fromMillis, long toMillis, long nowMillis) {
        return getSqliteAdapter().getDaCursorForDaySummary(babyUid, daTypes, fromMillis, toMillis, nowMillis);
    }

    public Cursor getDailyActionsCursorWithGroup(String babyUid, long fromMillis, long toMillis, ArrayList<String> daTypes) {
        return getSqliteAdapter().getDailyActionsCursorWithGroup(babyUid, fromMillis, toMillis, daTypes, new ArrayList<String>());
    }

    public ArrayList<StatsDailyAction> getDailyActionsForStatsListFromSqlite(String babyUid, String daType, String groupUid, long olderStartMillis, long newerStartMillis, long nowMillis) {
        return getSqliteAdapter().getDailyActionsListForStats(babyUid, daType, groupUid, olderStartMillis, newerStartMillis, nowMillis);
    }

    public ArrayList<TimelineDailyAction> getDailyActionsForTimelineListFromSqlite(String babyUid, long olderStartMillis, long newerStartMillis, long nowMillis, ArrayList<String> daTypes) {
        return getSqliteAdapter().getDailyActionsListForTimeline(babyUid, olderStartMillis, newerStartMillis, nowMillis, daTypes);
    }

    public DailyAction getLastDaByTypeFromSqlite(String babyUid, String daType) {
        return getSqliteAdapter().getLastDaByType(babyUid, daType, DateTime.now().getMillis());
    }

    /**
     * The last daily action of each type up to now; a minute ahead, so ones started just now are
     * included.
     */
    public Map<String, DailyAction> getLastDaMapForPeriodFromSqlite(String babyUid, ArrayList<String> daTypes) {
        // Example: at 10:00:00 the end is 10:00:59. The ids are found first, and their rows are
        // read in a second query.
        long endMillis = DateTime.now().plusSeconds(59).getMillis();
        return getSqliteAdapter().getLastDaMapForPeriod(getSqliteAdapter().getLastDaIdsListForPeriod(babyUid, daTypes, endMillis));
    }

    public DailyAction getNewerDaFromSqlite(String babyUid, String daType, long olderStartMillis) {
        return getSqliteAdapter().getNewerDaFromSqlite(babyUid, daType, olderStartMillis);
    }

    public DailyAction getOlderDaFromSqlite(String babyUid, String daType, long newerStartMillis) {
        return getSqliteAdapter().getOlderDaFromSqlite(babyUid, daType, newerStartMillis);
    }

    public boolean isDaOverlapping(String babyUid, String excludedDaUid, String daType, long startMillis, long endMillis) {
        // True when at least one overlapping daily action is counted.
        return getSqliteAdapter().findOverlappingDailyActions(babyUid, excludedDaUid, daType, startMillis, endMillis) > 0;
    }

    public Group getGroupFromSqlite(String groupUid) {
        return getSqliteAdapter().getGroup(groupUid);
    }

    public ArrayList<Group> getGroupsListFromSqlite(String babyUid, String daType) {
        return getSqliteAdapter().getGroupsList(babyUid, daType);
    }

    public boolean sameGroupExistsInSqlite(String groupUid, String babyUid, String daType, String title) {
        return getSqliteAdapter().sameGroupExists(groupUid, babyUid, daType, title);
    }

    public Growth getGrowthFromSqlite(String growthUid) {
        return getSqliteAdapter().getGrowth(growthUid);
    }

    public Growth getLastGrowthFromSqlite(String babyUid) {
        return getSqliteAdapter().getLastGrowth(babyUid);
    }

    public Growth getLastGrowthForSidemenuFromSqlite(String babyUid) {
        return getSqliteAdapter().getLastGrowthForSidemenu(babyUid);
    }

    public ArrayList<Growth> getGrowthList(String babyUid) {
        return getSqliteAdapter().getGrowthList(babyUid);
    }

    public ArrayList<Growth> getGrowthListOrderedByDateAscFromSqlite(String babyUid) {
        return getSqliteAdapter().getGrowthListOrderedByDateAsc(babyUid);
    }

    /**
     * Uids of the baby's rows in the table (the baby's own row for "babies").
     */
    public Cursor getBabyTableCursor(String babyUid, String tableName) {
        return getSqliteAdapter().getTableRowsUidsCursor(babyUid, tableName);
    }

    /* *********************************************************************************************
     * CACHES AND SETTINGS
     * ********************************************************************************************/

    public User getUserFromUsersCacheMap(String userUid) {
        return getFirebaseAdapter().getUserFromCache(userUid);
    }

    public Baby getBabyFromBabiesCacheMap(String babyUid) {
        return getFirebaseAdapter().getBabyFromCache(babyUid);
    }

    public Set<String> getBabyAcceptedInvitesSet(String babyUid) {
        return getFirebaseAdapter().getBabyAcceptedInvitesSet(babyUid);
    }

    public Set<String> getBabyPendingInvitesSet(String babyUid) {
        return getFirebaseAdapter().getBabyPendingInvitesSet(babyUid);
    }

    public ConcurrentHashMap<String, Long> getUserPendingInvitesCacheMap() {
        return getFirebaseAdapter().getUserPendingInvitesCacheMap();
    }

    /**
     * The signed-in user's own activity types for the baby when set, else the baby's.
     */
    public String getDaTypesConfigForBaby(Baby baby) {
        String daTypesConfig = getFirebaseAdapter().getDaTypesConfigForBaby(baby.getUid());
        // defaultString turns a null baby config into "", so the result is never null.
        return daTypesConfig != null ? daTypesConfig : StringUtils.defaultString(baby.getDaTypesConfig());
    }

    public Reminder getReminderForDaType(String babyUid, String daType) {
        return getFirebaseAdapter().getReminderForDaType(babyUid, daType);
    }

    /**
     * Stores the reminder in the settings cache and, when possible, in Firebase.
     */
    public void updateOrCreateReminder(String babyUid, String daType, Reminder reminder) {
        // The cache is written first, even when signed out; the setting saved to Firebase is then
        // read back from that cache.
        String settingUid = getFirebaseAdapter().updateOrCreateReminder(babyUid, daType, reminder);
        if (isFirebaseEnabled()) {
            BabySetting setting = getFirebaseAdapter().getBabySettingFromMap(babyUid, settingUid);
            getFirebaseAdapter().saveBabySetting(FirebaseAuthMgr.getInstance().getUserUid(), babyUid, settingUid, setting);
        }
        // Posted whether or not Firebase received the change.
        postEvent(new RemindersUpdatedEvent());
    }

    public StickyNotification getStickyNotificationForDaType(String babyUid, String daType) {
        return getFirebaseAdapter().getStickyNotificationForDaType(babyUid, daType);
    }
}
