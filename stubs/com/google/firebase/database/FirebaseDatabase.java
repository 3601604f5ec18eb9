package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), whose server can't be had
 * here: a small working in-memory database, one tree per process. Values are kept as plain
 * maps, lists, strings, booleans and numbers made with Gson (a java.util.Date as its milliseconds),
 * children sorted by key. Listeners are called on the main thread after the call returns.
 * Setting the root to null empties the tree and forgets its listeners (a fresh database).
 */
public class FirebaseDatabase {

    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            out.value(date.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return new Date(in.nextLong());
        }
    }.nullSafe()).create();

    private static FirebaseDatabase instance;
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<ChildEventListener, List<String>>> childListeners = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized String nextPushKey() {
        return String.format("-%019d", ++pushCount);
    }

    /** A copy of the value at path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Stores the plain value at path (null removes it) and tells the child listeners. */
    synchronized void write(List<String> path, Object plain) {
        if (path.isEmpty() && plain == null) {
            root.clear();
            childListeners.clear();
            return;
        }
        List<Set<String>> before = new ArrayList<>();
        for (Map.Entry<ChildEventListener, List<String>> e : childListeners) {
            before.add(new HashSet<>(childKeys(e.getValue())));
        }
        if (path.isEmpty()) {
            root.clear();
            if (plain instanceof Map) {
                root.putAll(asMap(plain));
            }
        } else {
            set(root, path, 0, plain);
        }
        for (int i = 0; i < childListeners.size(); i++) {
            Map.Entry<ChildEventListener, List<String>> e = childListeners.get(i);
            for (String key : childKeys(e.getValue())) {
                if (!before.get(i).contains(key)) {
                    postChildAdded(e.getKey(), e.getValue(), key);
                }
            }
        }
    }

    /**
     * Registers the listener (once more if it is registered already, each registration then hears
     * every child) and sends it the last limit children (all when limit < 0).
     */
    synchronized void addChildListener(List<String> path, int limit, ChildEventListener listener) {
        childListeners.add(new AbstractMap.SimpleEntry<>(listener, path));
        List<String> keys = new ArrayList<>(childKeys(path));
        int from = limit < 0 ? 0 : Math.max(0, keys.size() - limit);
        for (String key : keys.subList(from, keys.size())) {
            postChildAdded(listener, path, key);
        }
    }

    /** Forgets one registration of the listener at path, whatever its limit. */
    synchronized void removeChildListener(List<String> path, ChildEventListener listener) {
        childListeners.remove(new AbstractMap.SimpleEntry<>(listener, path));
    }

    private void postChildAdded(final ChildEventListener listener, List<String> path, String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        final DataSnapshot snapshot = new DataSnapshot(key, read(childPath));
        final String previousKey = ((TreeMap<String, Object>) nodeAt(path)).lowerKey(key);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onChildAdded(snapshot, previousKey);
            }
        });
    }

    private Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private Set<String> childKeys(List<String> path) {
        Object node = nodeAt(path);
        return node instanceof Map ? asMap(node).keySet() : new HashSet<String>();
    }

    /** Sets node[path[i..]] to value; returns true when node is left empty (to be pruned). */
    private static boolean set(Map<String, Object> node, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
        } else {
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return node.isEmpty();
                }
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            if (set(asMap(child), path, i + 1, value)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static Object copy(Object o) {
        if (o instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<String, Object> e : asMap(o).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object item : (List<?>) o) {
                l.add(copy(item));
            }
            return l;
        }
        return o;
    }

    /** An object (or plain value) as plain maps, lists and primitives; an empty map is null. */
    static Object toPlain(Object value) {
        return value == null ? null : plain(GSON.toJsonTree(value));
    }

    private static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                Object v = plain(entry.getValue());
                if (v != null) {
                    m.put(entry.getKey(), v);
                }
            }
            return m.isEmpty() ? null : m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                l.add(plain(item));
            }
            return l;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String s = p.getAsString();
            return s.contains(".") || s.contains("e") || s.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
        }
        return p.getAsString();
    }

    static <T> T fromPlain(Object plain, Class<T> valueType) {
        return plain == null ? null : GSON.fromJson(GSON.toJsonTree(plain), valueType);
    }
}
