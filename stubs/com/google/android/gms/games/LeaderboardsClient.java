/*
 * Stand-in for Google Play games leaderboards (a Google service that can't be had here): keeps the
 * best score of each leaderboard and prints one line per call it receives.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new LinkedHashMap<>();

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
        System.out.println("[PlayGames] submitScore " + leaderboardId + " " + score + " best=" + bestScores.get(leaderboardId));
    }

    /**
     * The screen that lists all leaderboards.
     */
    public Intent getAllLeaderboardsIntent() {
        System.out.println("[PlayGames] getAllLeaderboardsIntent scores=" + bestScores);
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
