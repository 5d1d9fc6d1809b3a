/*
 * Keeps an in-memory map of Baby records keyed by uid, seeded at construction from a JSON string
 * set in cached prefs and kept current by Firebase child listeners attached per baby on first
 * lookup. getBabyFromCache starts listening and then returns whatever the map holds at that
 * moment. Each added or changed snapshot updates or removes the map entry, notifies the callback,
 * and rewrites the whole prefs set. One instance serves as the listener for every baby, so the
 * listener map only records which uids already have a query attached.
 */
package com.ralrizo.babydaybook.data.firebase.cache;

import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.interfaces.FirebaseInterfaces;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class BabiesCache implements FirebaseInterfaces.BabiesCacheInterface, ChildEventListener {

    private DatabaseReference babiesRef;
    private FirebaseCacheCallbacks.BabiesCallback callback;
    /**
     * Uid to attached listener; every value is this instance, and a key's presence is what stops a
     * second query being attached for that uid.
     */
    private ConcurrentHashMap<String, ChildEventListener> babyListeners = new ConcurrentHashMap<>();
    /**
     * Concurrent map because it is filled from prefs at construction, updated from listener
     * callbacks, and read by getBabyFromCache.
     */
    private ConcurrentHashMap<String, Baby> babiesByUid = new ConcurrentHashMap<>();

    public BabiesCache(DatabaseReference dbReference,
                       FirebaseCacheCallbacks.BabiesCallback callback) {
        this.babiesRef = dbReference.child("babies");
        this.callback = callback;
        Set<String> babiesCacheSet = CachedPrefsMgr.getInstance()
                .getCachedPrefStringSet("babies_cache");
        loadBabiesFromCache(babiesCacheSet);
    }

    /**
     * Parses each stored JSON string; records without a uid are skipped, and when two strings
     * share a uid the one read later replaces the earlier.
     */
    private void loadBabiesFromCache(Set<String> babiesCacheSet) {
        for (String babyStr : babiesCacheSet) {
            AppLog.d("babyJsonString: " + babyStr);
            Baby baby = Baby.fromJsonString(babyStr);
            String babyUid = baby.getUid();
            if (babyUid != null) {
                babiesByUid.put(babyUid, baby);
            }
        }
    }

    /**
     * Rebuilds the full set from the map on every call and replaces the stored set, so babies
     * removed from the map also leave prefs; entries with an empty uid are not written.
     */
    private void saveBabiesToCache() {
        Iterator<Map.Entry<String, Baby>> it = babiesByUid.entrySet().iterator();
        Set<String> babiesCacheSet = new HashSet<>();
        while (it.hasNext()) {
            Baby baby = it.next().getValue();
            if (StringUtils.isNotEmpty(baby.getUid())) {
                babiesCacheSet.add(baby.toJsonString());
                AppLog.d("baby.getSvt(): " + baby.getSvt());
            }
        }
        CachedPrefsMgr.getInstance().setCachedPrefStringSet(
                "babies_cache", babiesCacheSet);
    }

    @Override
    public Baby getBabyFromCache(String babyUid) {
        // Listening starts before the read, so the first call for a uid not yet in the map returns
        // null and later calls see the baby once its snapshot has arrived.
        startListeningToBaby(babyUid);
        return babiesByUid.get(babyUid);
    }

    private void startListeningToBaby(String babyUid) {
        AppLog.d("babyUid: " + babyUid);
        if (StringUtils.isEmpty(babyUid))
            return;
        if (!FirebaseAuthMgr.getInstance().isAuthenticated())
            return;

        if (babyListeners.containsKey(babyUid))
            return;

        Baby baby = babiesByUid.get(babyUid);
        // With nothing cached, the query matches the child whose uid equals babyUid; with a cached
        // baby, only children whose svt is past the cached value are delivered, e.g. cached svt
        // 120 starts the query at 121.
        if (baby == null) {
            babiesRef.child(babyUid).orderByChild("uid").equalTo(babyUid)
                    .addChildEventListener(BabiesCache.this);
            AppLog.d("babyUid: " + babyUid);
        } else {
            babiesRef.child(babyUid).orderByChild("svt")
                    .startAt(baby.getSvt() + 1)
                    .addChildEventListener(BabiesCache.this);
            AppLog.d("babyUid: " + babyUid + "baby.getSvt(): " + (baby.getSvt() + 1));
        }
        // Recorded after the query is attached, so a repeat call for the same uid returns at the
        // containsKey check.
        babyListeners.put(babyUid, BabiesCache.this);
    }

    private void stopListeningToBaby(String babyUid) {
        if (StringUtils.isEmpty(babyUid))
            return;
        ChildEventListener listener = babyListeners.get(babyUid);
        if (listener != null) {
            babiesRef.child(babyUid).removeEventListener(listener);
            babyListeners.remove(babyUid);
        }
    }

    /**
     * stopListeningToBaby removes entries while this loop runs; ConcurrentHashMap iterators
     * tolerate that without throwing.
     */
    public void removeAllFromBabiesListenersMap() {
        for (Map.Entry<String, ChildEventListener> entry : babyListeners.entrySet()) {
            stopListeningToBaby(entry.getKey());
        }
    }

    private void handleBabySnapshot(DataSnapshot dataSnapshot) {
        AppLog.d("dataSnapshot: " + dataSnapshot);

        // A snapshot with no value drops the baby from the map and detaches its listener, so a
        // later lookup attaches a fresh uid-matching query.
        if (dataSnapshot.getValue() != null) {
            Baby baby = dataSnapshot.getValue(Baby.class);
            // A snapshot that maps to no Baby or to one with an empty uid leaves the map
            // unchanged, but the callback and the save below still run.
            if (baby != null && StringUtils.isNotEmpty(baby.getUid())) {
                AppLog.d("baby.getUid(): " + baby.getUid());
                babiesByUid.put(baby.getUid(), baby);
            }
        } else {
            babiesByUid.remove(dataSnapshot.getKey());
            stopListeningToBaby(dataSnapshot.getKey());
        }

        // Listeners are notified before prefs are rewritten, so they read the updated map even if
        // the save is slow.
        callback.onBabiesCacheChanged();
        saveBabiesToCache();
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        handleBabySnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        handleBabySnapshot(dataSnapshot);
    }

    /**
     * Removal events are ignored; entries leave the map only through the no-value branch of
     * handleBabySnapshot.
     */
    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        AppLog.d(databaseError.toString());
    }
}
