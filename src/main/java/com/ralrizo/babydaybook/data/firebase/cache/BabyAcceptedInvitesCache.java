/*
 * Tracks the set of user uids holding accepted invites for one baby at a time. A change marker
 * under lastUpdatedRelations/acceptedInvites/byBaby/babyUid_<uid> carries an svt counter; when
 * prefs already hold an svt for the baby, a child listener is attached from one past it, otherwise
 * the marker's info node is read once first. Each marker event triggers a full single read of
 * acceptedInvites/byBaby/babyUid_<uid>, whose child keys replace the shared set, which is then
 * handed to the callback with the new svt. The svt prefs set is only read here.
 */
package com.ralrizo.babydaybook.data.firebase.cache;

import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.models.BabyLastUpdatedInvites;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;

public class BabyAcceptedInvitesCache implements ChildEventListener {

    private DatabaseReference byBabyRef;
    private FirebaseCacheCallbacks.BabyInvitesCallback callback;
    /**
     * Shared set returned by getUserUidsSet and passed to the callback; each fetch clears and
     * refills this same instance.
     */
    private Set<String> userUids = new HashSet<>();
    /**
     * Baby whose marker node currently has this listener attached; null when nothing is attached.
     */
    private String currentBabyUid;
    private DatabaseReference rootRef;

    public BabyAcceptedInvitesCache(String babyUid,
                                    DatabaseReference rootRef,
                                    FirebaseCacheCallbacks.BabyInvitesCallback callback) {
        this.byBabyRef = rootRef.child("lastUpdatedRelations")
                .child("acceptedInvites")
                .child("byBaby");
        this.rootRef = rootRef;
        this.callback = callback;
        listenToBaby(babyUid);
    }

    public Set<String> getUserUidsSet() {
        return userUids;
    }

    /**
     * Detaches from any previous baby first, so only one baby's marker is followed at a time.
     */
    private void listenToBaby(final String babyUid) {
        removeFirebaseListener();
        currentBabyUid = babyUid;
        BabyLastUpdatedInvites babyInvites = findCachedInvites(babyUid);
        if (babyInvites == null) {
            byBabyRef.child("babyUid_" + babyUid).child("info")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            AppLog.d("dataSnapshot: " + dataSnapshot);
                            handleInviteSnapshot(dataSnapshot);
                            // Rechecks prefs after the fetch is started: with a cached svt the
                            // child listener is attached, otherwise the info node is read again.
                            listenToBaby(babyUid);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Only marker children newer than the cached svt are delivered, e.g. cached svt 40
            // starts the query at 41.
            long startSvt = babyInvites.getSvt() + 1;
            AppLog.d("babyUid: " + babyUid + ", startSvt: " + startSvt);
            byBabyRef.child("babyUid_" + babyUid).orderByChild("svt")
                    .startAt(startSvt)
                    .addChildEventListener(BabyAcceptedInvitesCache.this);
        }
    }

    /**
     * Scans the stored JSON strings and returns the first whose baby uid matches, or null when
     * none does.
     */
    private BabyLastUpdatedInvites findCachedInvites(String babyUid) {
        Set<String> babiesAcceptedInvitesSet = CachedPrefsMgr.getInstance()
                .getCachedPrefStringSet("babies_accepted_invites_svt_cache");
        for (String babiesAcceptedInvites : babiesAcceptedInvitesSet) {
            BabyLastUpdatedInvites invites = BabyLastUpdatedInvites.fromJsonString(babiesAcceptedInvites);
            if (invites.getBabyUid().equals(babyUid))
                return invites;
        }
        return null;
    }

    private void fetchAcceptedInvites(final String babyUid, Long newSvt) {
        AppLog.d("babyUid: " + babyUid + ", newSvt: " + newSvt);
        // A missing svt is reported to the callback as 0.
        final long newSvtVal = (newSvt == null) ? 0 : newSvt;
        rootRef.child("acceptedInvites")
                .child("byBaby")
                .child("babyUid_" + babyUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The set is cleared inside the read callback, so between fetches it still holds
                // the previous results.
                userUids.clear();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot invitesSnapshot : dataSnapshot.getChildren()) {
                        String relationUid = invitesSnapshot.getKey();
                        userUids.add(relationUid);
                    }
                }
                callback.onBabyAcceptedInvitesCacheChanged(babyUid, userUids, newSvtVal);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppLog.e("DatabaseError: " + databaseError);
                userUids.clear();
                // On a failed read the callback gets an empty set and a null svt instead of a
                // number.
                callback.onBabyAcceptedInvitesCacheChanged(babyUid, userUids, null);
            }
        });
    }

    private void handleInviteSnapshot(DataSnapshot dataSnapshot) {
        Long svt = dataSnapshot.child("svt").getValue(Long.class);
        // The baby uid comes from the parent node's key, e.g. parent key babyUid_abc gives abc;
        // this holds both for the info snapshot and for children delivered by the svt listener.
        String babyUid = dataSnapshot.getRef().getParent().getKey().replace("babyUid_", "");
        AppLog.d("babyUid: " + babyUid + ", svt: " + svt);
        fetchAcceptedInvites(babyUid, svt);
    }

    /**
     * Removes this listener from the baby's marker node and clears currentBabyUid; single-value
     * reads already issued are not affected.
     */
    public void removeFirebaseListener() {
        if (currentBabyUid != null) {
            byBabyRef.child("babyUid_" + currentBabyUid).removeEventListener(this);
            currentBabyUid = null;
        }
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        AppLog.d("dataSnapshot: " + dataSnapshot);
        handleInviteSnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        AppLog.d("dataSnapshot: " + dataSnapshot);
        handleInviteSnapshot(dataSnapshot);
    }

    /**
     * Removed or moved marker children trigger no fetch; only added and changed ones do.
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
