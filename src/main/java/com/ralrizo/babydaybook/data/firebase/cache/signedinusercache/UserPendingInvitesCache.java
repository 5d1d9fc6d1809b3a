/*
 * Gives UserRelationsCache the pending-invites node, pref name and millis key. The base class
 * keeps baby uid to invitedMillis from pendingInvites/byUser for this user and forwards every
 * change to the callback.
 */
package com.ralrizo.babydaybook.data.firebase.cache.signedinusercache;

import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.DatabaseReference;

/**
 * Caches the babies the signed-in user is invited to, keyed by the MD5 of the user email.
 */
public class UserPendingInvitesCache extends UserRelationsCache {

    private final FirebaseCacheCallbacks.SignedInUserCallback callback;

    public UserPendingInvitesCache(DatabaseReference rootRef, FirebaseCacheCallbacks.SignedInUserCallback callback) {
        super(rootRef, CachedPrefsMgr.PREF_USER_PENDING_INVITES_CACHE, "invitedMillis");
        this.callback = callback;
    }

    @Override
    DatabaseReference getUserRef(DatabaseReference rootRef, String userKey) {
        // userKey must already be the hash; only the "userEmailMD5_" prefix is added here, so
        // passing a raw email would listen to a node that does not match.
        return rootRef.child("pendingInvites").child("byUser").child("userEmailMD5_" + userKey);
    }

    @Override
    void onCacheChanged() {
        callback.onUserPendingInvitesChanged();
    }
}
