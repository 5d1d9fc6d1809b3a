/*
 * Holds, per baby uid, one set of data listeners and one set of invites listeners in concurrent
 * maps, along with each baby's accepted and pending invite sets. The invite sets are loaded from
 * cached prefs at construction. On every change they are rewritten there as JSON, together with a
 * per-baby svt, and an EventBus event is posted. The class also builds the users and babies
 * caches, passing itself as their callback, and hands them to FirebaseInterfaces. Adding listeners
 * for a baby that already has them keeps the existing ones, and removing a baby without listeners
 * does nothing.
 */
package com.ralrizo.babydaybook.data.firebase;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.firebase.cache.BabiesCache;
import com.ralrizo.babydaybook.data.firebase.cache.UsersCache;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.interfaces.FirebaseInterfaces;
import com.ralrizo.babydaybook.data.firebase.listeners.FirebaseBabyDataListeners;
import com.ralrizo.babydaybook.data.firebase.listeners.FirebaseBabyInvitesListeners;
import com.ralrizo.babydaybook.data.firebase.models.BabyInvites;
import com.ralrizo.babydaybook.data.firebase.models.BabyLastUpdatedInvites;
import com.ralrizo.babydaybook.events.BabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.BabyPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UsersCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.DatabaseReference;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Per-baby registry of the Firebase listeners: the data listeners of each baby, the invites
 * listeners of each baby, the invites they found (kept in the cached prefs), and the users and
 * babies caches, which it creates and hands to the adapter.
 */
