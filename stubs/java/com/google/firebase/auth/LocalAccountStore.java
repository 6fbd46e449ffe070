// Stand-in for Firebase Authentication (com.google.firebase.auth): LocalAccountStore, the
// accounts of the stand-in sign-in service. There is no server and no mail: accounts live in a
// static in-memory map for the life of the process (FirebaseAuth.getInstance() takes no Context,
// so nothing is written to disk), keyed by e-mail address ignoring case. Sent e-mails are only
// counted.
//
// FOR TESTS: the public static methods below are stand-in-only helpers.
//  - markEmailVerified(email) plays the user clicking the link in the verification e-mail. As
//    with the real service, a signed-in FirebaseUser keeps its cached isEmailVerified() flag
//    until FirebaseUser.reload() finishes (idle the main looper after calling it).
//  - reset() forgets every account and signs out; call it between tests, since the store is
//    static.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class LocalAccountStore {

    static final class Account {
        final String uid;
        final String email;
        final String password;
        boolean emailVerified;
        int verificationEmailsSent;
        int passwordResetEmailsSent;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private LocalAccountStore() {
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static synchronized Account find(String email) {
        return email == null ? null : ACCOUNTS.get(key(email));
    }

    static synchronized Account findByUid(String uid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /** Adds an account, or fails like the service for a bad address, short password or duplicate. */
    static synchronized Account create(String email, String password) throws FirebaseAuthException {
        String trimmed = email.trim();
        int at = trimmed.indexOf('@');
        if (at <= 0 || at != trimmed.lastIndexOf('@') || at == trimmed.length() - 1
                || trimmed.indexOf('.', at) < 0 || trimmed.endsWith(".") || trimmed.contains(" ")) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (password.length() < 6) {
            throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        if (ACCOUNTS.containsKey(key(trimmed))) {
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        Account account = new Account(uid, trimmed, password);
        ACCOUNTS.put(key(trimmed), account);
        return account;
    }

    static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    // ---- Test helpers (stand-in only) ----

    /**
     * Test helper: adds an account directly, as if it had been created earlier (no sign-in).
     * Returns false when the address is malformed, the password shorter than 6 characters or
     * the account already exists.
     */
    public static synchronized boolean addAccount(String email, String password, boolean emailVerified) {
        try {
            create(email, password).emailVerified = emailVerified;
            return true;
        } catch (FirebaseAuthException e) {
            return false;
        }
    }

    /**
     * Test helper: marks the account's e-mail address verified, as clicking the link in the
     * verification e-mail would. Returns false when there is no such account. A signed-in
     * FirebaseUser sees it after its reload() task finishes.
     */
    public static synchronized boolean markEmailVerified(String email) {
        Account account = find(email);
        if (account == null) {
            return false;
        }
        account.emailVerified = true;
        return true;
    }

    /** Test helper: whether an account exists for this address. */
    public static synchronized boolean hasAccount(String email) {
        return find(email) != null;
    }

    /** Test helper: the stored verified flag (false when there is no such account). */
    public static synchronized boolean isEmailVerified(String email) {
        Account account = find(email);
        return account != null && account.emailVerified;
    }

    /** Test helper: how many verification e-mails were "sent" to this account. */
    public static synchronized int getVerificationEmailCount(String email) {
        Account account = find(email);
        return account == null ? 0 : account.verificationEmailsSent;
    }

    /** Test helper: how many password reset e-mails were "sent" to this account. */
    public static synchronized int getPasswordResetEmailCount(String email) {
        Account account = find(email);
        return account == null ? 0 : account.passwordResetEmailsSent;
    }

    /** Test helper: forgets every account and signs out (no auth listener is called). */
    public static void reset() {
        synchronized (LocalAccountStore.class) {
            ACCOUNTS.clear();
        }
        FirebaseAuth.getInstance().clearCurrentUser();
    }
}
