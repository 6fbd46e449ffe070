// Stand-in for Firebase Authentication (com.google.firebase.auth): AuthResult, the result type
// of the create-user and sign-in tasks. The app never reads it, so it has no members here; read
// FirebaseAuth.getCurrentUser() instead.
package com.google.firebase.auth;

public interface AuthResult {
}
