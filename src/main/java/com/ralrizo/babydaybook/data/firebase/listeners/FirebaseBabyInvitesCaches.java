/*
 * Pairs the accepted-invites and pending-invites caches for one baby, both reporting to the same
 * BabyInvitesCallback, so they are built and removed as one unit.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.firebase.cache.BabyAcceptedInvitesCache;
import com.ralrizo.babydaybook.data.firebase.cache.BabyPendingInvitesCache;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.google.firebase.database.DatabaseReference;

public class FirebaseBabyInvitesCaches {

    private final BabyPendingInvitesCache pendingInvitesCache;
    private final BabyAcceptedInvitesCache acceptedInvitesCache;

    public FirebaseBabyInvitesCaches(String babyUid, DatabaseReference databaseRef, final FirebaseCacheCallbacks.BabyInvitesCallback callback) {

        acceptedInvitesCache = new BabyAcceptedInvitesCache(babyUid, databaseRef, callback);
        pendingInvitesCache = new BabyPendingInvitesCache(babyUid, databaseRef, callback);

    }

    /**
     * Detaches both caches' Firebase listeners. The final cache fields cannot be replaced, so
     * listening again needs a new instance.
     */
    public void removeFirebaseListeners() {

        acceptedInvitesCache.removeFirebaseListener();
        pendingInvitesCache.removeFirebaseListener();

    }

}
