/*
 * Gives UserRelationsCache the created-babies node, pref name and millis key. The base class keeps
 * baby uid to createdMillis for the user, filled from the cached pref first and then from
 * createdBabies/{userKey}. Every change is reported to the callback.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.DatabaseReference;

/**
 * Caches the babies created by the signed-in user, keyed by the user uid.
 */
public class UserCreatedBabiesCache extends UserRelationsCache {

    private final FirebaseCacheCallbacks.SignedInUserCallback callback;

    public UserCreatedBabiesCache(DatabaseReference rootRef, FirebaseCacheCallbacks.SignedInUserCallback callback) {
        super(rootRef, CachedPrefsMgr.PREF_USER_CREATED_BABIES_CACHE, "createdMillis");
        this.callback = callback;
    }

    @Override
    DatabaseReference getUserRef(DatabaseReference rootRef, String userKey) {
        // Unlike the invite nodes, this node has no byUser level; userKey goes straight under
        // createdBabies.
        return rootRef.child("createdBabies").child(userKey);
    }

    @Override
    void onCacheChanged() {
        callback.onUserCreatedBabiesCacheChanged();
    }
}
