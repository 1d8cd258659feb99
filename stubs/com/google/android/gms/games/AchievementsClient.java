/*
 * Stand-in for Google Play games achievements (a Google service that can't be had here): keeps the
 * unlocked achievements and prints one line per call it receives.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    private static final Set<String> unlocked = new LinkedHashSet<>();

    public void unlock(String achievementId) {
        boolean added = unlocked.add(achievementId);
        System.out.println("[PlayGames] unlock " + achievementId + (added ? "" : " (already unlocked)"));
    }

    /**
     * The screen that lists the achievements.
     */
    public Intent getAchievementsIntent() {
        System.out.println("[PlayGames] getAchievementsIntent unlocked=" + unlocked);
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
