package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails,
 * so listeners always get null.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
