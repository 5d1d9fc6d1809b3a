/*
 * Manages the signed-in user's connection state, profile and session writes, and the callbacks of
 * the SignedInUserCache. setSignedInUserRef must be called before saveSignedInUserInfo and
 * addSessionToConnections, since both do nothing while the reference is null. addListeners watches
 * the connection node, and removeListeners detaches that listener together with the cache's
 * listeners. Cache callbacks become EventBus events, and changes to created or accepted babies
 * also notify the app's UI data controller.
 */
package com.ralrizo.babydaybook.data.firebase;

import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.cache.signedinusercache.SignedInUserCache;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.events.SignedInUserAcceptedInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserCreatedBabiesCacheChangedEvent;
import com.ralrizo.babydaybook.events.SignedInUserPendingInvitesCacheChangedEvent;
import com.ralrizo.babydaybook.events.UserBabiesSettingsCacheChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Listeners of the signed-in user: the connection state, the user's own node and, through the
 * SignedInUserCache it creates, the user's babies, invites and settings. Cache changes are posted
 * as events; changes of the babies the user can see also rebuild the baby data listeners.
 */
class SignedInUserListeners implements FirebaseCacheCallbacks.SignedInUserCallback {

    private final DatabaseReference rootRef;
    private final FirebaseAdapter firebaseAdapter;
    private final SignedInUserCache signedInUserCache;
    private DatabaseReference signedInUserRef;
    /**
     * Held so that removeListeners can detach the same instance that was added; null while not
     * listening.
     */
    private ValueEventListener connectionListener;

    SignedInUserListeners(DatabaseReference rootRef, FirebaseAdapter firebaseAdapter) {
        this.rootRef = rootRef;
        this.firebaseAdapter = firebaseAdapter;
        // The cache reports back to this object, and the adapter receives the cache so it can be
        // read elsewhere.
        signedInUserCache = new SignedInUserCache(rootRef, this);
        firebaseAdapter.onSignedInUserCacheInterfaceCreated(signedInUserCache);
    }

    void setSignedInUserRef(DatabaseReference signedInUserRef) {
        this.signedInUserRef = signedInUserRef;
    }

    /**
     * Reports every change of the connection state to the adapter.
     */
    void addListeners() {
        connectionListener = listenForConnection(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing value is reported as disconnected, because null counts as false below.
                Boolean connected = dataSnapshot.getValue(Boolean.class);
                AppLog.d("connected: " + connected);
                firebaseAdapter.onSignedInUserConnectionStatusChanged(connected != null && connected);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppLog.d("databaseError: " + databaseError);
            }
        });
    }

    void removeListeners() {
        if (connectionListener != null) {
            stopListeningForConnection(connectionListener);
            // Clearing the field makes a second removeListeners skip the connection part, while
            // the cache's listeners are removed on every call.
            connectionListener = null;
        }
        signedInUserCache.removeFirebaseListeners();
    }

    ValueEventListener listenForConnection(ValueEventListener listener) {
        // getRoot makes the path start at the database root even when rootRef points lower.
        // .info/connected is the Firebase location that reports this client's connection to the
        // server.
        return rootRef.getRoot().child(".info/connected").addValueEventListener(listener);
    }

    void stopListeningForConnection(ValueEventListener listener) {
        // The listener must be the instance returned by listenForConnection, or nothing is
        // removed.
        rootRef.getRoot().child(".info/connected").removeEventListener(listener);
    }

    /**
     * Writes the signed-in user's profile under users/{uid}/info, where UsersCache reads it; the
     * svt is the server time, so other devices see it as newer.
     */
    void saveSignedInUserInfo() {
        if (signedInUserRef == null) {
            return;
        }
        FirebaseAuthMgr auth = FirebaseAuthMgr.getInstance();
        Map<String, Object> info = new HashMap<>();
        info.put("uid", auth.getUserUid());
        info.put("email", auth.getUserEmail());
        info.put("emailMD5", auth.getUserEmailMD5());
        info.put("displayName", auth.getUserDisplayName());
        // A missing photo is stored as an empty string rather than left out.
        info.put("profilePhotoUrl", auth.getUserPhotoUri() == null ? "" : auth.getUserPhotoUri().toString());
        info.put("provider", auth.getProviderId());
        info.put("providerUid", UserMgr.getInstance().getProviderUserId());
        // The server replaces this placeholder with its own time when the write is applied.
        info.put("svt", ServerValue.TIMESTAMP);
        // setValue replaces the whole info node, so fields absent from this map are deleted.
        signedInUserRef.child("info").setValue(info);
    }

    /**
     * Adds this device's session under users/{uid}/connections; it is removed again when the
     * connection drops.
     */
    void addSessionToConnections() {
        if (signedInUserRef == null) {
            return;
        }
        // push creates a child with a unique, time-ordered key, so each session adds its own entry
        // instead of overwriting another.
        DatabaseReference sessionRef = signedInUserRef.child("connections").push();
        // The removal is registered before the value is written, so the server drops the entry
        // even if the connection is lost right after the write.
        sessionRef.onDisconnect().removeValue();
        sessionRef.setValue(ServerValue.TIMESTAMP);
    }

    @Override
    public void onUserCreatedBabiesCacheChanged() {
        EventBus.getDefault().post(new SignedInUserCreatedBabiesCacheChangedEvent());
        // Created and accepted babies both decide which babies the user can see, so both callbacks
        // notify the same controller method after posting their event.
        MyApp.getInstance().uiDataCtrl.onSignedInUserInvitesCacheChanged();
    }

    @Override
    public void onUserAcceptedInvitesCacheChanged() {
        EventBus.getDefault().post(new SignedInUserAcceptedInvitesCacheChangedEvent());
        MyApp.getInstance().uiDataCtrl.onSignedInUserInvitesCacheChanged();
    }

    /**
     * Sticky, so the main screen shows the invites even when it registers later.
     */
    @Override
    public void onUserPendingInvitesChanged() {
        EventBus.getDefault().postSticky(new SignedInUserPendingInvitesCacheChangedEvent());
    }

    /**
     * Receives the uid of the baby whose settings changed.
     */
    @Override
    public void onUserBabiesSettingsCacheChanged(String babyUid) {
        EventBus.getDefault().post(new UserBabiesSettingsCacheChangedEvent(babyUid));
    }

    @Override
    public void onUserBabySettingUpdatedInFirebase(String babyUid, DataSnapshot dataSnapshot) {
        // The snapshot is passed through unchanged; the controller decides what to do with the
        // updated setting.
        MyApp.getInstance().uiDataCtrl.onUserBabySettingUpdatedInFirebase(babyUid, dataSnapshot);
    }
}
