/*
 * Builds the Firebase completion listeners that are passed with invite and caregiver writes. Most
 * of them only log the outcome through one shared factory: error level on failure, debug level on
 * success. The accepted-invite listener instead starts a sync of that one baby's missing data, and
 * only when the write succeeded.
 */
package com.ralrizo.babydaybook.data.firebase;

import com.ralrizo.babydaybook.AsyncsMgr;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Collections;
import java.util.HashSet;

/**
 * Completion listeners for the multi-path updates of invites and caregivers.
 */
class ChildUpdateCallbacks {

    static DatabaseReference.CompletionListener caregiverRemovedListener() {
        return loggingListener("caregiverRemoved");
    }

    /**
     * Once the invite is accepted, the baby's data is downloaded right away.
     */
    static DatabaseReference.CompletionListener inviteAcceptedListener(final String babyUid) {
        return new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                AppLog.d("inviteAccepted babyUid: " + babyUid + ", databaseError: " + databaseError);
                if (databaseError == null) {
                    // The single uid is wrapped in a mutable HashSet because the sync call takes a
                    // set. A failed write only logs and downloads nothing.
                    AsyncsMgr.getInstance().executeIfNotRunningSyncMissingDataAsync(new HashSet<>(Collections.singleton(babyUid)));
                }
            }
        };
    }

    static DatabaseReference.CompletionListener inviteDeclinedListener(String babyUid) {
        return loggingListener("inviteDeclined babyUid: " + babyUid);
    }

    static DatabaseReference.CompletionListener inviteSentListener() {
        return loggingListener("inviteSent");
    }

    /**
     * The label is fixed when the listener is built, so callers put any context into it up front,
     * as inviteDeclinedListener does with the baby uid.
     */
    private static DatabaseReference.CompletionListener loggingListener(final String what) {
        return new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    AppLog.e(what + ", databaseError: " + databaseError);
                } else {
                    AppLog.d(what + " done");
                }
            }
        };
    }
}
