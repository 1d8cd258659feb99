/*
 * Stand-in for Facebook's app invite dialog (the Facebook app, which can't be had here): sends the
 * invite it is handed and answers success. Prints one line per call it receives.
 */
package com.facebook.share.widget;

public class AppInviteDialog {

    public static void show(String appLinkUrl, String previewImageUrl, Callback callback) {
        System.out.println("[Facebook] appInvite " + appLinkUrl + " " + previewImageUrl);
        callback.onSuccess();
    }

    public interface Callback {
        void onSuccess();
    }
}
