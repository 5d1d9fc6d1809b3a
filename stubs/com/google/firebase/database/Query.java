// Stand-in for Firebase Realtime Database's Query: ordering, range and limit over the children of
// one location of the in-memory database, and the listeners on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    private final int limit;

    Query(FirebaseDatabase db, String path) {
        this(db, path, null, null, null, 0);
    }

    private Query(FirebaseDatabase db, String path, String orderBy, Object start, Object end, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String childPath) {
        // The SDK throws on a second orderBy call; here the later call replaces the first.
        return new Query(db, path, childPath, start, end, limit);
    }

    public Query startAt(double value) {
        return new Query(db, path, orderBy, value, end, limit);
    }

    public Query equalTo(String value) {
        // The SDK throws when equalTo and startAt are combined; here equalTo overwrites the start.
        return new Query(db, path, orderBy, value, value, limit);
    }

    public Query limitToFirst(int limit) {
        // The SDK rejects a limit below 1 or a second limit; here 0 means no limit and the last
        // call wins.
        return new Query(db, path, orderBy, start, end, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    /**
     * The listener gets the current value once and is then dropped.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    /**
     * On a plain location this removes the listener from every query at that location too, as
     * the real database does.
     */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    boolean isDefault() {
        return orderBy == null && start == null && end == null && limit == 0;
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limit;
    }

    /**
     * What this query sees of the node stored at its path: a copy of the node for a plain
     * location, else the matching children in query order (null when none match).
     */
    Object view(Object node) {
        if (isDefault()) return ClassMapper.copy(node);
        if (!(node instanceof Map)) return null;

        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            Object value = orderValue(child);
            if ((start == null || compare(value, start) >= 0) && (end == null || compare(value, end) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Query.this.compare(orderValue(a), orderValue(b));
                return c != 0 ? c : ClassMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && children.size() > limit) {
            children = children.subList(0, limit);
        }

        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), ClassMapper.copy(child.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy == null) return child.getKey();
        Object value = child.getValue();
        for (String key : FirebaseDatabase.segments(orderBy)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /**
     * Firebase value order: null, false, true, numbers, strings, then objects. Without an order
     * the children are ordered by key.
     */
    private int compare(Object a, Object b) {
        // The SDK's default order is by priority, so unlike there a startAt without orderByChild
        // filters keys here.
        if (orderBy == null) {
            return ClassMapper.KEY_ORDER.compare(String.valueOf(a), String.valueOf(b));
        }
        int rank = rank(a) - rank(b);
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }
}
