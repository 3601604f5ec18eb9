package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
 * {@link FirebaseDatabase}.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, -1);
    }

    /** The reference at path below this one; path may hold several keys ("a/b"). */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores the value (an object goes in as Gson makes it); null removes the node. */
    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.toPlain(value));
    }

    /**
     * Gives the handler the current value, stores what it sets, then calls onComplete on the main
     * thread.
     */
    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot snapshot;
        synchronized (database) {
            MutableData data = new MutableData(database.read(path));
            Transaction.Result result = handler.doTransaction(data);
            database.write(path, result.data.value);
            snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), database.read(path));
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, snapshot);
            }
        });
    }
}
