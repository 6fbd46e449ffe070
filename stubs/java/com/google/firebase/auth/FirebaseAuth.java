// Stand-in for Firebase Authentication (com.google.firebase.auth): FirebaseAuth, e-mail and
// password sign-in against the in-memory LocalAccountStore (one store per process; see there for
// the test helpers). Tasks and listeners run on the main thread: the operation is posted with
// android.os.Handler(Looper.getMainLooper()), so under Robolectric a test idles the main looper to
// see results. signOut() and getCurrentUser() are synchronous. Empty or null e-mail/password
// arguments throw IllegalArgumentException at the call, before any task exists.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Called once soon after it is added (on the main thread), then on every sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        authStateListeners.add(listener);
        MainThreadTask.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /** Called once soon after it is added (on the main thread), then on every sign-in and sign-out. */
    public void addIdTokenListener(final IdTokenListener listener) {
        idTokenListeners.add(listener);
        MainThreadTask.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onIdTokenChanged(FirebaseAuth.this);
            }
        });
    }

    /** Signs out at once; listeners hear of it on the main thread. */
    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            MainThreadTask.postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    /**
     * Creates the account and signs it in (unverified). Fails with ERROR_INVALID_EMAIL,
     * ERROR_WEAK_PASSWORD (under 6 characters) or ERROR_EMAIL_ALREADY_IN_USE.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        requireNonEmpty(email);
        requireNonEmpty(password);
        return MainThreadTask.start(new MainThreadTask.Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                LocalAccountStore.Account account = LocalAccountStore.create(email, password);
                return signIn(account);
            }
        });
    }

    /** Signs in; fails with ERROR_USER_NOT_FOUND or ERROR_WRONG_PASSWORD. */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        requireNonEmpty(email);
        requireNonEmpty(password);
        return MainThreadTask.start(new MainThreadTask.Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                LocalAccountStore.Account account = LocalAccountStore.find(email);
                if (account == null) {
                    throw LocalAccountStore.userNotFound();
                }
                if (!account.password.equals(password)) {
                    throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
                }
                return signIn(account);
            }
        });
    }

    /** "Sends" the reset e-mail: only counted; fails with ERROR_USER_NOT_FOUND for an unknown address. */
    public Task<Void> sendPasswordResetEmail(final String email) {
        requireNonEmpty(email);
        return MainThreadTask.start(new MainThreadTask.Operation<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                synchronized (LocalAccountStore.class) {
                    LocalAccountStore.Account account = LocalAccountStore.find(email);
                    if (account == null) {
                        throw LocalAccountStore.userNotFound();
                    }
                    account.passwordResetEmailsSent++;
                }
                return null;
            }
        });
    }

    /** Used by LocalAccountStore.reset(): signs out without calling listeners. */
    void clearCurrentUser() {
        currentUser = null;
    }

    private AuthResult signIn(LocalAccountStore.Account account) {
        synchronized (LocalAccountStore.class) {
            currentUser = new FirebaseUser(account.uid, account.email, account.emailVerified);
        }
        notifyListeners();
        return new AuthResult() {
        };
    }

    private void notifyListeners() {
        for (AuthStateListener listener : authStateListeners) {
            listener.onAuthStateChanged(this);
        }
        for (IdTokenListener listener : idTokenListeners) {
            listener.onIdTokenChanged(this);
        }
    }

    private static void requireNonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
