/*
 * Gives the rest of the app one entry point for account actions and sync channel names, passing
 * each request straight to a shared FirebaseManager. Callers learn the outcome through onSuccess
 * or onFailed on an InterfaceNetworkCallback. The channel lists depend on the current user having
 * a verified email.
 */
package com.cg.android.ptracker.auth;

import java.util.ArrayList;
import java.util.List;

public class AuthSource {
    private static AuthSource ourInstance;

    FirebaseManager firebaseManager;

    /**
     * Builds the single instance on the first call, using FirebaseManager's own shared instance,
     * then returns that same object on every later call.
     */
    public static AuthSource getInstance(){
        if(ourInstance == null){
            ourInstance = new AuthSource(FirebaseManager.getInstance());
        }
        return ourInstance;
    }

    private AuthSource(FirebaseManager firebaseManager) {
        this.firebaseManager = firebaseManager;
    }

    //region Account Authentication
    public void logout(InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.logout(interfaceNetworkCallback);
    }

    public void createAccount(String email, String password, InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.createAccount(email,password, interfaceNetworkCallback);
    }

    public void login(String email, String password, InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.login(email,password, interfaceNetworkCallback);
    };

    public boolean isLoggedIn(){
        return firebaseManager.isLoggedIn();
    }

    /**
     * Returns a one-element list holding the user id, or an empty list when getUserId yields an
     * empty string, which happens when no user is signed in or the email is not verified.
     */
    public List<String> getCblChannel(){
        List<String> cblChannelList = new ArrayList<>();

        String userId = firebaseManager.getUserId();
        if(!userId.isEmpty()){
            cblChannelList.add(userId);
        }
        return cblChannelList;
    }

    /**
     * Follows the same rule as getCblChannel but adds a suffix; for example, user id abc gives the
     * single channel abc_NOPULL.
     */
    public List<String> getCblChannelNoPull(){
        List<String> cblChannelList = new ArrayList<>();

        String userId = firebaseManager.getUserId();
        if(!userId.isEmpty()){
            cblChannelList.add(String.format("%s_NOPULL",userId));
        }
        return cblChannelList;
    }

    public String getCurrentUserEmail(){
        return firebaseManager.getCurrentUserEmail();
    }

    public boolean getIsEmailVerified(){
        return firebaseManager.isEmailVerified();
    }

    public void sendEmailVerification(InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.sendEmailVerification(interfaceNetworkCallback);
    }

    public void reloadIsEmailVerified(InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.reloadIsEmailVerified(interfaceNetworkCallback);
    }

    public void sendPasswordResetEmail(String email,InterfaceNetworkCallback interfaceNetworkCallback){
        firebaseManager.sendPasswordResetEmail(email,interfaceNetworkCallback);
    }

    //endregion
}
