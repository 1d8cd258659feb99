/*
 * Stand-in for the result of a Facebook login: the user and its access token.
 */
package com.facebook.login;

public class LoginResult {
    private final String userId;
    private final String userName;
    private final String accessToken;

    LoginResult(String userId, String userName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
