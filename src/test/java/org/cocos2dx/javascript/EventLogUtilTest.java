package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLogUtilTest {
    /** Every event EventLogUtil knows; 111900 is the game's own, named by eventName. */
    private static final int[] EVENTS = {110101, 110400, 110700, 110800, 110900, 111000, 111100, 111200,
            111300, 111400, 111500, 111600, 111700, 111900};

    /**
     * Both setup requests run before any event; the first test checks the configure line for guid
     * kodungeon2.
     */
    private static void startWithAnalytics() throws Exception {
        GameRun.start();
        GameRun.call("{\"action\":900600}");
        GameRun.call("{\"action\":900500,\"kochavaAppguid\":\"kodungeon2\"}");
    }

    private static String event(int eventAction, String fields) throws Exception {
        // The result is everything printed since GameRun.start, so later checks in a test also see
        // the lines of its earlier events.
        return GameRun.call("{\"action\":111800,\"eventAction\":" + eventAction + "," + fields + "}");
    }

    private static int count(String printed, String text) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of matches: "a X b X" split on "X" gives three pieces, so 2. Pattern.quote makes
        // the brackets literal.
        return printed.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void everyEventReachesKochavaFirebaseAndFacebook() throws Exception {
        startWithAnalytics();
        for (int eventAction : EVENTS) {
            // Calling ChannelSDK directly skips a settle for every event; a single settle follows
            // the loop.
            ChannelSDK.callCommonPlatform("{\"action\":111800,\"eventAction\":" + eventAction + ",\"roleId\":\"r7\","
                    + "\"roleName\":\"Ann\",\"price\":0.99,\"quantity\":2,\"currency\":\"USD\",\"transactionId\":\"t1\","
                    + "\"productId\":\"gems\",\"mapId\":5,\"eventName\":\"boss_down\"}");
        }
        GameHost.settle();
        String printed = GameRun.printed();
        assertTrue(printed.contains("[Kochava] configure appGuid=kodungeon2"));
        assertEquals(EVENTS.length, count(printed, "[Kochava] sendEvent "));
        assertEquals(EVENTS.length, count(printed, "[Firebase] logEvent "));
        // Each event reaches Facebook either as logEvent or as logPurchase, so the two counts
        // together equal the number of events.
        assertEquals(EVENTS.length, count(printed, "[Facebook] logEvent ") + count(printed, "[Facebook] logPurchase "));
        assertTrue(printed.contains("[Kochava] sendEvent Login {user_id=r7, user_name=Ann}"));
        assertTrue(printed.contains("[Facebook] logPurchase 0.99 USD"));
        assertTrue(printed.contains("[Firebase] logEvent unlock_map_5 {map_id=5, user_id=r7, user_name=Ann}"));
        assertTrue(printed.contains("[Kochava] sendEvent boss_down {action=111800, eventAction=111900, user_id=r7"));
        assertTrue(printed.contains("[Facebook] logEvent boss_down {action=111800, eventAction=111900, fb_currency=USD"));
    }

    @Test
    public void unlockMapOnlyForMapsTwoFiveSevenAndPurchaseDroppedOnBadCurrency() throws Exception {
        startWithAnalytics();
        // Map 3 is still sent to Kochava, but, as the test name has it, only maps 2, 5 and 7 get
        // an unlock_map_N event.
        String printed = event(111200, "\"mapId\":3");
        assertTrue(printed.contains("[Kochava] sendEvent Unlock Map {map_id=3"));
        assertFalse(printed.contains("unlock_map"));
        printed = event(111200, "\"mapId\":7");
        assertTrue(printed.contains("[Firebase] logEvent unlock_map_7 {map_id=7"));
        assertTrue(printed.contains("[Facebook] logEvent unlock_map_7 {map_id=7"));

        // With currency "gold" the purchase still reaches Kochava (as standard:6) and Firebase,
        // but Facebook gets no logPurchase.
        printed = event(110700, "\"price\":4.99,\"quantity\":1,\"currency\":\"gold\",\"transactionId\":\"t2\"");
        assertTrue(printed.contains("[Kochava] sendEvent standard:6 {price=4.99"));
        assertTrue(printed.contains("[Firebase] logEvent ecommerce_purchase {currency=gold"));
        assertFalse(printed.contains("[Facebook] logPurchase"));
    }
}
