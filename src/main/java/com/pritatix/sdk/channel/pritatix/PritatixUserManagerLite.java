package com.pritatix.sdk.channel.pritatix;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login user, kept across starts, and the device's guest account, which a login falls back to
 * when no one is logged in. Both are kept as the server's JSON of the account in the app's
 * preferences.
 */
public class PritatixUserManagerLite {
    private static final String PREFERENCES = "pritatix_user";
    private static final String LOGIN_USER = "login_user";
    private static final String GUEST_USER = "guest_user";
    private static PritatixUserManagerLite instance;
    private SharedPreferences preferences;

    public static PritatixUserManagerLite getInstance() {
        if (instance == null) {
            instance = new PritatixUserManagerLite();
        }
        return instance;
    }

    /**
     * Keeps the users in this application's preferences; called once the application starts.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * null when no one is logged in.
     */
    public UserBean getLoginUser() {
        return read(LOGIN_USER);
    }

    public void setLoginUser(JSONObject account) {
        preferences.edit().putString(LOGIN_USER, account.toString()).apply();
    }

    public void clearLoginUser() {
        preferences.edit().remove(LOGIN_USER).apply();
    }

    /**
     * null when the device keeps no guest account.
     */
    public UserBean getGuestUser() {
        return read(GUEST_USER);
    }

    public void setGuestUser(JSONObject account) {
        preferences.edit().putString(GUEST_USER, account.toString()).apply();
    }

    /**
     * Forgets the device's guest account, so the next guest login makes a new one.
     */
    public void deleteGuestUser() {
        preferences.edit().remove(GUEST_USER).apply();
    }

    private UserBean read(String key) {
        String account = preferences.getString(key, null);
        if (account == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(account);
            UserBean user = new UserBean();
            user.setSid(json.getString("sid"));
            user.setUsername(json.optString("username"));
            user.setNickName(json.optString("nickName"));
            user.setToken(json.getString("token"));
            user.setChannelType(json.optInt("channelType"));
            user.setIsFast(json.optString("isFast"));
            user.setBind(json.optString("bind"));
            return user;
        } catch (JSONException e) {
            BaseUtil.logErrorMsg("PritatixUserManagerLite", key, e);
            return null;
        }
    }
}
