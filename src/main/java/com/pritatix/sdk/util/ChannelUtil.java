package com.pritatix.sdk.util;

/**
 * Sign-in channel types and the names the SDK knows them by.
 */
public class ChannelUtil {
    public static final int TYPE_GOOGLE_PLAY = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_TWITTER = 4;

    /**
     * "" for a type that is no sign-in channel.
     */
    public static String getChannelName(int channelType) {
        switch (channelType) {
            case TYPE_GOOGLE_PLAY:
                return "googleplay";
            case TYPE_FACEBOOK:
                return "facebook";
            case TYPE_TWITTER:
                return "twitter";
            default:
                return "";
        }
    }
}
