/*
 * Gives code in the data package a thin set of calls onto the shared adapters: Firebase node
 * references and listeners, connection tracking, a daily action update and SQLite entry checks.
 * Each method only forwards to the Firebase or SQLite adapter. The adapters are reached either
 * through the stored DataAdapters or through getters inherited from BaseDataCtrl.
 */
package com.ralrizo.babydaybook.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class NonUiDataCtrl extends BaseDataCtrl {

    private DataAdapters dataAdapters;

    public NonUiDataCtrl(DataAdapters dataAdapters) {
        super(dataAdapters);
        this.dataAdapters = dataAdapters;

    }

    DatabaseReference nodeRef(String root, String key1) {
        return dataAdapters.getFirebaseAdapter().getNodeRef(root, key1);
    }


    DatabaseReference babySettingsNodeRef(String root, String key1) {
        return dataAdapters.getFirebaseAdapter().getBabySettingsNodeRef(root, key1);
    }


    void setCreatedBabiesListener(ValueEventListener valueEventListener) {
        getFirebaseAdapter().setListenerForCreatedBabiesRef(valueEventListener);
    }


    void setAcceptedInvitesListener(ValueEventListener valueEventListener) {
        getFirebaseAdapter().setListenerForAcceptedInvitesRef(valueEventListener);
    }


    void addDaToChildUpdates() {
        getFirebaseAdapter().addDaToChildUpdatesMap(null);
    }


    void doTransactionUpdateDailyActions() {
        getSqliteAdapter().doTransactionUpdateDailyActions();
    }


    /**
     * The babies table is checked through rowExists with the baby uid. Every other table counts
     * rows whose baby_uid column matches, so a single matching row returns true.
     */
    boolean hasEntries(String tableName, String babyUid) {

        if (tableName.equals("babies"))
            return getSqliteAdapter().rowExists(tableName, babyUid);

        return getSqliteAdapter().getRowsCount(tableName, "WHERE baby_uid=?", new String[] {babyUid}) > 0;
    }

    public void setFirebaseConnectionEstablished(boolean connected) {
        getFirebaseAdapter().setConnectionEstablished(connected);
    }

    /**
     * Keep the returned listener and pass it to stopListeningForFirebaseConnection to stop
     * listening.
     */
    public ValueEventListener listenForFirebaseConnection(ValueEventListener eventListener) {
        return getFirebaseAdapter().listenForFirebaseConnection(eventListener);
    }

    public void stopListeningForFirebaseConnection(ValueEventListener eventListener) {
        getFirebaseAdapter().stopListeningForFirebaseConnection(eventListener);
    }


}
