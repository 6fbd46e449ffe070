// Stand-in for Firebase Authentication (com.google.firebase.auth): FirebaseUser, the signed-in
// account as seen on the device. isEmailVerified() is a cached flag, refreshed from
// LocalAccountStore only by reload(), as with the real service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private volatile boolean emailVerified;

    FirebaseUser(String uid, String email, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** The flag as of sign-in or the last finished reload(). */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Refreshes the cached account state; fails with ERROR_USER_NOT_FOUND if the account is gone. */
    public Task<Void> reload() {
        return MainThreadTask.start(new MainThreadTask.Operation<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                LocalAccountStore.Account account = account();
                synchronized (LocalAccountStore.class) {
                    emailVerified = account.emailVerified;
                }
                return null;
            }
        });
    }

    /** "Sends" the verification e-mail: only counted (see LocalAccountStore.markEmailVerified). */
    public Task<Void> sendEmailVerification() {
        return MainThreadTask.start(new MainThreadTask.Operation<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                LocalAccountStore.Account account = account();
                synchronized (LocalAccountStore.class) {
                    account.verificationEmailsSent++;
                }
                return null;
            }
        });
    }

    private LocalAccountStore.Account account() throws FirebaseAuthException {
        LocalAccountStore.Account account = LocalAccountStore.findByUid(uid);
        if (account == null) {
            throw LocalAccountStore.userNotFound();
        }
        return account;
    }
}
