/*
 * Drives the channel services through ChannelSDK's static entry points against a Robolectric
 * AppActivity. Results are read back from stdout: each result that reaches the script appears as
 * an "evalString: " line carrying nativeChannelCallback(name, data). last() parses these lines and
 * keeps an offset so each call sees only newer output. settle() drains the main looper and the GL
 * thread in turn, so work posted between them completes before a check. Some tests set static
 * state in the billing and sign-in doubles.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ChannelSDK;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The channel services as the game reaches them: ChannelSDK's calls on a launched AppActivity,
 * results read from what reaches the game's script.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelServicesTest {
    private final PrintStream console = System.out;
    /**
     * All stdout during a test goes here; tearDown echoes it to the real console.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private AppActivity activity;
    /** How much of out the results already read. */
    private int read;

    @Before
    public void setUp() throws Exception {
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Sent before each test, then settled, so work this request posts has finished before the
        // test starts.
        ChannelSDK.callCommonPlatform("{\"action\":900600}");
        settle();
    }

    @After
    public void tearDown() {
        System.setOut(console);
        // Prints the captured output only after restoring the console, so a failing test still
        // shows its log.
        console.print(out);
    }

    @Test
    public void productList() throws Exception {
        BillingClient.addProduct("gem_100", "100 Gems", "$0.99");
        ChannelSDK.requestProducts("{\"payChannel\":\"googleplay\",\"productIds\":[\"gem_100\",\"gem_none\"]}");
        JSONObject products = new JSONObject(last("requestProductsCallback"));
        assertEquals(1, products.getInt("status"));
        // Only gem_100 is registered, so gem_none is left out of productArray.
        assertEquals("[{\"productId\":\"gem_100\",\"title\":\"100 Gems\",\"price\":\"$0.99\"}]",
                products.getJSONArray("productArray").toString());

        ChannelSDK.requestProducts("{\"productIds\":[\"gem_none\"]}");
        // Without a payChannel the request fails, and the result is just the status.
        assertEquals("{\"status\":0}", last("requestProductsCallback"));
    }

    @Test
    public void pay() throws Exception {
        BillingClient.addProduct("gem_500", "500 Gems", "$4.99");
        ChannelSDK.startAuth();
        // The sid from sign-in must appear in the order-server log line written by the first
        // payment.
        String sid = new JSONObject(last("authCallback")).getString("sid");
        ChannelSDK.startPay("{\"productId\":\"gem_500\"}");
        JSONObject unpaid = new JSONObject(last("payCallback"));
        assertEquals("0", unpaid.getString("status"));
        assertTrue(out.toString().contains("[OrderServer] createOrder " + sid + " gem_500"));
        // setPaid is static on the billing double. The finally block turns it off again, even
        // after a failed assertion, so later tests are not affected.
        setPaid(true);
        try {
            ChannelSDK.startPay("{\"productId\":\"gem_500\"}");
            JSONObject paid = new JSONObject(last("payCallback"));
            assertEquals("1", paid.getString("status"));
            assertEquals("gem_500", paid.getString("productId"));
            assertTrue(paid.getString("pritatixNo").startsWith("P"));
        } finally {
            setPaid(false);
        }
    }

    @Test
    public void webView() throws Exception {
        ChannelSDK.callCommonPlatform("{\"action\":130500,\"url\":\"https://example.com/notice\"}");
        settle();
        // The dialog's content view holds the WebView as its first child.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("https://example.com/notice", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void leaderboards() throws Exception {
        ChannelSDK.callCommonPlatform("{\"action\":130300,\"power\":0,\"id\":\"board_power\"}");
        ChannelSDK.callCommonPlatform("{\"action\":130300,\"power\":7,\"id\":\"\"}");
        ChannelSDK.callCommonPlatform("{\"action\":130300,\"power\":42,\"id\":\"board_power\"}");
        ChannelSDK.callCommonPlatform("{\"action\":130400}");
        settle();
        // Splitting on the marker gives one piece more than its occurrences, so 1 means one
        // submission. Of the three, power 0 and an empty id are not submitted.
        assertEquals(1, out.toString().split("\\[PlayGames\\] submitScore").length - 1);
        assertTrue(out.toString().contains("[PlayGames] submitScore board_power 42"));
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void achievements() throws Exception {
        ChannelSDK.callCommonPlatform("{\"action\":130100,\"trophyId\":\"first_win\"}");
        settle();
        // The result echoes the request's fields and adds status 1 on success or 0 when trophyId
        // is missing.
        assertEquals("{\"action\":130100,\"trophyId\":\"first_win\",\"status\":1}", last("commonPlatformCallback"));
        assertTrue(out.toString().contains("[PlayGames] unlock first_win"));
        ChannelSDK.callCommonPlatform("{\"action\":130100}");
        settle();
        assertEquals("{\"action\":130100,\"status\":0}", last("commonPlatformCallback"));
        ChannelSDK.callCommonPlatform("{\"action\":130200}");
        settle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void channelInfo() throws Exception {
        ChannelSDK.callCommonPlatform("{\"action\":240100,\"name\":\"\"}");
        settle();
        assertEquals("{\"action\":240100,\"memo\":\"name is null\"}", last("commonPlatformCallback"));
        GoogleSignIn.setUser("g-7", "Ann");
        ChannelSDK.startBind();
        settle();
        ChannelSDK.callCommonPlatform("{\"action\":240100,\"name\":\"googleplay\"}");
        JSONObject info = new JSONObject(last("commonPlatformCallback"));
        // result is itself a JSON string, so it is parsed a second time to read the bound id.
        assertEquals("g-7", new JSONObject(info.getString("result")).getString("id"));
        ChannelSDK.startUnbind();
        settle();
        ChannelSDK.callCommonPlatform("{\"action\":240100,\"name\":\"googleplay\"}");
        // After unbinding, the same query has nothing to return.
        assertEquals("{\"action\":240100,\"memo\":\"result is null\"}", last("commonPlatformCallback"));
    }

    @Test
    public void shareAndInvite() throws Exception {
        assertEquals(1, share("{\"plat\":\"facebook\",\"url\":\"https://example.com\",\"image\":\"https://example.com/a.png\","
                + "\"content\":\"Come and play\",\"title\":\"Dungeon\"}"));
        assertTrue(out.toString().contains("[Facebook] shareLink https://example.com Dungeon Come and play"));
        assertEquals(1, share("{\"plat\":\"facebook\",\"localImage\":\"/sdcard/shot.png\"}"));
        assertTrue(out.toString().contains("[Facebook] sharePhoto /sdcard/shot.png"));
        assertEquals(1, share("{\"plat\":\"fbInvite\",\"url\":\"https://example.com/app\",\"image\":\"https://example.com/b.png\"}"));
        assertEquals(4, share("{\"plat\":\"twitter\",\"content\":\"Come and play\",\"url\":\"https://example.com\"}"));
        String line = "{\"plat\":\"line\",\"content\":\"Come and play\",\"url\":\"https://example.com\"}";
        // Line sharing reports 4 until the package is installed in the shadow package manager,
        // then 1.
        assertEquals(4, share(line));
        PackageInfo lineApp = new PackageInfo();
        lineApp.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(lineApp);
        assertEquals(1, share(line));

        // Results reported on the main thread reach the script on the GL thread only.
        CountDownLatch glBusy = new CountDownLatch(1);
        // Occupies the GL thread until released, so anything posted to it waits.
        Cocos2dxActivity.GL_THREAD.execute(() -> {
            try {
                glBusy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ChannelSDK.callCommonPlatform("{\"action\":120100,\"plat\":\"facebook\",\"localImage\":\"/sdcard/shot.png\"}");
        ChannelSDK.callCommonPlatform("{\"action\":120100,\"plat\":\"twitter\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Only output since the last read is checked, so earlier results do not count.
        assertFalse(out.toString().substring(read).contains("nativeChannelCallback"));
        glBusy.countDown();
        // last() settles the released GL thread. The latest result is the twitter share sent last,
        // with status 4.
        assertEquals(4, new JSONObject(last("commonPlatformCallback")).getInt("status"));
    }

    @Test
    public void errorPaths() throws Exception {
        // A facebook share with neither url nor localImage has nothing to share.
        assertEquals(4, share("{\"plat\":\"facebook\"}"));
        // Products of a channel without billing, or a request that is not JSON.
        ChannelSDK.requestProducts("{\"payChannel\":\"onestroe\",\"productIds\":[\"gem_100\"]}");
        assertEquals("{\"status\":0}", last("requestProductsCallback"));
        ChannelSDK.requestProducts("gem_100");
        assertEquals("{\"status\":0}", last("requestProductsCallback"));
        // Pay without a login user, and pay that names no product.
        ChannelSDK.startPay("{\"productId\":\"gem_100\"}");
        assertEquals("not logged in", new JSONObject(last("payCallback")).getString("msg"));
        ChannelSDK.startAuth();
        // Consumes the auth result so that the next read sees only the payment's output.
        last("authCallback");
        ChannelSDK.startPay("{}");
        assertEquals("order refused", new JSONObject(last("payCallback")).getString("msg"));
        // A web view request without a url shows nothing.
        ChannelSDK.callCommonPlatform("{\"action\":130500}");
        settle();
        // Robolectric clears dialogs between tests, so null means this test opened none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Hands a share request to the game's entry point; the status the script receives. */
    private int share(String request) throws Exception {
        // Adds the share action to the request, whatever else it carries.
        ChannelSDK.callCommonPlatform(new JSONObject(request).put("action", 120100).toString());
        return new JSONObject(last("commonPlatformCallback")).getInt("status");
    }

    /** The data of the last result of that name that reached the script since the last look. */
    private String last(String name) throws Exception {
        settle();
        String data = null;
        String text = out.toString();
        // Only output after read is scanned. If several lines match, the last one wins, and null
        // is returned when none match.
        for (String line : text.substring(read).split("\n")) {
            int start = line.indexOf("nativeChannelCallback(");
            if (line.startsWith("evalString: ") && start >= 0) {
                // Skips the 22 characters of "nativeChannelCallback(" and stops before the last
                // ')'. For example, ("payCallback","{\"status\":\"0\"}") becomes a two-element
                // JSON array of the name and the data.
                JSONArray call = new JSONArray("[" + line.substring(start + 22, line.lastIndexOf(')')) + "]");
                if (name.equals(call.getString(0))) {
                    data = call.getString(1);
                }
            }
        }
        // The whole text counts as seen, including non-matching lines, so the next call starts
        // after it.
        read = text.length();
        return data;
    }

    private static void settle() throws Exception {
        // Three rounds allow chains of work posted back and forth between the two threads, e.g. a
        // main-thread result that is then handed to the GL thread.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // Waits for an empty task, which finishes only after everything queued before it. It
            // throws if the GL thread stays busy past 5 seconds.
            Cocos2dxActivity.GL_THREAD.submit(() -> { }).get(5, TimeUnit.SECONDS);
        }
    }

    private static void setPaid(boolean paid) throws Exception {
        // getDeclaredMethod with setAccessible reaches the method even if it is not public. The
        // null receiver works because the method is static.
        Method setPaid = BillingClient.class.getDeclaredMethod("setPaid", boolean.class);
        setPaid.setAccessible(true);
        setPaid.invoke(null, paid);
    }
}
