/*
 * Points BabyNodeListener at dailyActions/babyUid_{babyUid} and hands each new or changed action
 * snapshot to onDailyActionUpdatedInFirebase. Listening starts in the constructor.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

/**
 * Listens to one baby's daily actions (the events of the baby's day) newer than lastUpdatedSvt.
 */
public class BabyEventListeners extends BabyNodeListener {

    public BabyEventListeners(String babyUid, DatabaseReference databaseRef, FirebaseCallbacks callbacks, long lastUpdatedSvt) {
        // The node is resolved before super runs, because the base constructor attaches the query
        // at once.
        super(databaseRef.child("dailyActions").child("babyUid_" + babyUid), callbacks, lastUpdatedSvt);
    }

    @Override
    void onChildUpdated(DataSnapshot dataSnapshot) {
        callbacks.onDailyActionUpdatedInFirebase(dataSnapshot);
    }
}
