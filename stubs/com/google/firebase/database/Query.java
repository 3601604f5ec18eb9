package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's Query: a node of the in-memory tree of
 * {@link FirebaseDatabase}, optionally limited to its last children (ordered by key).
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final int limit;

    Query(FirebaseDatabase database, List<String> path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    /** Sends the existing (last limit) children through onChildAdded, then every child added later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, limit, listener);
        return listener;
    }

    /** Stops one registration of the listener at this location, whatever the query's limit. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    /** Sends the current value once, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = database.read(path);
        if (limit >= 0 && value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>((Map<String, Object>) value);
            while (children.size() > limit) {
                children.pollFirstEntry();
            }
            value = children;
        }
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
