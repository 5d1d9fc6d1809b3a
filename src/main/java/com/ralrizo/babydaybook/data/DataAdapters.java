/*
 * Creates and holds one SQLite adapter and one Firebase adapter for the app's data layer. Callback
 * setters pass each callbacks object to its matching adapter. The getters are package-private, so
 * only classes in this data package reach the adapters directly.
 */
package com.ralrizo.babydaybook.data;

import android.content.Context;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.data.callbacks.SqliteCallbacks;
import com.ralrizo.babydaybook.data.firebase.FirebaseAdapter;
import com.ralrizo.babydaybook.data.sqlite.SqliteAdapter;

public class DataAdapters {
    private FirebaseAdapter firebaseAdapter;
    private SqliteAdapter sqliteAdapter;

    public DataAdapters(Context context) {

        // The SQLite adapter is built with the context; the Firebase adapter needs none.
        sqliteAdapter = new SqliteAdapter(context);

        firebaseAdapter = new FirebaseAdapter();
    }

    public void setSqliteCallbacks(SqliteCallbacks callbacks) {
        sqliteAdapter.setCallbacks(callbacks);
    }


    public void setFirebaseCallbacks(FirebaseCallbacks callbacks) {
        firebaseAdapter.setCallbacks(callbacks);
    }

    /* *********************************************************************************************
    *    ^
    *    |
    * GETTERS
    * ********************************************************************************************/
    SqliteAdapter getSqliteAdapter() {
        return sqliteAdapter;
    }


    FirebaseAdapter getFirebaseAdapter() {
        return firebaseAdapter;
    }

}
