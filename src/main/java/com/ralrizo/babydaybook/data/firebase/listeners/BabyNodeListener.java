/*
 * Base for the per-baby child listeners. The constructor builds an svt-ordered query on the node
 * the subclass gives, attaches itself at once, and sends both added and changed children to the
 * subclass's onChildUpdated. Nothing is delivered after removeFirebaseListeners detaches the same
 * query.
 */
package com.ralrizo.babydaybook.data.firebase.listeners;

import com.ralrizo.babydaybook.data.callbacks.FirebaseCallbacks;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Listens to the children of one baby's node whose svt is newer than the last one stored locally,
 * and hands each added or changed child on. Removed children are not passed on: a record removed
 * on another device is kept as a tombstone, which arrives as a change.
 */
abstract class BabyNodeListener implements ChildEventListener {

    private final Query query;
    /**
     * Package-visible so subclasses can call their own Firebase callback from onChildUpdated.
     */
    final FirebaseCallbacks callbacks;

    /**
     * The callbacks are set before listening starts, as children may be delivered at once.
     */
    BabyNodeListener(DatabaseReference nodeRef, FirebaseCallbacks callbacks, long lastUpdatedSvt) {
        this.callbacks = callbacks;
        AppLog.d("nodeRef: " + nodeRef + ", lastUpdatedSvt: " + lastUpdatedSvt);
        // startAt(lastUpdatedSvt + 1) keeps only children whose svt is strictly greater. Example:
        // lastUpdatedSvt 500 gives svt 501 and up. Children without a numeric svt are not
        // returned. The bound is fixed, so moving it needs a new listener.
        query = nodeRef.orderByChild("svt").startAt(lastUpdatedSvt + 1);
        // Attached in the constructor, so each instance listens until removeFirebaseListeners is
        // called.
        query.addChildEventListener(this);
    }

    abstract void onChildUpdated(DataSnapshot dataSnapshot);

    public void removeFirebaseListeners() {
        query.removeEventListener(this);
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // Existing children that match the query arrive here first, so the initial catch-up and
        // later edits take the same path.
        onChildUpdated(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        onChildUpdated(dataSnapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        AppLog.d("query: " + query.getRef() + ", databaseError: " + databaseError);
    }
}
