/*
 * Keeps one Firebase Realtime Database connection for the signed-in user and turns app-level
 * actions into database writes and listener registrations. The constructor prepares the database.
 * setCallbacks must run before any method that touches dataListeners. The signed-in-user, users
 * and babies caches arrive later through the SignedInUserCallback methods. Most writes first check
 * canSave and then send one multi-path updateChildren call, so the matching index entries (byBaby
 * and byUser, createdBabies and babies) change together. Daily actions are batched instead:
 * addDaToChildUpdatesMap collects them in a shared map that is flushed on a background Handler.
 */
package com.ralrizo.babydaybook.data.firebase;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.Constants;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.NetworkStateMgr;
import com.ralrizo.babydaybook.RemoteConfigMgr;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.BabySetting;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.Reminder;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.models.StickyNotification;
import com.ralrizo.babydaybook.data.firebase.interfaces.FirebaseInterfaces;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.DailyAction;
import com.ralrizo.babydaybook.data.models.Group;
import com.ralrizo.babydaybook.data.models.Growth;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.events.FirebaseConnectionChangedStickyEvent;
import com.ralrizo.babydaybook.jobs.RetryRemoveFromFirebaseJobService;
import com.ralrizo.babydaybook.jobs.SyncWithResetSvtJobService;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class FirebaseAdapter implements
        FirebaseCallbacks.SignedInUserCallback,
        FirebaseInterfaces {

    /**
     * Persistence is switched off on this instance in the constructor, so no data is kept on disk
     * between sessions.
     */
    private final FirebaseDatabase firebaseDatabase;
    /**
     * Root of the whole database; every relative path built in this class is resolved against it.
     */
    public final DatabaseReference rootRef;
    /**
     * True between a successful addFirebaseUiListeners and the next removeFirebaseUiListeners; it
     * stops listeners from being added twice.
     */
    private boolean uiListenersAdded;
    /**
     * Tracked apart from uiListenersAdded so addSignedInUserListeners can be called on its own and
     * still add its listeners only once.
     */
    private boolean signedInListenersAdded;
    private final SignedInUserListeners signedInUserListeners;
    /**
     * Null until onSignedInUserCacheInterfaceCreated runs; every method that delegates to it needs
     * that callback to have arrived first.
     */
    private SignedInUserCacheInterface signedInUserCache;
    private UsersCacheInterface usersCache;
    private BabiesCacheInterface babiesCache;
    private FirebaseCallbacks callbacks;
    /**
     * Null until setCallbacks runs, and replaced by recreateFirebaseDataInstance.
     */
    private FirebaseDataListeners dataListeners;
    /**
     * Written by onSignedInUserConnectionStatusChanged and by setConnectionEstablished;
     * flushDaChildUpdates reads it before it pushes.
     */
    private boolean connectionEstablished;


    /**
     * Sets up Firebase for the app and builds the objects that need the root reference. The
     * handler is tied to the slow thread's looper, so batched daily-action flushes run there
     * rather than on the caller's thread.
     */
    public FirebaseAdapter() {

        FirebaseApp.initializeApp(MyApp.getInstance());
        FirebaseApp firebaseApp = FirebaseApp.getInstance();

        firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        // Firebase only accepts this setting before any other use of the database instance, so it
        // must stay ahead of getReference and of every listener.
        firebaseDatabase.setPersistenceEnabled(false);

        if (AppConfig.isFlavorDev() || AppConfig.isFlavorLog()) {
            firebaseDatabase.setLogLevel(Logger.Level.DEBUG);
        }

        AppLog.d("firebaseApp: " + firebaseApp);
        rootRef = firebaseDatabase.getReference();
        // Gets this adapter as its callback, which is how the cache interfaces and connection
        // status changes come back here.
        signedInUserListeners = new SignedInUserListeners(rootRef, this);

        handler = new Handler(MyApp.getInstance().slowThread.getLooper());
    }

    public void setCallbacks(FirebaseCallbacks callbacks) {
        this.callbacks = callbacks;
        // Creates a fresh set of data listeners each time. Listeners attached by an earlier
        // instance are not removed here; recreateFirebaseDataInstance does that.
        dataListeners = new FirebaseDataListeners(rootRef, this, callbacks);
    }

    public boolean isListeningForAnyBaby() {
        // Throws if setCallbacks has not run yet, because dataListeners is still null.
        return !dataListeners.isBabyListenersMapEmpty();
    }

    /**
     * Attaches the listeners the visible UI needs. It only proceeds when they are not already
     * attached, the user is authenticated and the app is on screen. Otherwise it returns quietly
     * and a later call can try again.
     */
    public void addFirebaseUiListeners() {

        AppLog.d("isAuthenticated: " + FirebaseAuthMgr.getInstance().isAuthenticated());

        if (uiListenersAdded ||
                !FirebaseAuthMgr.getInstance().isAuthenticated() ||
                !MyApp.getInstance().isAppVisible()) {

            return;
        }

        AppLog.d("");

        // add to firebaseConnectionTagsMap
        FirebaseConnectionMgr.getInstance().addToMap("TAG_ACTIVE_UI_LISTENERS");

        addSignedInUserListeners();
        // Needs signedInUserCache to be set; the uid and the MD5 of the email pick the user's own
        // nodes and the pending-invite key.
        signedInUserCache.addFirebaseListenersForSignedInUser(
                FirebaseAuthMgr.getInstance().getUserUid(),
                FirebaseAuthMgr.getInstance().getUserEmailMD5());

        uiListenersAdded = true;
    }

    public void addFirebaseBabySettingsListener(String babyUid) {
        AppLog.d("isAuthenticated: " + FirebaseAuthMgr.getInstance().isAuthenticated());

        // Unlike the UI listeners, this needs only authentication; app visibility and the added
        // flags are not checked.
        if (!FirebaseAuthMgr.getInstance().isAuthenticated()) {
            return;
        }

        AppLog.d("");
        signedInUserCache.addFirebaseBabySettingsListener(
                FirebaseAuthMgr.getInstance().getUserUid(),
                babyUid);
    }

    private void addSignedInUserListeners() {

        // Same three guards as addFirebaseUiListeners, so calling it directly while the app is
        // hidden does nothing.
        if (signedInListenersAdded ||
                !FirebaseAuthMgr.getInstance().isAuthenticated() ||
                !MyApp.getInstance().isAppVisible()) {

            return;
        }

        signedInUserListeners.addListeners();
        signedInListenersAdded = true;
    }

    public void addFirebaseBabyDataListeners(String babyUid,
                                             long occurredMillis,
                                             long defaultColorMillis,
                                             long lastSyncedMillisFromCache,
                                             long lastSyncedMillis) {

        // Passes all four timestamps through unchanged; how they limit the queries is decided in
        // FirebaseDataListeners.
        dataListeners.addBabyDataListeners(babyUid, occurredMillis, defaultColorMillis, lastSyncedMillisFromCache,
                lastSyncedMillis);
    }

    public void removeFirebaseDataListenersForAllBabies() {
        dataListeners.removeDataListenersForAllBabies();
    }

    public void removeFirebaseDataListenersForBaby(String babyUid) {
        dataListeners.removeDataListenersForBaby(babyUid);
    }

    private void removeSignedInUserListeners() {
        signedInUserListeners.removeListeners();
        signedInListenersAdded = false;
    }

    /**
     * Runs its teardown whether or not listeners were added, then resets both added flags, so a
     * following addFirebaseUiListeners attaches everything again.
     */
    public void removeFirebaseUiListeners() {

        AppLog.d("firebaseUiListenersAdded: " + uiListenersAdded);
        removeSignedInUserListeners();
        dataListeners.removeUiListeners();

        // remove from firebaseConnectionTagsMap
        FirebaseConnectionMgr.getInstance().removeFromMap("TAG_ACTIVE_UI_LISTENERS");
        uiListenersAdded = false;
    }

    /**
     * Takes the reference's full URL string and removes the root's URL, leaving a path usable as
     * an updateChildren key. For example, root "R" and reference "R/dailyActions/babyUid_b1/d7"
     * give "/dailyActions/babyUid_b1/d7".
     */
    private String toRelativePath(DatabaseReference ref) {
        return ref.toString().replace(rootRef.toString(), "");
    }


    /**
     * Every write path except updateChildrenSaveBaby checks this first. It is false when signed
     * out or when remote config requires an app update.
     */
    public boolean canSave() {
        return FirebaseAuthMgr.getInstance().isAuthenticated()
                && !RemoteConfigMgr.getInstance().isAppUpdateRequired();
    }

    /**
     * Is Firebase Connection Established
     */
    public boolean isConnectionEstablished() {
        return connectionEstablished;
    }

    public void setConnectionEstablished(boolean connectionEstablished) {
        this.connectionEstablished = connectionEstablished;
    }


    /**
     * daily actions update children
     */
    private ConcurrentHashMap<String, Object> daChildUpdatesMap = new ConcurrentHashMap<>();

    private Handler handler;
    /**
     * Posted with a delay after each queued action; when it fires it calls
     * addDaToChildUpdatesMap(null), which flushes the batch.
     */
    private Runnable delayedFlushTask = new Runnable() {
        @Override
        public void run() {
            addDaToChildUpdatesMap(null);
        }
    };

    /**
     * Queues one daily action for a batched write, or flushes the queue when da is null. Each
     * non-null call cancels the pending timer and starts a new one. A steady stream of actions
     * less than 150 ms apart keeps delaying the push until the map reaches
     * MAX_FIREBASE_DA_MAP_SIZE. Synchronized, so the timer thread and callers never change the map
     * at the same time.
     */
    public synchronized void addDaToChildUpdatesMap(DailyAction da) {

        if (da == null) {

            // A null argument is the flush signal used by delayedFlushTask.
            flushDaChildUpdates();
            return;
        }

        handler.removeCallbacks(delayedFlushTask);

        // An empty userUid means the action has no owner yet, so it is stamped with the signed-in
        // user.
        if (da.getUserUid().equals("")) {
            da.setUserUid(FirebaseAuthMgr.getInstance().getUserUid());
        }

        // svt is set to 1 on every queued action before it is stored.
        da.setSvt(1L);

        DatabaseReference daRef = getNodeRef(da.getBabyUid(), "daily_actions")
                .child(da.getUid());

        daChildUpdatesMap.put(
                toRelativePath(daRef),
                da);

        // A full batch is pushed at once instead of waiting for the timer.
        if (daChildUpdatesMap.size() >= Constants.MAX_FIREBASE_DA_MAP_SIZE) {

            flushDaChildUpdates();
        }

        else {
            // batch further daily actions for a short while before pushing
            handler.postDelayed(delayedFlushTask, 150L);
        }
    }

    /**
     * Sends the whole batch in one updateChildren call. Callers hold the lock through
     * addDaToChildUpdatesMap. If canSave is false or the map is empty it returns without clearing,
     * so queued entries stay for the next flush.
     */
    private void flushDaChildUpdates() {
        handler.removeCallbacks(delayedFlushTask);

        AppLog.d("daChildUpdatesMap.size(): " + daChildUpdatesMap.size());

        if (!canSave() || daChildUpdatesMap.size() == 0) {
            return;
        }

        // prepare sidList
        Set<String> sidList = new HashSet<>(daChildUpdatesMap.size());

        for (Map.Entry<String, Object> entry : daChildUpdatesMap.entrySet()) {

            // The cast holds because addDaToChildUpdatesMap only ever puts DailyAction values in
            // the map.
            DailyAction da = (DailyAction) entry.getValue();
            sidList.add("'" + da.getUid() + "'");
        }

        // Needs both device connectivity and the Firebase connection flag. If either is missing,
        // nothing is sent and nothing is logged about it.
        if (NetworkStateMgr.getInstance().isConnectedToInternet() && isConnectionEstablished()) {
            callbacks.onBeforeUpdateChildrenSaveMapToFirebase("daily_actions", sidList);

            // The listener only logs the outcome; a failed write is not retried or put back in the
            // queue.
            rootRef.updateChildren(daChildUpdatesMap,
                    new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError,
                                               DatabaseReference databaseReference) {

                            AppLog.d("onComplete."
                                    + " databaseError: " + databaseError
                                    + ", databaseReference: " + databaseReference);

                        }
                    });
        }

        // Reached whether or not the push was sent, so offline entries are dropped from the map at
        // this point.
        daChildUpdatesMap.clear();
    }


    /**
     * Deletes the whole daily-action and growth subtrees for the baby with two separate removals,
     * not one multi-path update.
     */
    public void truncateDailyActionsAndGrowthForBaby(String babyUid) {

        if (!canSave()) {
            return;
        }

        getNodeRef(babyUid, "daily_actions").removeValue();
        getNodeRef(babyUid, "growth").removeValue();

    }


    /**
     * Writes one daily action straight away, with no batching, and leaves svt as the caller set
     * it.
     */
    public void updateChildrenSaveDailyAction(DailyAction da) {

        if (!canSave()) {
            return;
        }

        Map<String, Object> childUpdates = new HashMap<>();

        if (da.getUserUid().equals("")) {
            da.setUserUid(FirebaseAuthMgr.getInstance().getUserUid());
        }

        DatabaseReference daRef =
                getNodeRef(da.getBabyUid(), "daily_actions").child(da.getUid());

        childUpdates.put(toRelativePath(daRef), da);
        rootRef.updateChildren(childUpdates);
    }

    public void updateChildrenMarkDailyActionAsRemoved(String daUid, String babyUid) {

        if (!canSave()) {
            return;
        }

        Map<String, Object> childUpdates = new HashMap<>();
        Map<String, Object> dailyActionMapUpdate = new HashMap<>();
        dailyActionMapUpdate.put("svt", 0L);
        // Built from the same "dailyActions/babyUid_" layout getNodeRef uses. The value is a map
        // holding only svt = 0, written at the action's path.
        childUpdates.put("/dailyActions/babyUid_" + babyUid + "/" + daUid,
                dailyActionMapUpdate);

        rootRef.updateChildren(childUpdates);

    }


    public void updateChildrenSaveGroup(Group group) {

        if (!canSave()) {
            return;
        }

        if (group.getUserUid().equals("")) {
            group.setUserUid(FirebaseAuthMgr.getInstance().getUserUid());
        }

        Map<String, Object> childUpdates = new HashMap<>();
        // Path layout is /groups/babyUid_<babyUid>/<groupUid>, the same as getNodeRef("groups").
        childUpdates.put("/groups/babyUid_" + group.getBabyUid()
                + "/" + group.getUid(), group);

        rootRef.updateChildren(childUpdates);

    }


    public void updateChildrenSaveGrowth(Growth growth) {

        if (!canSave()) {
            return;
        }

        if (growth.getUserUid().equals("")) {
            growth.setUserUid(FirebaseAuthMgr.getInstance().getUserUid());
        }

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/growth/babyUid_" + growth.getBabyUid()
                + "/" + growth.getUid(), growth);

        rootRef.updateChildren(childUpdates);

    }

    public void updateChildrenMarkGrowthAsRemoved(String growthUid, String babyUid) {

        if (!canSave()) {
            return;
        }

        Map<String, Object> childUpdates = new HashMap<>();

        Map<String, Object> growthMapUpdate = new HashMap<>();
        // TIMESTAMP is a placeholder that the server replaces with its own time when it applies
        // the write.
        growthMapUpdate.put("svt", ServerValue.TIMESTAMP);
        childUpdates.put("/growth/babyUid_" + babyUid + "/" + growthUid,
                growthMapUpdate);

        rootRef.updateChildren(childUpdates);

    }


    /**
     * Makes the signed-in user the owner, then writes the baby's info and its createdBabies entry
     * in one update. canSave is not checked here.
     */
    public void updateChildrenSaveBaby(Baby baby) {

        String signedInUserUid = FirebaseAuthMgr.getInstance().getUserUid();

        if (!baby.getUserUid().equals(signedInUserUid)) {
            baby.setUserUid(signedInUserUid);
        }

        AppLog.d("baby: " + baby.toString());

        Map<String, Object> babyForUpdate = new HashMap<>();

        // new baby and baby info
        String babyRelativePath = "/babies/" + baby.getUid() + "/info";
        babyForUpdate.put(babyRelativePath, baby);


        // created babies
        String createdBabyRelativePath = "/createdBabies/"
                + baby.getUserUid() + "/"
                + "babyUid_" + baby.getUid() + "/"
                + "createdMillis";

        // Stores the server time under createdMillis, which records the baby in the creator's
        // createdBabies list.
        babyForUpdate.put(createdBabyRelativePath, ServerValue.TIMESTAMP);


        // push childUpdates
        rootRef.updateChildren(babyForUpdate);

    }

    public void updateChildrenRemoveBaby(String babyUid) {

        if (!canSave()) {
            return;
        }

        Map<String, Object> childUpdates = new HashMap<>();

        String babyRelativePath = "/babies/" + babyUid;
        // A null value in updateChildren deletes that path, so the baby node and everything under
        // it are removed.
        childUpdates.put(babyRelativePath, null);

        rootRef.updateChildren(childUpdates);
        // Called straight after the write request and does not wait for the write to complete.
        FCM.unsubscribeFromBabyTopic(babyUid);
    }


    public String getDaTypesConfigForBaby(String babyUid) {

        return signedInUserCache.getDaTypesConfigForBaby(babyUid);
    }

    public User getUserFromCache(String userUid) {

        return usersCache.getUserFromCache(userUid);
    }

    public Baby getBabyFromCache(String babyUid) {

        return babiesCache.getBabyFromCache(babyUid);
    }


    /**
     * Hands back the cache's own map, not a copy, so changes made by the caller show up in the
     * cache.
     */
    public ConcurrentHashMap<String, Long> getUserPendingInvitesCacheMap() {

        return signedInUserCache.getUserPendingInvitesCacheMap();

    }

    public void saveToSignedInUserInfo() {

        // update signedInUserInfo data on Firebase
        if (!canSave()) {
            return;
        }

        signedInUserListeners.saveSignedInUserInfo();

    }


    /**
     * Both invite getters read from dataListeners, so they reflect whatever the baby listeners
     * have loaded so far.
     */
    public Set<String> getBabyAcceptedInvitesSet(@NonNull String babyUid) {

        return dataListeners.getAcceptedInvitesSet(babyUid);
    }

    public Set<String> getBabyPendingInvitesSet(@NonNull String babyUid) {

        return dataListeners.getPendingInvitesSet(babyUid);

    }

    /**
     * Does nothing when the new primary caregiver is already the signed-in user;
     * StringUtils.equals also treats two nulls as equal.
     */
    public void setUserAsPrimaryCaregiver(String babyUid, String newPrimaryCaregiverUid) {

        String userUid = FirebaseAuthMgr.getInstance().getUserUid();
        if (!StringUtils.equals(userUid, newPrimaryCaregiverUid)) {
            transferBabyOwnership(userUid, newPrimaryCaregiverUid, babyUid);
        }
    }

    /**
     * Makes newUserUid the creator of the baby in one multi-path update. The new owner's
     * accepted-invite entries in both indexes are deleted, the baby moves from the old user's
     * createdBabies to the new user's with the server time, and the baby info gets the new userUid
     * with svt 0.
     */
    private void transferBabyOwnership(String oldUserUid, String newUserUid, String babyUid) {

        if (!canSave()) {
            return;
        }

        AppLog.d("oldUserUid: " + oldUserUid + ", newUserUid: " + newUserUid + ", babyUid: " + babyUid);

        String newCaregiverAsBabyRelativePath = "/acceptedInvites/byBaby/babyUid_" + babyUid +
                "/" + newUserUid;

        String newCaregiverAsCaregiverRelativePath = "/acceptedInvites/byUser/" + newUserUid +
                "/" + "babyUid_" + babyUid;


        // childUpdates
        Map<String, Object> childUpdates = new HashMap<>();

        // acceptedInvites
        childUpdates.put(newCaregiverAsBabyRelativePath, null);
        childUpdates.put(newCaregiverAsCaregiverRelativePath, null);

        // createdBabies
        String oldUserBabiesRelativePath = "/createdBabies/"
                + oldUserUid + "/" + "babyUid_" + babyUid;

        String newUserBabiesRelativePath = "/createdBabies/"
                + newUserUid + "/" + "babyUid_" + babyUid
                + "/" + "createdMillis";

        // The old owner's whole createdBabies entry is deleted, while only createdMillis is
        // written for the new owner.
        childUpdates.put(oldUserBabiesRelativePath, null);
        childUpdates.put(newUserBabiesRelativePath, ServerValue.TIMESTAMP);

        // update babyInfo userUid
        String babyInfoRelativePath = "/babies/" + babyUid + "/info";

        childUpdates.put(babyInfoRelativePath + "/" + "userUid", newUserUid);
        childUpdates.put(babyInfoRelativePath + "/" + "svt", 0L); // svt


        // push
        rootRef.updateChildren(childUpdates);

    }


    /**
     * Updates the local accepted-invites cache before the server write, so the UI drops the baby
     * even before the write completes.
     */
    public void removeSelfFromCaregiversOfBaby(String babyUid) {

        if (!canSave()) {
            return;
        }

        signedInUserCache.removeFromSignedInUserAcceptedInvitesCacheMap(babyUid);
        removeCaregiverFromBaby(babyUid, FirebaseAuthMgr.getInstance().getUserUid());
    }

    /**
     * Same removal as for the signed-in user, but the local change goes to the baby's
     * accepted-invites set in dataListeners instead.
     */
    public void removeUserFromCaregiversList(String babyUid, String userUid) {

        if (!canSave()) {
            return;
        }

        dataListeners.removeFromAcceptedInvites(babyUid, userUid);

        removeCaregiverFromBaby(babyUid, userUid);
    }

    /**
     * Deletes the caregiver link from both accepted-invite indexes in one update, so the byBaby
     * and byUser views stay in step.
     */
    private void removeCaregiverFromBaby(String babyUid, String userUid) {

        AppLog.d("babyUid: " + babyUid + ", userUid: " + userUid);

        String userCaregiverAsBabyRelativePath =
                "/acceptedInvites/byBaby/babyUid_" + babyUid + "/" + userUid;
        String babyCaregiverAsUserRelativePath =
                "/acceptedInvites/byUser/" + userUid + "/babyUid_" + babyUid;

        // childUpdates
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(userCaregiverAsBabyRelativePath, null);
        childUpdates.put(babyCaregiverAsUserRelativePath, null);
        rootRef.updateChildren(childUpdates, ChildUpdateCallbacks.caregiverRemovedListener());
    }

    /**
     * Looks up each accepted caregiver in the users cache and compares emails exactly, case
     * included. Caregivers not yet in the cache are skipped, so the result can be false while the
     * cache is still loading.
     */
    public boolean isUserAlreadyCaregiver(String babyUid, String email) {

        Set<String> caregiverUids = dataListeners.getAcceptedInvitesSet(babyUid);

        for (String uid : caregiverUids) {

            User user = usersCache.getUserFromCache(uid);

            if (user != null && user.getEmail().equals(email)) {
                return true;
            }
        }

        return false;
    }

    public boolean userAlreadyHasPendingInvite(String babyUid, String email) {

        Set<String> invitedEmails = dataListeners.getPendingInvitesSet(babyUid);

        // The pending set holds plain email addresses, so this is an exact string match.
        return invitedEmails.contains(email);
    }


    public void setSignedInUserRef(String userUid) {

        AppLog.d(rootRef.child("users").child(userUid).toString());
        // The user node is /users/<userUid>; this sets where SignedInUserListeners reads and
        // writes the signed-in user's data.
        signedInUserListeners.setSignedInUserRef(rootRef.child("users").child(userUid));
    }

    /**
     * Maps a logical node name to its reference. "babies" uses the raw uid, while the other nodes
     * use a "babyUid_" prefix. Any other name returns null, and callers that chain .child on it
     * will throw.
     */
    public DatabaseReference getNodeRef(String babyUid, String nodeName) {

        switch (nodeName) {

            case "babies":
                return rootRef.child("babies").child(babyUid);

            case "groups":
                return rootRef.child("groups").child("babyUid_" + babyUid);

            case "daily_actions":
                return rootRef.child("dailyActions").child("babyUid_" + babyUid);

            case "growth":
                return rootRef.child("growth").child("babyUid_" + babyUid);
        }

        return null;
    }

    /**
     * Settings are stored per user and then per baby, so each caregiver has their own copy for the
     * same baby.
     */
    public DatabaseReference getBabySettingsNodeRef(String signedInUserUid, String babyUid) {

        return rootRef.child("babiesSettings")
                .child(signedInUserUid)
                .child("babyUid_" + babyUid);
    }

    /**
     * Creator status comes only from the local createdBabies cache, so it reads false until that
     * cache has loaded.
     */
    public boolean isSignedInUserBabyCreator(String babyUid) {

        return signedInUserCache.getUserCreatedBabiesCacheMap().containsKey(babyUid);
    }


    public ConcurrentHashMap<String, Long> getSignedInUserCreatedBabiesCacheMap() {

        return signedInUserCache.getUserCreatedBabiesCacheMap();
    }

    public boolean isSignedInUserBabyCaregiver(String babyUid) {

        return signedInUserCache.getUserAcceptedInvitesCacheMap()
                .containsKey(babyUid);
    }

    public ConcurrentHashMap<String, Long> getSignedInUserAcceptedInvitesCacheMap() {

        return signedInUserCache.getUserAcceptedInvitesCacheMap();
    }

    public boolean isNotificationsEnabled(String babyUid) {

        return signedInUserCache.isNotificationsEnabled(babyUid);
    }

    public boolean isStickyNotificationEnabledForDaType(String babyUid, String daType) {

        return signedInUserCache.isStickyNotificationEnabledForDaType(babyUid, daType);
    }

    public boolean isQuickAddNotificationEnabled(String babyUid) {

        return signedInUserCache.isQuickAddNotificationEnabled(babyUid);
    }

    /**
     * Single-value listener: it fires once with the current createdBabies of the signed-in user
     * and then detaches.
     */
    public void setListenerForCreatedBabiesRef(ValueEventListener valueEventListener) {

        rootRef.child("createdBabies")
                .child(FirebaseAuthMgr.getInstance().getUserUid())
                .addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Also a single read, of the byUser index of accepted invites for the signed-in user.
     */
    public void setListenerForAcceptedInvitesRef(ValueEventListener valueEventListener) {

        rootRef.child("acceptedInvites")
                .child("byUser")
                .child(FirebaseAuthMgr.getInstance().getUserUid())
                .addListenerForSingleValueEvent(valueEventListener);
    }


    /**
     * Builds the path through a reference and toRelativePath, giving
     * /groups/babyUid_<babyUid>/<groupUid>. It writes a map holding only svt = 0 there.
     */
    public void updateChildrenMarkGroupAsRemoved(String babyUid, String groupUid) {

        if (!canSave()) {
            return;
        }

        Map<String, Object> childUpdates = new HashMap<>();

        Map<String, Object> groupMapUpdate = new HashMap<>();
        groupMapUpdate.put("svt", 0L);

        DatabaseReference groupRef = rootRef.child("groups")
                .child("babyUid_" + babyUid)
                .child(groupUid);

        childUpdates.put(toRelativePath(groupRef), groupMapUpdate);
        rootRef.updateChildren(childUpdates);

    }


    /**
     * Moves the invite from pending to accepted in one update. Both accepted indexes get
     * acceptedMillis as server time, and both pending entries are deleted. The pending entry is
     * removed from the local cache before the write is sent.
     */
    public void updateChildrenAcceptInvite(String babyUid, String signedInUserUid) {

        if (!canSave()) {
            return;
        }

        AppLog.d("babyUid: " + babyUid + ", signedInUserUid: " + signedInUserUid);

        signedInUserCache.removeFromSignedInUserPendingInvitesCacheMap(babyUid);

        // required childUpdates details
        String acceptedInviteByBabyRelativePath =
                "/acceptedInvites/byBaby/babyUid_" + babyUid + "/" + signedInUserUid + "/"
                        + "acceptedMillis";

        String acceptedInviteByUserRelativePath =
                "/acceptedInvites/byUser/" + signedInUserUid + "/"
                        + "babyUid_" + babyUid + "/" + "acceptedMillis";

        // Pending invites are keyed by the MD5 of the invitee's email, so accepting needs the
        // signed-in user's own email hash.
        String userEmailMD5 = FirebaseAuthMgr.getInstance().getUserEmailMD5();

        String pendingInviteByBabyRelativePath =
                "/pendingInvites/byBaby/babyUid_" + babyUid + "/" + "userEmailMD5_" + userEmailMD5;
        String pendingInviteByUserRelativePath =
                "/pendingInvites/byUser/userEmailMD5_" + userEmailMD5 + "/" + "babyUid_" + babyUid;


        // childUpdates
        Map<String, Object> childUpdates = new HashMap<>();

        childUpdates.put(acceptedInviteByBabyRelativePath, ServerValue.TIMESTAMP);
        childUpdates.put(acceptedInviteByUserRelativePath, ServerValue.TIMESTAMP);

        childUpdates.put(pendingInviteByBabyRelativePath, null);
        childUpdates.put(pendingInviteByUserRelativePath, null);

        rootRef.updateChildren(childUpdates, ChildUpdateCallbacks.inviteAcceptedListener(babyUid));
    }

    /**
     * Removes only the two pending entries and writes nothing to accepted invites; the local
     * pending cache is updated first.
     */
    public void updateChildrenDeclineInvite(String babyUid) {

        if (!canSave()) {
            return;
        }

        signedInUserCache.removeFromSignedInUserPendingInvitesCacheMap(babyUid);

        // required childUpdates details
        String userEmailMD5 = FirebaseAuthMgr.getInstance().getUserEmailMD5();

        String pendingInviteByBabyRelativePath =
                "/pendingInvites/byBaby/babyUid_" + babyUid + "/" + "userEmailMD5_" + userEmailMD5;
        String pendingInviteByUserRelativePath =
                "/pendingInvites/byUser/userEmailMD5_" + FirebaseAuthMgr.getInstance().getUserEmailMD5()
                        + "/" + "babyUid_" + babyUid;


        // childUpdates
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(pendingInviteByBabyRelativePath, null);
        childUpdates.put(pendingInviteByUserRelativePath, null);

        rootRef.updateChildren(childUpdates, ChildUpdateCallbacks.inviteDeclinedListener(babyUid));

    }

    /**
     * Called by the inviter. The plain email updates the local pending set, and its MD5 builds
     * both server keys, so the same email string must be passed as when the invite was created.
     */
    public void updateChildrenRemoveSentInvite(String babyUid, String email) {

        if (!canSave()) {
            return;
        }

        dataListeners.removeFromPendingInvites(babyUid, email);

        String userEmailMD5 = Static.md5(email);

        // required childUpdates details
        String pendingInviteByBabyRelativePath =
                "/pendingInvites/byBaby/babyUid_" + babyUid + "/" + "userEmailMD5_" + userEmailMD5;

        String pendingInviteByUserRelativePath =
                "/pendingInvites/byUser/userEmailMD5_" + Static.md5(email) + "/" + "babyUid_" + babyUid;

        // childUpdates
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(pendingInviteByBabyRelativePath, null);
        childUpdates.put(pendingInviteByUserRelativePath, null);

        rootRef.updateChildren(childUpdates);

    }

    /**
     * Records a new invite in the local pending set and on the server. byBaby stores the plain
     * email under the hashed key so the inviter can show it, and byUser stores the invite time,
     * which the invitee can find through their own email hash.
     */
    public void updateChildrenAddNewPendingInvite(String babyUid,
                                                  String newEmailToInvite) {

        if (!canSave()) {
            return;
        }

        dataListeners.addToPendingInvites(babyUid, newEmailToInvite);

        String userEmailMD5 = Static.md5(newEmailToInvite);
        String userEmailMD5WithPrefix = "userEmailMD5_" + userEmailMD5;


        // childUpdates

        // relative paths
        String pendingInviteByBabyRelativePath =
                "/pendingInvites/byBaby/babyUid_" + babyUid + "/" + userEmailMD5WithPrefix + "/"
                        + "userEmail";

        String pendingInviteByUserRelativePath =
                "/pendingInvites/byUser/userEmailMD5_" + userEmailMD5 + "/" + "babyUid_" + babyUid + "/"
                        + "invitedMillis";


        Map<String, Object> childUpdates = new HashMap<>();

        childUpdates.put(pendingInviteByBabyRelativePath, newEmailToInvite);
        childUpdates.put(pendingInviteByUserRelativePath, ServerValue.TIMESTAMP);

        rootRef.updateChildren(childUpdates, ChildUpdateCallbacks.inviteSentListener());

    }

    public String updateNotificationsEnabled(String babyUid, boolean yesNo) {

        return signedInUserCache.updateNotificationsEnabled(babyUid, yesNo);
    }

    public String updateSingleActionNotificationEnabled(String babyUid, boolean yesNo) {

        return signedInUserCache.updateSingleActionNotificationEnabled(babyUid, yesNo);
    }

    public String updateDaTypesConfig(String babyUid,
                                      String daTypesConfig) {

        return signedInUserCache.updateDaTypesConfigForBaby(babyUid, daTypesConfig);
    }

    public String updateOrCreateReminder(@NonNull String babyUid,
                                         String daType,
                                         Reminder reminder) {

        return signedInUserCache.updateOrCreateReminder(babyUid, daType, reminder);
    }

    public String updateOrCreateStickyNotification(String babyUid,
                                                   String daType,
                                                   StickyNotification stickyNotification) {

        return signedInUserCache.updateOrCreateStickyNotification(babyUid, daType, stickyNotification);
    }

    /**
     * Sets svt to 0, updates the local cache and then writes to the server, so both hold the same
     * object. setValue replaces the whole setting node rather than merging fields.
     */
    public void saveBabySetting(String signedInUserUid, String babyUid, String settingUid, BabySetting babySetting) {

        if (!canSave()) {
            return;
        }

        AppLog.d("settingUid: " + settingUid + ", babySetting: " + babySetting.toString());

        // set svt flag to 0
        babySetting.setSvt(0L);

        // update cache map
        signedInUserCache.updateOrCreateBabySetting(babyUid, settingUid, babySetting);

        // push to firebase

        rootRef.child("babiesSettings")
                .child(signedInUserUid)
                .child("babyUid_" + babyUid)
                .child(settingUid)
                .setValue(babySetting);

    }

    public BabySetting getBabySettingFromMap(String babyUid, String settingUid) {

        return signedInUserCache.getBabySettingFromMap(babyUid, settingUid);
    }


    @Override
    public void onSignedInUserCacheInterfaceCreated(SignedInUserCacheInterface cacheInterface) {
        signedInUserCache = cacheInterface;
    }

    @Override
    public void onUsersCacheInterfaceCreated(UsersCacheInterface usersCacheInterface) {
        this.usersCache = usersCacheInterface;
    }

    @Override
    public void onBabiesCacheInterfaceCreated(BabiesCacheInterface babiesCacheInterface) {
        this.babiesCache = babiesCacheInterface;
    }


    /**
     * Posted as a sticky event, so subscribers that register later still get the last known state.
     */
    @Override
    public void onSignedInUserConnectionStatusChanged(boolean connected) {

        connectionEstablished = connected;
        EventBus.getDefault().postSticky(new FirebaseConnectionChangedStickyEvent(connected));

        // On reconnect, the session is registered first. Any scheduled reset-svt sync job is
        // cancelled before a new sync is scheduled, so only one remains, and queued removal jobs
        // are then run.
        if (connected) {

            addSignedInUserSessionToConnections();
            SyncWithResetSvtJobService.cancelJob();
            MyApp.getInstance().uiDataCtrl.scheduleSyncDataWithResetSvtToFirebase();
            RetryRemoveFromFirebaseJobService.runPendingJobsInBackground();
        }
    }


    /**
     * Only registers the session when a write is allowed; signedInUserListeners does the actual
     * write.
     */
    public void addSignedInUserSessionToConnections() {

        if (!canSave()) {
            return;
        }

        signedInUserListeners.addSessionToConnections();
    }


    /**
     * Detaches every listener of the current instance before replacing it; without this, the old
     * instance's listeners would stay attached with nothing holding them.
     */
    public void recreateFirebaseDataInstance() {

        dataListeners.removeDataListenersForAllBabies();
        dataListeners.removeUiListeners();
        dataListeners = new FirebaseDataListeners(rootRef, this, callbacks);
    }

    public void updateBabiesInvitesMaps(Set<String> babies) {

        dataListeners.updateBabiesInvitesMaps(babies);
    }

    /**
     * Returns whatever SignedInUserListeners returns; callers keep it so they can pass the same
     * listener to stopListeningForFirebaseConnection.
     */
    public ValueEventListener listenForFirebaseConnection(ValueEventListener listener) {

        return signedInUserListeners.listenForConnection(listener);
    }

    public void stopListeningForFirebaseConnection(ValueEventListener listener) {

        signedInUserListeners.stopListeningForConnection(listener);
    }

    public FirebaseDatabase getFirebaseDatabase() {

        return firebaseDatabase;
    }

    public Reminder getReminderForDaType(String babyUid, String daType) {

        return signedInUserCache.getReminderForDaType(babyUid, daType);
    }

    public StickyNotification getStickyNotificationForDaType(String babyUid, String daType) {

        return signedInUserCache.getStickyNotificationForDaType(babyUid, daType);
    }

    public long getBabySettingSvtFromPref(String babyUid, String settingUid) {

        return signedInUserCache.getBabySettingSvtFromPref(babyUid, settingUid);
    }

    public void updateOrCreateBabySetting(String babyUid, String settingUid, BabySetting babySetting) {

        signedInUserCache.updateOrCreateBabySetting(babyUid, settingUid, babySetting);
    }

    public ConcurrentHashMap<String, BabySetting> getBabySettingsForBaby(String babyUid) {

        return signedInUserCache.getBabySettingsForBaby(babyUid);
    }

    public Map.Entry<String, BabySetting> getBabyNotificationsSetting(String babyUid) {

        // Looks up the setting stored under "NOTIFICATIONS" for the baby, passing null as the
        // third argument.
        return signedInUserCache.getBabySettingEntryFromMap(babyUid, "NOTIFICATIONS", null);
    }

    public void addToSignedInUserCreatedBabiesCacheMap(String babyUid, long svt) {

        signedInUserCache.addToSignedInUserCreatedBabiesCacheMap(babyUid, svt);
    }

    public void addToSignedInUserAcceptedInvitesCacheMap(String babyUid, long svt) {

        signedInUserCache.addToSignedInUserAcceptedInvitesCacheMap(babyUid, svt);
    }
}
