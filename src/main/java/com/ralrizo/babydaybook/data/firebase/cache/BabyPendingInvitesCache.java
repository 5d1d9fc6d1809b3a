/*
 * Tracks the e-mail addresses of pending invites for one baby at a time. A change marker under
 * lastUpdatedRelations/pendingInvites/byBaby/babyUid_<uid> carries an svt counter; with an svt
 * cached in prefs a child listener is attached from one past it, otherwise the info node is read
 * once, a fetch is started, and the listener is attached from the svt just read. Each marker event
 * triggers a full single read of pendingInvites/byBaby/babyUid_<uid>; the userEmail fields of its
 * children replace the shared set, which goes to the callback with the new svt. The svt prefs set
 * is only read here.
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

public class BabyPendingInvitesCache implements ChildEventListener {

    private DatabaseReference byBabyRef;
    private FirebaseCacheCallbacks.BabyInvitesCallback callback;
    /**
     * Shared set returned by getUserEmailsSet and passed to the callback; each fetch clears and
     * refills this same instance.
     */
    private Set<String> userEmails = new HashSet<>();
    /**
     * Baby whose marker node currently has this listener attached; null when nothing is attached.
     */
    private String currentBabyUid;
    private DatabaseReference rootRef;

    public BabyPendingInvitesCache(String babyUid,
                                   DatabaseReference rootRef,
                                   FirebaseCacheCallbacks.BabyInvitesCallback callback) {
        this.byBabyRef = rootRef.child("lastUpdatedRelations")
                .child("pendingInvites")
                .child("byBaby");
        this.rootRef = rootRef;
        this.callback = callback;
        listenToBaby(babyUid);
    }

    public Set<String> getUserEmailsSet() {
        return userEmails;
    }

    private void listenToBaby(final String babyUid) {
        // Detaches from any previous baby first, so only one baby's marker is followed at a time.
        removeFirebaseListener();
        currentBabyUid = babyUid;
        BabyLastUpdatedInvites babyInvites = findCachedInvites(babyUid);
        // Without a cached svt the info node is read once, the invites are fetched, and the svt
        // listener is attached from one past the svt just read.
        if (babyInvites == null) {
            byBabyRef.child("babyUid_" + babyUid).child("info")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            AppLog.d("dataSnapshot: " + dataSnapshot);
                            handleInviteSnapshot(dataSnapshot);
                            // The svt just read stands in for the cached one, so info is not read
                            // again while the fetch is still pending.
                            Long readSvt = dataSnapshot.child("svt").getValue(Long.class);
                            // A missing svt counts as 0, so the listener then starts at 1; a read
                            // svt of 57 starts it at 58.
                            long startSvt = ((readSvt == null) ? 0 : readSvt) + 1;
                            byBabyRef.child("babyUid_" + babyUid).orderByChild("svt")
                                    .startAt(startSvt)
                                    .addChildEventListener(BabyPendingInvitesCache.this);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            // Cached svt 40 starts the query at 41, so marker entries already reflected in prefs
            // are not delivered again.
            long startSvt = babyInvites.getSvt() + 1;
            AppLog.d("babyUid: " + babyUid + ", startSvt: " + startSvt);
            byBabyRef.child("babyUid_" + babyUid).orderByChild("svt")
                    .startAt(startSvt)
                    .addChildEventListener(BabyPendingInvitesCache.this);
        }
    }

    /**
     * Scans the stored JSON strings and returns the first whose baby uid matches, or null when
     * none does.
     */
    private BabyLastUpdatedInvites findCachedInvites(String babyUid) {
        Set<String> babiesPendingInvitesSet = CachedPrefsMgr.getInstance()
                .getCachedPrefStringSet("babies_pending_invites_svt_cache");
        for (String babiesPendingInvites : babiesPendingInvitesSet) {
            BabyLastUpdatedInvites invites = BabyLastUpdatedInvites.fromJsonString(babiesPendingInvites);
            if (invites.getBabyUid().equals(babyUid))
                return invites;
        }
        return null;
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

    private void fetchPendingInvites(final String babyUid, Long newSvt) {
        AppLog.d("babyUid: " + babyUid + ", newSvt: " + newSvt);
        // A missing svt is reported to the callback as 0.
        final long newSvtVal = (newSvt == null) ? 0 : newSvt;
        rootRef.child("pendingInvites")
                .child("byBaby")
                .child("babyUid_" + babyUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The set is cleared inside the read callback, so between fetches it still
                        // holds the previous results.
                        userEmails.clear();
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot invitesSnapshot : dataSnapshot.getChildren()) {
                                // Unlike the accepted-invites cache, which keeps child keys, this
                                // reads each child's userEmail field.
                                String relationEmail = invitesSnapshot
                                        .child("userEmail")
                                        .getValue(String.class);
                                userEmails.add(relationEmail);
                            }
                        }
                        callback.onBabyPendingInvitesCacheChanged(babyUid, userEmails, newSvtVal);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read the callback gets an empty set and a null svt; nothing
                        // is logged here.
                        userEmails.clear();
                        callback.onBabyPendingInvitesCacheChanged(babyUid, userEmails, null);
                    }
                });
    }

    private void handleInviteSnapshot(DataSnapshot dataSnapshot) {
        Long svt = dataSnapshot.child("svt").getValue(Long.class);
        // The baby uid comes from the parent node's key, e.g. parent key babyUid_abc gives abc;
        // this holds both for the info snapshot and for children delivered by the svt listener.
        String babyUid = dataSnapshot.getRef().getParent().getKey().replace("babyUid_", "");
        AppLog.d("babyUid: " + babyUid + ", svt: " + svt);
        fetchPendingInvites(babyUid, svt);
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
