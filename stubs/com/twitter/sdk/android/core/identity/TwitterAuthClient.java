/*
 * Stand-in for Twitter Kit's sign-in client (a sign-in service that can't be had here): an
 * authorization answers with the Twitter user that a test or the start set through setUser, and
 * fails when none is set. Prints one line per call.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.server.AccountServer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    /** The Twitter user of the device (a numeric id) that an authorization answers with; null when none. */
    private static String userId;
    private static String userName;
    private static TwitterSession activeSession;

    public static void setUser(String id, String name) {
        System.out.println("[Twitter] setUser " + id + " " + name);
        userId = id;
        userName = name;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        System.out.println("[Twitter] authorize");
        if (userId == null) {
            callback.failure(new TwitterException("no Twitter user on the device"));
            return;
        }
        TwitterAuthToken token = new TwitterAuthToken(AccountServer.issueChannelToken("twitter", userId));
        activeSession = new TwitterSession(token, Long.parseLong(userId), userName);
        callback.success(new Result<>(activeSession));
    }

    /**
     * null when no one is signed in.
     */
    public TwitterSession getActiveSession() {
        System.out.println("[Twitter] getActiveSession " + (activeSession == null ? null : activeSession.getUserId()));
        return activeSession;
    }

    public void clearActiveSession() {
        System.out.println("[Twitter] clearActiveSession");
        activeSession = null;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[Twitter] onActivityResult " + requestCode + " " + resultCode);
    }
}
