// Stand-in for Firebase Authentication (com.google.firebase.auth): FirebaseAuthException, the
// exception of a failed stand-in auth task, with an error code such as "ERROR_WRONG_PASSWORD",
// "ERROR_USER_NOT_FOUND", "ERROR_EMAIL_ALREADY_IN_USE", "ERROR_INVALID_EMAIL" or
// "ERROR_WEAK_PASSWORD".
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
