/*
 * Stand-in for Google Play games sign-in (a sign-in service that can't be had here): a sign-in
 * answers with the Google user that a test or the start set through setUser, and fails when none
 * is set. Prints one line per call.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.pritatix.server.AccountServer;

public class GoogleSignIn {
    /** The Google user of the device that a sign-in answers with; null when none. */
    private static String userId;
    private static String userName;
    private static GoogleSignInAccount signedIn;

    public static void setUser(String id, String displayName) {
        System.out.println("[GoogleSignIn] setUser " + id + " " + displayName);
        userId = id;
        userName = displayName;
    }

    public static void signIn(SignInListener listener) {
        System.out.println("[GoogleSignIn] signIn");
        if (userId == null) {
            listener.onFailure("no Google user on the device");
            return;
        }
        signedIn = new GoogleSignInAccount(userId, userName, AccountServer.issueChannelToken("google", userId));
        listener.onSuccess(signedIn);
    }

    /**
     * null when no one is signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount() {
        System.out.println("[GoogleSignIn] getLastSignedInAccount " + (signedIn == null ? null : signedIn.getId()));
        return signedIn;
    }

    public static void signOut() {
        System.out.println("[GoogleSignIn] signOut");
        signedIn = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[GoogleSignIn] onActivityResult " + requestCode + " " + resultCode);
    }

    public interface SignInListener {
        void onSuccess(GoogleSignInAccount account);

        void onFailure(String message);
    }
}
