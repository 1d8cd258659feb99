/*
 * Stand-in for Facebook's share dialog (the Facebook app, which can't be had here): posts the link or
 * photo it is handed and answers success with the post's id. Prints one line per call it receives.
 */
package com.facebook.share.widget;

public class ShareDialog {
    private static int lastPostId;

    public static void shareLink(String linkUrl, String title, String description, String imageUrl, Callback callback) {
        System.out.println("[Facebook] shareLink " + linkUrl + " " + title + " " + description + " " + imageUrl);
        callback.onSuccess(String.valueOf(++lastPostId));
    }

    public static void sharePhoto(String photoUri, Callback callback) {
        System.out.println("[Facebook] sharePhoto " + photoUri);
        callback.onSuccess(String.valueOf(++lastPostId));
    }

    public interface Callback {
        void onSuccess(String postId);
    }
}
