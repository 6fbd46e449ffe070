/*
 * Wraps the shared FirebaseAuth instance for email and password accounts, turning each
 * asynchronous Firebase task into one call of onSuccess or onFailed on the caller's
 * InterfaceNetworkCallback. A lazily built singleton registers its auth listeners when it is
 * constructed, and every query reads the current user fresh from FirebaseAuth rather than storing
 * it. Email verification gates identity: getUserId and verifiedUserSynced both go through
 * isEmailVerified, so an unverified user has no id here.
 */
package com.cg.android.ptracker.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseManager {
    private static FirebaseManager instance;
    private static final String TAG = FirebaseManager.class.getSimpleName();

    /**
     * Creates the manager on the first call, which also registers its listeners, and returns that
     * same object afterwards.
     */
    public static FirebaseManager getInstance(){
        if(instance == null){
            instance = new FirebaseManager();
        }
        return instance;
    }

    private FirebaseManager(){
        setupListeners();
    }

    /**
     * This method is public, so calling it again after the constructor adds another pair of
     * listeners to FirebaseAuth; the auth-state listener only reads the current user, and the
     * token listener has an empty body.
     */
    public void setupListeners(){
        getAuthInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        });
        getAuthInstance().addIdTokenListener(new FirebaseAuth.IdTokenListener() {
            @Override
            public void onIdTokenChanged(FirebaseAuth firebaseAuth) {
            }
        });
    }

    private FirebaseAuth getAuthInstance(){
        return FirebaseAuth.getInstance();
    }

    //region Account Authentication
    public void logout(InterfaceNetworkCallback interfaceNetworkCallback){
        // signOut is not handed back as a task, so checking the current user straight after it
        // tells whether sign-out took effect without waiting.
        getAuthInstance().signOut();
        if(getAuthInstance().getCurrentUser() == null){
            interfaceNetworkCallback.onSuccess();
        }else{
            interfaceNetworkCallback.onFailed();
        }
    }

    public void createAccount(String email, String password, InterfaceNetworkCallback interfaceNetworkCallback){
        // A call that throws before any task exists is reported as onFailed by the catch below;
        // otherwise the completion listener reports exactly one outcome once Firebase finishes.
        try {
            getAuthInstance().createUserWithEmailAndPassword(email,password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                interfaceNetworkCallback.onSuccess();
                            }else{
                                interfaceNetworkCallback.onFailed();
                            }
                        }
                    });
        }catch (Exception e){
            interfaceNetworkCallback.onFailed();
        }
    };

    public void login(String email, String password, InterfaceNetworkCallback interfaceNetworkCallback){
        // Mirrors createAccount; a successful task means the user is now FirebaseAuth's current
        // user.
        try {
            getAuthInstance().signInWithEmailAndPassword(email,password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                interfaceNetworkCallback.onSuccess();
                            }else{
                                interfaceNetworkCallback.onFailed();
                            }
                        }
                    });
        }catch (Exception e){
            interfaceNetworkCallback.onFailed();
        }
    };

    public boolean isLoggedIn(){
        return getCurrentUser()!=null;
    }

    public boolean isEmailVerified(){
        if(getCurrentUser()!=null){
            // reload() returns a task that is not awaited here, so the next line reads the
            // verified flag as it was cached before this refresh completes.
            getCurrentUser().reload();
            return getCurrentUser().isEmailVerified();
        }
        return false;
    }

    public void sendEmailVerification(InterfaceNetworkCallback interfaceNetworkCallback){
        // With no signed-in user, this fails at once without contacting Firebase.
        if(getCurrentUser() == null) {
            interfaceNetworkCallback.onFailed();
            return;
        }
        try {
            getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(task.isSuccessful()){
                        interfaceNetworkCallback.onSuccess();
                    }else{
                        interfaceNetworkCallback.onFailed();
                    }
                }
            });
        }catch (Exception e){
            interfaceNetworkCallback.onFailed();
        }
    }

    public void sendPasswordResetEmail(String email,InterfaceNetworkCallback interfaceNetworkCallback){
        try{
            getAuthInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(task.isSuccessful()){
                        interfaceNetworkCallback.onSuccess();
                    }else{
                        interfaceNetworkCallback.onFailed();
                    }
                }
            });
        }catch (Exception e){
            interfaceNetworkCallback.onFailed();
        }
    }
    public String getUserId(){
        // An empty string stands for no usable id and covers both a signed-out and an unverified
        // user; AuthSource relies on this to return empty channel lists.
        return isEmailVerified()?getCurrentUser().getUid():"";
    }

    public boolean verifiedUserSynced(){
        return isEmailVerified();
    }

    public String getCurrentUserEmail(){
        return getCurrentUser()!=null?getCurrentUser().getEmail():"";
    }

    public void reloadIsEmailVerified(InterfaceNetworkCallback interfaceNetworkCallback){
        // Unlike isEmailVerified, this waits for the reload to finish, so after onSuccess a later
        // isEmailVerified call reads the refreshed flag.
        if(getCurrentUser() != null)
            getCurrentUser().reload().addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    interfaceNetworkCallback.onSuccess();
                }else{
                    interfaceNetworkCallback.onFailed();
                }
            });
        else
            interfaceNetworkCallback.onFailed();
    }

    /**
     * The user is read on every use instead of kept in a field, so each method sees sign-in and
     * sign-out changes as soon as they happen.
     */
    private FirebaseUser getCurrentUser(){
        return getAuthInstance().getCurrentUser();
    }

    //endregion
}
