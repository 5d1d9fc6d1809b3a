// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory
// database, with its writes. Writes show in listeners at once; their completion (the server's
// acknowledgement) comes on the main thread while the database is online, or when it goes online.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /**
     * The SDK rejects paths holding '.', '#', '$', '[' or ']'; this stub accepts any text and
     * skips empty segments.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /**
     * A child with a new unique key; keys made later sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushId());
    }

    /**
     * The last part of the path, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, "");
    }

    public Task<Void> setValue(Object value) {
        return db.write(this, Collections.singletonMap("", value), null);
    }

    /**
     * Writes every path (relative to this location) in one step; a null value deletes its path.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return updateChildren(update, null);
    }

    public Task<Void> updateChildren(Map<String, Object> update, CompletionListener listener) {
        // The SDK throws when one update path lies inside another; here the paths apply in map
        // order, a later one over an earlier.
        return db.write(this, update, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    /**
     * The database URL followed by the path, e.g. "memory://firebase/users/uid".
     */
    @Override
    public String toString() {
        return path.isEmpty() ? FirebaseDatabase.URL : FirebaseDatabase.URL + "/" + path;
    }

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
