/*
 * Points BabyNodeListener at groups/babyUid_{babyUid} and hands each new or changed group snapshot
 * to onGroupUpdatedInFirebase. Listening starts in the constructor.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

/**
 * Listens to one baby's groups (the titles noted on daily actions) newer than lastUpdatedSvt.
 */
public class BabyNotesListeners extends BabyNodeListener {

    public BabyNotesListeners(String babyUid, DatabaseReference databaseRef, FirebaseCallbacks callbacks, long lastUpdatedSvt) {
        // Only the node differs from the other baby listeners; the svt filtering comes from the
        // base class.
        super(databaseRef.child("groups").child("babyUid_" + babyUid), callbacks, lastUpdatedSvt);
    }

    @Override
    void onChildUpdated(DataSnapshot dataSnapshot) {
        callbacks.onGroupUpdatedInFirebase(dataSnapshot);
    }
}
