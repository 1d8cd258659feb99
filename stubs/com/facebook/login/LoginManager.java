/*
 * Stand-in for Facebook login (a sign-in service that can't be had here): a login answers with
 * the Facebook user that a test or the start set through setUser, and fails when none is set.
 * Prints one line per call.
 */
package com.facebook.login;

import android.content.Intent;

import com.pritatix.server.AccountServer;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    /** The Facebook user of the device that a login answers with; null when none. */
    private static String userId;
    private static String userName;
    private LoginResult loggedIn;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setUser(String id, String name) {
        System.out.println("[FacebookLogin] setUser " + id + " " + name);
        userId = id;
        userName = name;
    }

    public void logIn(LoginCallback callback) {
        System.out.println("[FacebookLogin] logIn");
        if (userId == null) {
            callback.onError("no Facebook user on the device");
            return;
        }
        loggedIn = new LoginResult(userId, userName, AccountServer.issueChannelToken("facebook", userId));
        callback.onSuccess(loggedIn);
    }

    /**
     * null when no one is logged in.
     */
    public LoginResult getLoggedIn() {
        System.out.println("[FacebookLogin] getLoggedIn " + (loggedIn == null ? null : loggedIn.getUserId()));
        return loggedIn;
    }

    public void logOut() {
        System.out.println("[FacebookLogin] logOut");
        loggedIn = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[FacebookLogin] onActivityResult " + requestCode + " " + resultCode);
        return false;
    }

    public interface LoginCallback {
        void onSuccess(LoginResult result);

        void onError(String message);
    }
}
