package com.ralrizo.babydaybook.data.callbacks;

import com.google.firebase.database.DataSnapshot;

import java.util.Set;

/**
 * Callbacks for changes pushed from the Firebase database; each receives the raw snapshot, so
 * parsing it into a model is left to the implementer.
 */
public interface FirebaseCallbacks {

    interface SignedInUserCallback {
        void onSignedInUserConnectionStatusChanged(boolean connected);
    }

    void onUserBabySettingUpdatedInFirebase(String babyId, DataSnapshot userBabySettingSnapshot);

    void onSignedInUserInvitesCacheChanged();

    void onBabyUpdatedInFirebase(DataSnapshot babySnapshot);

    void onGrowthUpdatedInFirebase(DataSnapshot growthSnapshot);

    void onDailyActionUpdatedInFirebase(DataSnapshot dailyActionSnapshot);

    void onGroupUpdatedInFirebase(DataSnapshot groupSnapshot);

    /**
     * Called before a multi-path update map is saved, with the table and the quoted uids of the
     * rows being sent.
     */
    void onBeforeUpdateChildrenSaveMapToFirebase(String tableName, Set<String> quotedUids);
}
