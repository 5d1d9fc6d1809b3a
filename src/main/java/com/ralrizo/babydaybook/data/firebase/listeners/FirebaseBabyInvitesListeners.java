/*
 * Groups two invite caches for one baby, accepted and pending, both built from the same database
 * root and reporting through one shared callback. Callers read the current invite sets through
 * this object. removeFirebaseListeners asks both caches to drop their Firebase listeners.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.firebase.cache.BabyAcceptedInvitesCache;
import com.ralrizo.babydaybook.data.firebase.cache.BabyPendingInvitesCache;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.google.firebase.database.DatabaseReference;

import java.util.Set;

public class FirebaseBabyInvitesListeners {

    private final BabyAcceptedInvitesCache acceptedInvitesCache;
    private final BabyPendingInvitesCache pendingInvitesCache;

    public FirebaseBabyInvitesListeners(String babyUid, DatabaseReference rootRef, FirebaseCacheCallbacks.BabyInvitesCallback callback) {
        acceptedInvitesCache = new BabyAcceptedInvitesCache(babyUid, rootRef, callback);
        pendingInvitesCache = new BabyPendingInvitesCache(babyUid, rootRef, callback);
    }

    /**
     * Detaches both caches, accepted first, then pending.
     */
    public void removeFirebaseListeners() {
        acceptedInvitesCache.removeFirebaseListener();
        pendingInvitesCache.removeFirebaseListener();
    }

    /**
     * Pending invites come back as user emails, while accepted invites below come back as user
     * uids, so the two sets hold different kinds of keys.
     */
    public Set<String> getPendingInvitesSet() {
        return pendingInvitesCache.getUserEmailsSet();
    }

    public Set<String> getAcceptedInvitesSet() {
        return acceptedInvitesCache.getUserUidsSet();
    }

}
