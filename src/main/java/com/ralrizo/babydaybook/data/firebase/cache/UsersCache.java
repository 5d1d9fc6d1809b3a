/*
 * Keeps an in-memory map of User records keyed by uid, seeded at construction from a JSON string
 * set in cached prefs and kept current by Firebase child listeners attached per user on first
 * lookup. getUserFromCache starts listening and then returns whatever the map currently holds. A
 * snapshot that maps to a User with a uid updates the map, notifies the callback and rewrites the
 * whole prefs set. Snapshots without a value, or mapping to no User or to one without a uid, are
 * ignored.
 */
package com.ralrizo.babydaybook.data.firebase.cache;

import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.cache.callbacks.FirebaseCacheCallbacks;
import com.ralrizo.babydaybook.data.firebase.interfaces.FirebaseInterfaces;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.CachedPrefsMgr;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class UsersCache implements FirebaseInterfaces.UsersCacheInterface, ChildEventListener
{
    private DatabaseReference usersRef;
    private FirebaseCacheCallbacks.UsersCallback callback;
    /**
     * Concurrent map because it is filled from prefs at construction, updated from listener
     * callbacks, and read by getUserFromCache.
     */
    private ConcurrentHashMap<String, User> usersByUid = new ConcurrentHashMap<>();
    /**
     * Uid to attached listener; every value is this instance, and a key's presence is what stops a
     * second query for that uid.
     */
    private ConcurrentHashMap<String, ChildEventListener> userListeners = new ConcurrentHashMap<>();

    public UsersCache(DatabaseReference dbReference,
                      FirebaseCacheCallbacks.UsersCallback callback)
    {
        this.usersRef = dbReference.child("users");
        this.callback = callback;
        Set<String> usersCacheSet = CachedPrefsMgr.getInstance()
                .getCachedPrefStringSet("users_cache");
        loadUsersFromCache(usersCacheSet);
    }

    @Override
    public User getUserFromCache(String userUid)
    {
        // Listening starts before the read, so the first call for a uid not yet in the map returns
        // null.
        startListeningToUser(userUid);
        return usersByUid.get(userUid);
    }

    /**
     * Records without a uid are skipped; when two strings share a uid the one read later wins.
     */
    private void loadUsersFromCache(Set<String> usersCacheSet)
    {
        for (String userStr : usersCacheSet)
        {
            User user = User.fromJsonString(userStr);
            String userUid = user.getUid();
            if (userUid != null)
                usersByUid.put(userUid, user);
        }
    }

    private void startListeningToUser(String userUid)
    {
        if (StringUtils.isEmpty(userUid))
            return;
        if (!FirebaseAuthMgr.getInstance().isAuthenticated())
            return;

        if (userListeners.containsKey(userUid))
            return;

        User user = usersByUid.get(userUid);
        // With nothing cached, the query matches the child whose uid equals userUid; with a cached
        // user it starts past the cached svt, e.g. 75 starts at 76.
        if (user == null)
        {
            usersRef.child(userUid).orderByChild("uid").equalTo(userUid)
                    .addChildEventListener(UsersCache.this);
        }
        else
        {
            usersRef.child(userUid).orderByChild("svt")
                    .startAt(user.getSvt() + 1)
                    .addChildEventListener(UsersCache.this);
        }
        // Recorded after the query is attached, so a repeat call returns at the containsKey check.
        userListeners.put(userUid, UsersCache.this);
    }

    private void stopListeningToUser(String userUid)
    {
        if (StringUtils.isEmpty(userUid))
            return;
        ChildEventListener listener = userListeners.get(userUid);
        if (listener != null)
        {
            usersRef.child(userUid).removeEventListener(listener);
            userListeners.remove(userUid);
        }
    }

    public void removeAllFromUsersListenersMap()
    {
        // stopListeningToUser removes entries while this loop runs; ConcurrentHashMap iterators
        // tolerate that without throwing.
        for (Map.Entry<String, ChildEventListener> entry : userListeners.entrySet())
        {
            stopListeningToUser(entry.getKey());
        }
    }

    private void handleUserSnapshot(DataSnapshot dataSnapshot)
    {
        AppLog.d("dataSnapshot: " + dataSnapshot);

        // Unlike BabiesCache, a snapshot with no value neither removes the user nor detaches the
        // listener, and no callback fires.
        if (dataSnapshot.getValue() != null)
        {
            User user = dataSnapshot.getValue(User.class);
            if ((user != null) && (user.getUid() != null))
            {
                // The callback and the save run only when a user was actually stored, with
                // listeners told before prefs are rewritten.
                usersByUid.put(user.getUid(), user);
                callback.onUsersCacheChanged();
                saveUsersToCache();
            }
        }
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s)
    {
        AppLog.d("");
        handleUserSnapshot(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s)
    {
        AppLog.d("dataSnapshot: " + dataSnapshot);
        handleUserSnapshot(dataSnapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot)
    {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s)
    {

    }

    @Override
    public void onCancelled(DatabaseError databaseError)
    {
        AppLog.d(databaseError.toString());
    }

    /**
     * Rebuilds the full set from the map on every call and replaces the stored set; entries with
     * an empty uid are not written.
     */
    private void saveUsersToCache()
    {
        Iterator<Map.Entry<String, User>> it = usersByUid.entrySet().iterator();
        Set<String> usersCacheSet = new HashSet<>();
        while (it.hasNext())
        {
            User user = it.next().getValue();
            if (StringUtils.isNotEmpty(user.getUid()))
            {
                usersCacheSet.add(user.toJsonString());
                AppLog.d("user.getSvt(): " + user.getSvt());
            }
        }
        CachedPrefsMgr.getInstance().setCachedPrefStringSet(
                "users_cache", usersCacheSet);
    }
}
