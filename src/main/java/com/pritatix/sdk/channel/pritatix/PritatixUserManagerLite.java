package com.pritatix.sdk.channel.pritatix;

import com.pritatix.sdk.bean.UserBean;

/**
 * The login user, kept across starts.
 */
public class PritatixUserManagerLite {
    private static PritatixUserManagerLite instance;

    public static PritatixUserManagerLite getInstance() {
        if (instance == null) {
            instance = new PritatixUserManagerLite();
        }
        return instance;
    }

    public UserBean getLoginUser() {
        return null;
    }

    public void deleteGuestUser() {
    }
}
