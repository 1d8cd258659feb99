/*
 * Stand-in for the IronSource ads SDK (an ad network that can't be had here). Once initialised
 * with an app key it has a rewarded video, which a show plays to its end: opened, started, ended,
 * rewarded, closed. Prints one line per call it receives.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static String appKey;
    private static RewardedVideoListener listener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        System.out.println("[IronSource] init appKey=" + appKey);
        IronSource.appKey = appKey;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        System.out.println("[IronSource] setRewardedVideoListener");
        listener = rewardedVideoListener;
    }

    public static void setAdaptersDebug(boolean enabled) {
        System.out.println("[IronSource] setAdaptersDebug " + enabled);
    }

    public static boolean isRewardedVideoAvailable() {
        boolean available = appKey != null && !appKey.isEmpty();
        System.out.println("[IronSource] isRewardedVideoAvailable " + available);
        return available;
    }

    public static void showRewardedVideo(String placementName) {
        System.out.println("[IronSource] showRewardedVideo " + placementName);
        if (listener == null) {
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(placementName));
        listener.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) {
        System.out.println("[IronSource] onResume");
    }

    public static void onPause(Activity activity) {
        System.out.println("[IronSource] onPause");
    }
}
