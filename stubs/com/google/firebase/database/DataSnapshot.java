package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DataSnapshot: a key and a copy of its value. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The value read back into valueType through Gson, or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromPlain(value, valueType);
    }

    public String getKey() {
        return key;
    }
}
