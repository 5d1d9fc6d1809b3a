/*
 * Watches babies/{babyUid}/info as a whole from the constructor on. A snapshot goes to
 * onBabyUpdatedInFirebase only when the node is gone, has no svt, or has an svt newer than the one
 * given at construction.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Listens to one baby's info node (name, colour, activity types, units). A value listener is used,
 * so a removed baby arrives as a snapshot without value; info no newer than lastUpdatedSvt is
 * skipped.
 */
public class BabySettingsListeners implements ValueEventListener {

    private final DatabaseReference infoRef;
    private final FirebaseCallbacks callbacks;
    /**
     * Fixed at construction and never advanced, so after one newer update arrives, every later
     * update also passes.
     */
    private final long lastUpdatedSvt;

    public BabySettingsListeners(String babyUid, DatabaseReference databaseRef, FirebaseCallbacks callbacks, long lastUpdatedSvt) {
        this.callbacks = callbacks;
        this.lastUpdatedSvt = lastUpdatedSvt;
        infoRef = databaseRef.child("babies").child(babyUid).child("info");
        // A value listener gets the current info once soon after attaching, then again on each
        // change.
        infoRef.addValueEventListener(this);
    }

    public void removeFirebaseListeners() {
        infoRef.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Long svt = dataSnapshot.child("svt").getValue(Long.class);
        // Example: with lastUpdatedSvt 500, svt 500 is skipped and 501 is passed. A deleted node
        // is always passed, because its missing value is how removal is seen.
        if (dataSnapshot.getValue() == null || svt == null || svt > lastUpdatedSvt) {
            callbacks.onBabyUpdatedInFirebase(dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Only logged; after a cancel, no further info arrives for this baby.
        AppLog.d("infoRef: " + infoRef + ", databaseError: " + databaseError);
    }
}
