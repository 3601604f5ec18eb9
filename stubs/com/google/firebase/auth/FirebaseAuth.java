package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), a sign-in service
 * that can't be had here: e-mail and password accounts kept in memory for the process. Tasks are
 * completed on the main thread.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, null until a sign-in succeeds and after signOut. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails for an e-mail that has an account or a password under 6 characters, else signs in. */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return complete(new Result() {
            @Override
            public FirebaseUser user() throws Exception {
                if (passwords.containsKey(email)) {
                    throw new Exception("The email address is already in use by another account.");
                }
                if (password.length() < 6) {
                    throw new Exception("The given password is invalid. Password should be at least 6 characters");
                }
                passwords.put(email, password);
                users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email));
                return users.get(email);
            }
        });
    }

    /** Succeeds only with the password of an account created before. */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return complete(new Result() {
            @Override
            public FirebaseUser user() throws Exception {
                if (!password.equals(passwords.get(email))) {
                    throw new Exception("The password is invalid or the user does not have a password.");
                }
                return users.get(email);
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }

    private interface Result {
        FirebaseUser user() throws Exception;
    }

    private Task<AuthResult> complete(final Result result) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    final FirebaseUser user = result.user();
                    currentUser = user;
                    source.setResult(new AuthResult() {
                        @Override
                        public FirebaseUser getUser() {
                            return user;
                        }
                    });
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
