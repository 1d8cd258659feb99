/*
 * Stand-in for QQ sign-in (a sign-in service that can't be had here): a login answers with the QQ
 * user that a test or the start set through setUser, and fails when none is set. Prints one line
 * per call.
 */
package com.tencent.tauth;

import android.content.Intent;

import com.pritatix.server.AccountServer;

public class Tencent {
    /** The QQ user of the device that a login answers with; null when none. */
    private static String openId;
    private static String nickname;
    private static User loggedIn;

    public static void setUser(String id, String name) {
        System.out.println("[QQ] setUser " + id + " " + name);
        openId = id;
        nickname = name;
    }

    public static void login(LoginListener listener) {
        System.out.println("[QQ] login");
        if (openId == null) {
            listener.onError("no QQ user on the device");
            return;
        }
        loggedIn = new User(openId, nickname, AccountServer.issueChannelToken("qq", openId));
        listener.onComplete(loggedIn);
    }

    /**
     * null when no one is logged in.
     */
    public static User getLoggedIn() {
        System.out.println("[QQ] getLoggedIn " + (loggedIn == null ? null : loggedIn.openId));
        return loggedIn;
    }

    public static void logout() {
        System.out.println("[QQ] logout");
        loggedIn = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[QQ] onActivityResult " + requestCode + " " + resultCode);
    }

    public static class User {
        public final String openId;
        public final String nickname;
        public final String accessToken;

        User(String openId, String nickname, String accessToken) {
            this.openId = openId;
            this.nickname = nickname;
            this.accessToken = accessToken;
        }
    }

    public interface LoginListener {
        void onComplete(User user);

        void onError(String message);
    }
}
