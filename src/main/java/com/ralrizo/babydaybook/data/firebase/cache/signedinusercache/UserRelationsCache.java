/*
 * Keeps one map of baby uid to millis for the signed-in user. It is loaded from a cached pref at
 * construction, then replaced from Firebase once addFirebaseListener attaches to the node that the
 * subclass names. Local adds and removes and every Firebase read go through saveAndNotify, which
 * writes the map back to the pref and calls the subclass hook. Only one node is listened to at a
 * time.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches one of the signed-in user's relations to babies (created babies, accepted or pending
 * invites): baby uid to the relation's time. The map is kept in the cached prefs, so it is known
 * before Firebase answers, and is replaced whenever the user's relation node changes.
 */
abstract class UserRelationsCache implements ValueEventListener {

    private final DatabaseReference rootRef;
    private final String prefName;
    private final String millisKey;
    /**
     * Not final because onDataChange swaps in a new map on every read.
     */
    private ConcurrentHashMap<String, Long> cacheMap;
    /**
     * Null while not listening, which lets removeFirebaseListener run more than once.
     */
    private DatabaseReference listenedRef;

    UserRelationsCache(DatabaseReference rootRef, String prefName, String millisKey) {
        this.rootRef = rootRef;
        this.prefName = prefName;
        this.millisKey = millisKey;
        String json = CachedPrefsMgr.getInstance().getCachedPrefString(prefName);
        // A missing pref gives an empty map, so getCacheMap returns a map before Firebase answers.
        cacheMap = json == null ? new ConcurrentHashMap<String, Long>()
                : new Gson().<ConcurrentHashMap<String, Long>>fromJson(json, new TypeToken<ConcurrentHashMap<String, Long>>() {}.getType());
    }

    /**
     * The user's relation node under the root, e.g. createdBabies/{userUid}.
     */
    abstract DatabaseReference getUserRef(DatabaseReference rootRef, String userKey);

    abstract void onCacheChanged();

    public void addFirebaseListener(String userKey) {
        // Detaching first keeps exactly one listener when the user key changes, so the previous
        // user's node stops feeding this cache.
        removeFirebaseListener();
        listenedRef = getUserRef(rootRef, userKey);
        listenedRef.addValueEventListener(this);
    }

    public void removeFirebaseListener() {
        if (listenedRef != null) {
            listenedRef.removeEventListener(this);
            listenedRef = null;
        }
    }

    public ConcurrentHashMap<String, Long> getCacheMap() {
        return cacheMap;
    }

    public void addToCacheMap(String babyUid, long millis) {
        cacheMap.put(babyUid, millis);
        saveAndNotify();
    }

    public void removeFromCacheMap(String babyUid) {
        // Saves and notifies only when something was actually removed, so removing an unknown baby
        // does nothing.
        if (cacheMap.remove(babyUid) != null) {
            saveAndNotify();
        }
    }

    private void saveAndNotify() {
        // The pref is written before the hook runs, so code reacting to the change reads the same
        // map from prefs.
        CachedPrefsMgr.getInstance().setCachedPrefString(prefName, new Gson().toJson(cacheMap));
        onCacheChanged();
    }

    /**
     * Children are keyed "babyUid_" + baby uid, each holding the relation's millis. Every read is
     * reported, also the first one after listening starts, as it tells the babies to listen to.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A new map is built and swapped in instead of clearing the old one, so a map already
        // returned by getCacheMap keeps its old entries unchanged.
        ConcurrentHashMap<String, Long> newMap = new ConcurrentHashMap<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Long millis = child.child(millisKey).getValue(Long.class);
            // Example: with millisKey createdMillis, the child babyUid_abc holding createdMillis
            // 1700 becomes abc -> 1700. A child without that key maps to 0.
            newMap.put(child.getKey().replace("babyUid_", ""), millis == null ? 0L : millis);
        }
        AppLog.d(prefName + ": " + newMap);
        cacheMap = newMap;
        // Saves and notifies on every read, even when nothing changed.
        saveAndNotify();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        AppLog.d(prefName + ", databaseError: " + databaseError);
    }
}
