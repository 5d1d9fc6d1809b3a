/*
 * Single-method callback that hands a baby id together with a Firebase DataSnapshot to its
 * implementer.
 */
package com.ralrizo.babydaybook.data.firebase.cache.callbacks;

import com.google.firebase.database.DataSnapshot;

public interface BabySettingsListenerCallbacks {

    void onDataChanged(String babyId, DataSnapshot dataSnapshot);
}
