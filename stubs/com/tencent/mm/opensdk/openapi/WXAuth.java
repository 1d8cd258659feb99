/*
 * Stand-in for WeChat sign-in (a sign-in service that can't be had here): an authorization
 * answers with the WeChat user that a test or the start set through setUser, and is denied when
 * none is set. Prints one line per call.
 */
package com.tencent.mm.opensdk.openapi;

import com.pritatix.server.AccountServer;

public class WXAuth {
    /** The WeChat user of the device that an authorization answers with; null when none. */
    private static String openId;
    private static String nickname;
    private static User authorized;

    public static void setUser(String id, String name) {
        System.out.println("[WeChat] setUser " + id + " " + name);
        openId = id;
        nickname = name;
    }

    public static void authorize(AuthListener listener) {
        System.out.println("[WeChat] authorize");
        if (openId == null) {
            listener.onDenied("no WeChat user on the device");
            return;
        }
        authorized = new User(openId, nickname, AccountServer.issueChannelToken("wechat", openId));
        listener.onAuthorized(authorized);
    }

    /**
     * null when no one is authorized.
     */
    public static User getAuthorizedUser() {
        System.out.println("[WeChat] getAuthorizedUser " + (authorized == null ? null : authorized.openId));
        return authorized;
    }

    public static void signOut() {
        System.out.println("[WeChat] signOut");
        authorized = null;
    }

    public static class User {
        public final String openId;
        public final String nickname;
        /** The code the server checks the authorization with. */
        public final String code;

        User(String openId, String nickname, String code) {
            this.openId = openId;
            this.nickname = nickname;
            this.code = code;
        }
    }

    public interface AuthListener {
        void onAuthorized(User user);

        void onDenied(String message);
    }
}
