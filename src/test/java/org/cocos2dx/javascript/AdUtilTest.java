/*
 * Drives AdUtil's rewarded video the way the game does, through GameRun. Action 900300 passes the
 * IronSource key and placements, action 140100 asks for a video, and GameRun.replies gives back
 * the JSON answers. The IronSource listener methods are also called directly on AdUtil to act for
 * the ad network. statuses flattens the replies so a whole sequence can be compared in one
 * assertion.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import org.json.JSONObject;

/** IronSource keeps its key for the whole run, so the test that starts without one goes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    /**
     * Each reply becomes "status content;"; for example, status 3 with "haven't Available" gives
     * "3 haven't Available;".
     */
    private static String statuses() throws Exception {
        StringBuilder statuses = new StringBuilder();
        for (JSONObject reply : GameRun.replies()) {
            statuses.append(reply.getInt("status")).append(' ').append(reply.getString("content")).append(';');
        }
        return statuses.toString();
    }

    @Test
    public void rewardedVideoUnavailableBeforeInitThenPlayedToAnAward() throws Exception {
        GameRun.start();
        // Before any 900300 there is no key, so the request gets status 3 and the reply keeps the
        // slot.
        GameRun.call("{\"action\":140100,\"slot\":\"chest\"}");
        List<JSONObject> replies = GameRun.replies();
        assertEquals("{\"action\":140100,\"slot\":\"chest\",\"content\":\"haven't Available\",\"status\":3}",
                replies.get(0).toString());

        // After init with placement gem, the same request shows on gem and adds two replies, start
        // show (2) and award (0); the award reply still carries the slot.
        GameRun.call("{\"action\":900300,\"ironAppKey\":\"dungeonkey\",\"ironPlacement\":\"gem\"}");
        String printed = GameRun.call("{\"action\":140100,\"slot\":\"chest\"}");
        assertTrue(printed.contains("[IronSource] showRewardedVideo gem"));
        assertEquals("3 haven't Available;2 start show;0 show end and award.;", statuses());
        assertEquals("chest", GameRun.replies().get(2).getString("slot"));
    }

    @Test
    public void showRules() throws Exception {
        GameRun.start();
        // Placement by index, else the default one.
        String init = "{\"action\":900300,\"ironAppKey\":\"dungeonkey\",\"ironPlacement\":\"arena\",";
        // from picks from ironPlacements: 1 gives manor. 3 is past the end of three names and
        // empty names fall back, so both use ironPlacement arena; the "\n" check makes sure the
        // name is exactly arena.
        GameRun.call(init + "\"ironPlacements\":\"gem,manor,map\",\"from\":1}");
        assertTrue(GameRun.call("{\"action\":140100}").contains("[IronSource] showRewardedVideo manor"));
        GameRun.call(init + "\"ironPlacements\":\"gem,manor,map\",\"from\":3}");
        assertTrue(GameRun.call("{\"action\":140100}").contains("[IronSource] showRewardedVideo arena"));
        GameRun.call(init + "\"ironPlacements\":\",,\",\"from\":0}");
        assertTrue(GameRun.call("{\"action\":140100}").contains("[IronSource] showRewardedVideo arena\n"));
        // Each of the three shows adds the same pair of replies.
        assertEquals("2 start show;0 show end and award.;".repeat(3), statuses());

        // A close before the award: status 1, unless closeReward makes every close an award.
        AdUtil.getInstance().onRewardedVideoAdClosed();
        GameRun.call(init + "\"closeReward\":true}");
        // This close comes after closeReward is set, so it is reported as an award, status 0.
        AdUtil.getInstance().onRewardedVideoAdClosed();
        // A failed show is reported once, however often IronSource reports it.
        AdUtil.getInstance().onRewardedVideoAdShowFailed(new IronSourceError(509, "no fill"));
        AdUtil.getInstance().onRewardedVideoAdShowFailed(new IronSourceError(509, "no fill"));
        GameHost.settle();
        // The last three replies are the early close, the close counted as an award, and one show
        // error for the two failures.
        assertTrue(statuses().endsWith("1 close before show end;0 show end and award.;3 show error;"));
    }
}
