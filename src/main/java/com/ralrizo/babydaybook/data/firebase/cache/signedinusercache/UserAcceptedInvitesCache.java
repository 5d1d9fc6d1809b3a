/*
 * Gives UserRelationsCache the accepted-invites node, pref name and millis key. The base class
 * then loads the map, listens to acceptedInvites/byUser/{userKey} and reads each baby's
 * acceptedMillis. Every change to the map is reported to the callback.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.DatabaseReference;

/**
 * Caches the babies whose invites the signed-in user accepted, keyed by the user uid.
 */
public class UserAcceptedInvitesCache extends UserRelationsCache {

    private final FirebaseCacheCallbacks.SignedInUserCallback callback;

    public UserAcceptedInvitesCache(DatabaseReference rootRef, FirebaseCacheCallbacks.SignedInUserCallback callback) {
        // The base constructor already reads the pref but never calls onCacheChanged, so it does
        // not matter that callback is still unset at that point.
        super(rootRef, CachedPrefsMgr.PREF_USER_ACCEPTED_INVITES_CACHE, "acceptedMillis");
        this.callback = callback;
    }

    @Override
    DatabaseReference getUserRef(DatabaseReference rootRef, String userKey) {
        // userKey is used as given, with no prefix, unlike the email-hash key of the
        // pending-invites node.
        return rootRef.child("acceptedInvites").child("byUser").child(userKey);
    }

    @Override
    void onCacheChanged() {
        callback.onUserAcceptedInvitesCacheChanged();
    }
}
