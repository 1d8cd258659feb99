/*
 * Filled in by PritatixUserManagerLite.read from the stored JSON of an account; the SDK uses the
 * token for token logins, binds and reports, the sid for orders, and channelType to choose the
 * channel of a relogin.
 */
package com.pritatix.sdk.bean;

/**
 * An SDK account as the server gives it. bind is a comma list of the bound channel types.
 */
public class UserBean {
    /**
     * Required: read returns null when the stored JSON lacks sid or token.
     */
    private String sid;
    private String username;
    private String nickName;
    private String token;
    /**
     * 0 when the stored JSON has no channelType.
     */
    private int channelType;
    /**
     * "1" marks a guest account, the one the device keeps.
     */
    private String isFast;
    private String bind;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
