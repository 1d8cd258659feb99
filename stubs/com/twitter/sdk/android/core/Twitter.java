/*
 * Stand-in for Twitter Kit's entry point (a sign-in service that can't be had here): prints the
 * call it receives.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
        System.out.println("[Twitter] initialize consumerKey=" + config.authConfig.getConsumerKey());
    }
}
