// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-process database whose data
// is a tree of nested maps held in memory (nothing is stored or sent anywhere). Listeners are told
// of changes on the main looper, as with the real SDK. ".info/connected" reads true while online.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    static final String URL = "memory://firebase";
    private static final String CONNECTED = ".info/connected";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastPushRandom = new int[12];
    private static long lastPushMillis;
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = ClassMapper.newNode();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Runnable> unacknowledged = new ArrayList<>();
    private final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so ".info/connected" listeners first hear true, whereas the SDK reports false
     * until its connection is made.
     */
    private boolean online = true;
    private Logger.Level logLevel = Logger.Level.INFO;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        // The app argument is ignored and every app shares this one database, whereas the SDK
        // keeps one instance per app.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Nothing is kept on disk: the data lives only as long as the process.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public void setLogLevel(Logger.Level level) {
        logLevel = level;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Acknowledges the writes made while offline and tells ".info/connected" listeners.
     */
    public synchronized void goOnline() {
        if (online) return;
        online = true;
        for (Runnable ack : unacknowledged) {
            mainHandler.post(ack);
        }
        unacknowledged.clear();
        raise(CONNECTED);
    }

    /**
     * Makes the writes queued through OnDisconnect and tells ".info/connected" listeners.
     */
    public synchronized void goOffline() {
        if (!online) return;
        online = false;
        for (Map.Entry<String, Object> write : onDisconnectWrites.entrySet()) {
            set(write.getKey(), write.getValue());
        }
        List<String> paths = new ArrayList<>(onDisconnectWrites.keySet());
        paths.add(CONNECTED);
        onDisconnectWrites.clear();
        raise(paths.toArray(new String[0]));
    }

    synchronized void onDisconnect(String path, Object value) {
        onDisconnectWrites.put(path, ClassMapper.toTree(value));
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : segments(child)) {
            joined.append(joined.length() == 0 ? "" : "/").append(segment);
        }
        return joined.toString();
    }

    /**
     * A 20-character key: 8 characters of time, then 12 random ones, counted up within the same
     * millisecond so that keys sort in the order they were made.
     */
    static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameMillis = now == lastPushMillis;
        lastPushMillis = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameMillis) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastPushRandom[i] == 63; i--) lastPushRandom[i] = 0;
            if (i >= 0) lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    /**
     * Applies all paths of one write, raises the events, and acknowledges the write.
     */
    synchronized Task<Void> write(final DatabaseReference ref, Map<String, Object> update,
                                  final DatabaseReference.CompletionListener listener) {
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            String path = join(ref.path, entry.getKey());
            Object value = ClassMapper.toTree(entry.getValue());
            if (logLevel == Logger.Level.DEBUG) Log.d("FirebaseDatabase", "set " + path + " = " + value);
            set(path, value);
            paths.add(path);
        }
        raise(paths.toArray(new String[0]));

        final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        Runnable ack = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(null, ref);
                completion.setResult(null);
            }
        };
        if (online) {
            mainHandler.post(ack);
        } else {
            unacknowledged.add(ack);
        }
        return completion.getTask();
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        List<String> keys = segments(path);
        if (keys.isEmpty()) {
            root.clear();
            // Unlike the SDK, which can hold a plain value at the root, a value that is not a map
            // written here leaves the root empty.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            nodes.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = ClassMapper.newNode();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        // Empty parents are dropped, as the database keeps no empty nodes.
        for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
            nodes.get(i).remove(keys.get(i));
            node = nodes.get(i);
        }
    }

    private Object read(String path) {
        // Only ".info/connected" is answered; other ".info" paths, such as the SDK's
        // serverTimeOffset, read the stored tree here.
        if (path.equals(CONNECTED)) return online;
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                             boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        if (!once) registrations.add(registration);
        registration.update(read(query.path));
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && (query.isDefault() ? registration.query.path.equals(query.path)
                    : registration.query.spec().equals(query.spec()))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * Recomputes every registration whose location is at, above or below a changed path.
     */
    private void raise(String... changedPaths) {
        for (Registration registration : registrations) {
            for (String changed : changedPaths) {
                String path = registration.query.path;
                if (path.equals(changed) || path.isEmpty() || changed.isEmpty()
                        || path.startsWith(changed + "/") || changed.startsWith(path + "/")) {
                    registration.update(read(path));
                    break;
                }
            }
        }
    }

    /**
     * One listener on one query, with what it was last told, so that only changes are reported.
     */
    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private boolean told;
        private Object lastValue;
        private Map<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        @SuppressWarnings("unchecked")
        void update(Object node) {
            final Object value = query.view(node);
            if (valueListener != null) {
                if (told && (value == null ? lastValue == null : value.equals(lastValue))) return;
                told = true;
                lastValue = value;
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(new DataSnapshot(query.getRef(), value));
                    }
                });
                return;
            }

            Map<String, Object> children = value instanceof Map ? (Map<String, Object>) value
                    : new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> old : lastChildren.entrySet()) {
                if (!children.containsKey(old.getKey())) {
                    final DataSnapshot removed = new DataSnapshot(query.getRef().child(old.getKey()), old.getValue());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(removed);
                        }
                    });
                }
            }
            String previous = null;
            // No move event is raised here when a child's place in the query order changes; only
            // added, changed and removed are reported.
            for (Map.Entry<String, Object> child : children.entrySet()) {
                final boolean added = !lastChildren.containsKey(child.getKey());
                if (added || !child.getValue().equals(lastChildren.get(child.getKey()))) {
                    final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(child.getKey()), child.getValue());
                    final String previousKey = previous;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (added) {
                                childListener.onChildAdded(snapshot, previousKey);
                            } else {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        }
                    });
                }
                previous = child.getKey();
            }
            lastChildren = children;
        }

        private void post(final Runnable event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) event.run();
                }
            });
        }
    }
}
