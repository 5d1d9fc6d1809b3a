/*
 * Points BabyNodeListener at growth/babyUid_{babyUid} and hands each new or changed measurement
 * snapshot to onGrowthUpdatedInFirebase. Listening starts in the constructor.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

/**
 * Listens to one baby's growth measurements (the baby's growth timeline) newer than lastUpdatedSvt.
 */
public class BabyTimelineListeners extends BabyNodeListener {

    public BabyTimelineListeners(String babyUid, DatabaseReference databaseRef, FirebaseCallbacks callbacks, long lastUpdatedSvt) {
        // Like the other baby listeners, the node is resolved before super, which attaches the
        // query straight away.
        super(databaseRef.child("growth").child("babyUid_" + babyUid), callbacks, lastUpdatedSvt);
    }

    @Override
    void onChildUpdated(DataSnapshot dataSnapshot) {
        callbacks.onGrowthUpdatedInFirebase(dataSnapshot);
    }
}