class FirebaseDataListeners implements FirebaseCacheCallbacks.BabiesCallback,
        FirebaseCacheCallbacks.UsersCallback,
        FirebaseCacheCallbacks.BabyInvitesCallback {

    private final DatabaseReference rootRef;
    private final FirebaseCallbacks callbacks;
    private final UsersCache usersCache;
    private final BabiesCache babiesCache;
    /**
     * Maps a baby uid to its data listeners. Entries are added only together with newly built
     * listeners and removed just before those listeners are detached.
     */
    private final ConcurrentHashMap<String, FirebaseBabyDataListeners> babyListenersMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, FirebaseBabyInvitesListeners> invitesListenersMap = new ConcurrentHashMap<>();
    /**
     * Maps a baby uid to the uids of its caregivers, restored from cached prefs. On each change
     * this class replaces a baby's set with a fresh copy rather than editing the stored one.
     */
    private final ConcurrentHashMap<String, Set<String>> acceptedInvitesMap;
    /**
     * Maps a baby uid to the emails invited for it, kept the same way as the accepted sets.
     */
    private final ConcurrentHashMap<String, Set<String>> pendingInvitesMap;

    FirebaseDataListeners(DatabaseReference rootRef, FirebaseInterfaces firebaseInterfaces, FirebaseCallbacks callbacks) {
        this.rootRef = rootRef;
        this.callbacks = callbacks;
        // Each cache gets this object as its callback, so its changes come back through
        // onUsersCacheChanged or onBabiesCacheChanged and are posted as events.
        usersCache = new UsersCache(rootRef, this);
        babiesCache = new BabiesCache(rootRef, this);
        firebaseInterfaces.onUsersCacheInterfaceCreated(usersCache);
        firebaseInterfaces.onBabiesCacheInterfaceCreated(babiesCache);
        acceptedInvitesMap = loadInvites(CachedPrefsMgr.PREF_BABIES_ACCEPTED_INVITES_CACHE);
        pendingInvitesMap = loadInvites(CachedPrefsMgr.PREF_BABIES_PENDING_INVITES_CACHE);
    }

    /**
     * Does nothing when the baby already has listeners.
     */
    void addBabyDataListeners(String babyUid, long babySvt, long dailyActionsSvt, long groupsSvt, long growthSvt) {
        // The svt values are only read when the listeners are first built. A second call for the
        // same baby keeps the old listeners and ignores the new svts.
        if (!babyListenersMap.containsKey(babyUid)) {
            AppLog.d("babyUid: " + babyUid);
            babyListenersMap.put(babyUid, new FirebaseBabyDataListeners(babyUid, rootRef, callbacks,
                    dailyActionsSvt, groupsSvt, growthSvt, babySvt));
        }
    }

    void removeDataListenersForBaby(String babyUid) {
        // Removing the entry before detaching lets a later addBabyDataListeners build fresh
        // listeners for this baby. A null result means the baby had none, so nothing is detached.
        FirebaseBabyDataListeners listeners = babyListenersMap.remove(babyUid);
        if (listeners != null) {
            listeners.removeFirebaseListeners();
        }
    }

    void removeDataListenersForAllBabies() {
        // Removing while iterating the ConcurrentHashMap key set does not throw, because its
        // iterators are weakly consistent.
        for (String babyUid : babyListenersMap.keySet()) {
            removeDataListenersForBaby(babyUid);
        }
    }

    /**
     * Removes what only the visible app needs: the invites, users and babies listeners.
     */
    void removeUiListeners() {
        // An empty set makes updateBabiesInvitesMaps detach every invites listener. The stored
        // invite sets stay in memory and in prefs.
        updateBabiesInvitesMaps(new HashSet<String>());
        usersCache.removeAllFromUsersListenersMap();
        babiesCache.removeAllFromBabiesListenersMap();
    }

    boolean isBabyListenersMapEmpty() {
        return babyListenersMap.isEmpty();
    }

    /**
     * Keeps invites listeners for exactly the given babies.
     */
    void updateBabiesInvitesMaps(Set<String> babyUids) {
        // Unwanted babies are dropped first, then missing ones are added. For example, with
        // listeners for {A, B} and babyUids {B, C}: A is removed and detached, B is kept, and C
        // gets new listeners.
        for (Map.Entry<String, FirebaseBabyInvitesListeners> entry : invitesListenersMap.entrySet()) {
            if (!babyUids.contains(entry.getKey())) {
                invitesListenersMap.remove(entry.getKey());
                entry.getValue().removeFirebaseListeners();
            }
        }
        for (String babyUid : babyUids) {
            if (!invitesListenersMap.containsKey(babyUid)) {
                // This object is the callback, so the listeners' reads come back through
                // onBabyPendingInvitesCacheChanged and onBabyAcceptedInvitesCacheChanged together
                // with their svt.
                invitesListenersMap.put(babyUid, new FirebaseBabyInvitesListeners(babyUid, rootRef, this));
            }
        }
    }

    /**
     * Uids of the users caregiving for the baby.
     */
    Set<String> getAcceptedInvitesSet(String babyUid) {
        // Returns the stored set itself, or a new empty set for an unknown baby. Callers that edit
        // it must copy it first, as the remove and add methods below do.
        return getSet(acceptedInvitesMap, babyUid);
    }

    /**
     * Emails invited to caregive for the baby.
     */
    Set<String> getPendingInvitesSet(String babyUid) {
        return getSet(pendingInvitesMap, babyUid);
    }

    void removeFromAcceptedInvites(String babyUid, String userUid) {
        // Copying leaves the stored set untouched until the change callback stores the new one.
        // The null svt keeps the baby's saved svt, or saves 0 when there is none.
        Set<String> set = new HashSet<>(getAcceptedInvitesSet(babyUid));
        set.remove(userUid);
        onBabyAcceptedInvitesCacheChanged(babyUid, set, null);
    }

    void removeFromPendingInvites(String babyUid, String email) {
        Set<String> set = new HashSet<>(getPendingInvitesSet(babyUid));
        set.remove(email);
        onBabyPendingInvitesCacheChanged(babyUid, set, null);
    }

    void addToPendingInvites(String babyUid, String email) {
        // Adding an email that is already present leaves the set unchanged, but prefs are still
        // rewritten and the event is still posted.
        Set<String> set = new HashSet<>(getPendingInvitesSet(babyUid));
        set.add(email);
        onBabyPendingInvitesCacheChanged(babyUid, set, null);
    }

    @Override
    public void onBabiesCacheChanged() {
        EventBus.getDefault().post(new BabiesCacheChangedEvent());
    }

    @Override
    public void onUsersCacheChanged() {
        EventBus.getDefault().post(new UsersCacheChangedEvent());
    }

    @Override
    public void onBabyPendingInvitesCacheChanged(String babyUid, Set<String> emailSet, Long invitesSvt) {
        // The event is posted only after storing, so subscribers read the updated set.
        storeInvites(pendingInvitesMap, babyUid, emailSet, invitesSvt,
                CachedPrefsMgr.PREF_BABIES_PENDING_INVITES_CACHE, CachedPrefsMgr.PREF_BABIES_PENDING_INVITES_SVT_CACHE);
        EventBus.getDefault().post(new BabyPendingInvitesCacheChangedEvent());
    }

    @Override
    public void onBabyAcceptedInvitesCacheChanged(String babyUid, Set<String> userUidSet, Long invitesSvt) {
        storeInvites(acceptedInvitesMap, babyUid, userUidSet, invitesSvt,
                CachedPrefsMgr.PREF_BABIES_ACCEPTED_INVITES_CACHE, CachedPrefsMgr.PREF_BABIES_ACCEPTED_INVITES_SVT_CACHE);
        EventBus.getDefault().post(new BabyAcceptedInvitesCacheChangedEvent());
    }

    private static Set<String> getSet(ConcurrentHashMap<String, Set<String>> map, String babyUid) {
        Set<String> set = map.get(babyUid);
        return set != null ? set : new HashSet<String>();
    }

    private static ConcurrentHashMap<String, Set<String>> loadInvites(String prefName) {
        ConcurrentHashMap<String, Set<String>> map = new ConcurrentHashMap<>();
        for (String json : CachedPrefsMgr.getInstance().getCachedPrefStringSet(prefName)) {
            BabyInvites invites = BabyInvites.fromJsonString(json);
            // Entries without a baby uid or a set are skipped. If two entries name the same baby,
            // the one read later replaces the earlier one.
            if (invites != null && invites.getBabyUid() != null && invites.getInvitesSet() != null) {
                map.put(invites.getBabyUid(), invites.getInvitesSet());
            }
        }
        return map;
    }

    /**
     * Stores a copy of the set, saves all sets of the kind and, when an svt came, the baby's svt,
     * which the invites cache reads to listen only for newer changes. A failed read (null svt)
     * stores svt 0, so the cache does not read the same node again and again.
     */
    private void storeInvites(ConcurrentHashMap<String, Set<String>> map, String babyUid, Set<String> set,
                              Long svt, String prefName, String svtPrefName) {
        // Storing a copy means later edits to the caller's set do not change the cached one.
        map.put(babyUid, new HashSet<>(set));
        Set<String> jsonSet = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
            // The whole pref is rebuilt from every baby, not only this one, because it holds one
            // JSON string per baby in a single string set.
            jsonSet.add(new BabyInvites(entry.getKey(), entry.getValue()).toJsonString());
        }
        CachedPrefsMgr.getInstance().setCachedPrefStringSet(prefName, jsonSet);

        Set<String> svtSet = new HashSet<>();
        boolean found = false;
        // Example: saved svts are A=100 and B=200. Storing B with svt 300 gives A=100 and B=300;
        // storing B with a null svt keeps B=200; storing new baby C with a null svt adds C=0.
        for (String json : CachedPrefsMgr.getInstance().getCachedPrefStringSet(svtPrefName)) {
            BabyLastUpdatedInvites lastUpdated = BabyLastUpdatedInvites.fromJsonString(json);
            if (babyUid.equals(lastUpdated.getBabyUid())) {
                found = true;
                if (svt != null) {
                    lastUpdated.setSvt(svt);
                }
            }
            svtSet.add(lastUpdated.toJsonString());
        }
        if (!found) {
            svtSet.add(new BabyLastUpdatedInvites(babyUid, svt == null ? 0 : svt).toJsonString());
        }
        CachedPrefsMgr.getInstance().setCachedPrefStringSet(svtPrefName, svtSet);
    }
}
