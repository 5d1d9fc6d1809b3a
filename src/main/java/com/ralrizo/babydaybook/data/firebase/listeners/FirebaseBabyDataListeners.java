/*
 * Bundles the four per-baby Firebase listeners (events, timeline, notes, settings) for one baby so
 * they are created and torn down together. The constructor starts each listener from its own
 * last-updated svt and subscribes to the baby's FCM topic; removeFirebaseListeners detaches all
 * four.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.firebase.FCM;
import com.google.firebase.database.DatabaseReference;

public class FirebaseBabyDataListeners {

    private final BabyEventListeners babyEventListeners;
    private final BabyTimelineListeners babyTimelineListeners;
    private final BabyNotesListeners babyNotesListeners;
    private final BabySettingsListeners babySettingsListeners;

    /**
     * Each last-updated svt goes only to its matching listener, and all four share the long type,
     * so swapping two of these arguments would not be caught by the compiler.
     */
    public FirebaseBabyDataListeners(@NonNull String babyUid, DatabaseReference databaseRef,
                                     final FirebaseCallbacks callbacks, long lastUpdatedEventSvt,
                                     long lastUpdatedNoteSvt, long lastUpdatedTimelineSvt, long lastUpdatedSettingSvt) {

        babyEventListeners = new BabyEventListeners(babyUid, databaseRef, callbacks, lastUpdatedEventSvt);
        babyTimelineListeners = new BabyTimelineListeners(babyUid, databaseRef, callbacks, lastUpdatedTimelineSvt);
        babyNotesListeners = new BabyNotesListeners(babyUid, databaseRef, callbacks, lastUpdatedNoteSvt);
        babySettingsListeners = new BabySettingsListeners(babyUid, databaseRef, callbacks, lastUpdatedSettingSvt);

        // Subscribe to topic in order to receive notification for the Baby
        FCM.subscribeToBabyTopic(babyUid);

    }

    /**
     * Detaches the four listeners but does not unsubscribe from the FCM topic joined in the
     * constructor.
     */
    public void removeFirebaseListeners() {

        babyEventListeners.removeFirebaseListeners();
        babyTimelineListeners.removeFirebaseListeners();
        babyNotesListeners.removeFirebaseListeners();
        babySettingsListeners.removeFirebaseListeners();

    }

}
