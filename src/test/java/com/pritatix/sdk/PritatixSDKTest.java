/*
 * Drives the SDK end to end through a Robolectric-built AppActivity. Each test makes ChannelSDK
 * calls the way the game's script does, then reads the JSON the SDK hands back by scanning
 * captured standard output for evalString lines that call SDKAdapter.nativeChannelCallback. Test
 * cases are steered through static state: the users set on each sign-in service and the account
 * server's activation and maintenance switches. start and stop reset that shared state around
 * every test. game and platform empty the capture buffer first, so a result can only come from the
 * call just made. Panels are answered by finding the dialog that is showing and clicking one of
 * its buttons.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ValnoTor.DungeonSurvivor2.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritatix.sdk.channel.ChannelSignIn;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.server.AccountServer;
import com.tencent.mm.opensdk.openapi.WXAuth;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ChannelSDK;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Init, login, activation, Google Play connect and disconnect, WeChat and QQ login, logout, quit and
 * the reports as the game and the panels start them, read from what reaches the game's script; then
 * switch, bind and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PritatixSDKTest {
    /**
     * Collects everything printed during a test; result scans it for callbacks to the script, and
     * reportsReachTheServer reads the server's printed reports from it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real standard output is kept so stop can put it back; otherwise anything printed after
     * this test would keep landing in this buffer.
     */
    private final PrintStream console = System.out;
    /**
     * Reassigned by startApp, so a test can destroy the activity and start a fresh one in its
     * place.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void start() throws Exception {
        // Redirected before startApp, so output printed while the app starts is captured as well.
        System.setOut(new PrintStream(out, true));
        // Sign-in state is static and may be left over from an earlier test, so it is cleared
        // before the activity is built.
        signOutEverywhere();
        startApp();
    }

    @After
    public void stop() {
        // Closes any panel a test left open, so none is still showing when the next test looks for
        // the top dialog.
        DialogStack.getInstance().clear();
        // These server switches are static and are reset here as well as in the tests, so a test
        // that fails midway cannot leave activation or maintenance on for the next one.
        AccountServer.setActivationRequired(false);
        AccountServer.setMaintenance(false);
        signOutEverywhere();
        System.setOut(console);
    }

    @Test
    public void initReportsTrue() {
        assertTrue(PritatixSDK.getInstance().isInit());
        // The init result goes to the Android log, which logged reads through ShadowLog.
        assertTrue(logged("android initSDK b = true"));
    }

    @Test
    public void loginMakesAGuestThenLogsTheSameAccountInAfterARestart() throws Exception {
        // With no user on any service, startAuth gives a fast (guest) account: status "1", isFast
        // "1" and channelType 0.
        JSONObject guest = game(ChannelSDK::startAuth, "authCallback");
        assertEquals("1", guest.getString("status"));
        assertEquals("1", guest.getString("isFast"));
        assertEquals(0, guest.getInt("channelType"));
        // The activity is destroyed and a new one built; the second startAuth must give the same
        // sid, so the guest survives the restart instead of being made again.
        app.pause().stop().destroy();
        startApp();
        assertEquals(guest.getString("sid"), game(ChannelSDK::startAuth, "authCallback").getString("sid"));
    }

    @Test
    public void connectAndDisconnectGooglePlay() throws Exception {
        // The Google sign-in gives this user, so startBind logs result 1 and
        // channelUserInfo("googleplay") becomes a JSON object whose id is g-1.
        GoogleSignIn.setUser("g-1", "Ann");
        game(ChannelSDK::startBind, null);
        assertTrue(logged("google auth result:1"));
        assertEquals("g-1", new JSONObject(PritatixSDK.getInstance().channelUserInfo("googleplay")).getString("id"));
        // After unbind, channelUserInfo gives an empty string rather than an empty JSON object.
        assertEquals(1, game(ChannelSDK::startUnbind, "unbindCallback").getInt("status"));
        assertEquals("", PritatixSDK.getInstance().channelUserInfo("googleplay"));
        // With no Google user, the same startBind takes the failure path and logs result 0.
        GoogleSignIn.setUser(null, null);
        game(ChannelSDK::startBind, null);
        assertTrue(logged("google auth result:0"));
    }

    @Test
    public void weChatAndQQLogin() throws Exception {
        WXAuth.setUser("wx-1", "Wei");
        // Action 230300 signs in through WeChat and 230301 through QQ; the channel types read back
        // are 8 and 16, and QQ's bind field carries its type as the string "16".
        JSONObject weChat = platform("{\"action\":230300}", "authCallback");
        assertEquals("1", weChat.getString("status"));
        assertEquals(8, weChat.getInt("channelType"));
        assertEquals("Wei", weChat.getString("nickName"));
        Tencent.setUser("qq-1", "Qing");
        JSONObject qq = platform("{\"action\":230301}", "authCallback");
        assertEquals(16, qq.getInt("channelType"));
        assertEquals("16", qq.getString("bind"));
    }

    @Test
    public void logoutClearsTheLoginUser() throws Exception {
        game(ChannelSDK::startAuth, "authCallback");
        // The logout request is action 230101, but its reply carries action 230100.
        JSONObject logout = platform("{\"action\":230101}", "commonPlatformCallback");
        assertEquals(230100, logout.getInt("action"));
        assertEquals("1", logout.getString("status"));
        assertNull(PritatixUserManagerLite.getInstance().getLoginUser());
    }

    @Test
    public void quitAnswers() throws Exception {
        // Quit answers with the request echoed back and no status field.
        assertEquals("{\"action\":230102}", platform("{\"action\":230102}", "commonPlatformCallback").toString());
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        // A login comes first; after it, both reports reach the server and no "report refused"
        // line is logged.
        game(ChannelSDK::startAuth, "authCallback");
        // reportData is itself a JSON string; the server prints it as given, under login for
        // action 110400 and under createRole for 110300.
        platform("{\"action\":110400,\"reportData\":\"{\\\"level\\\":3}\"}", null);
        assertTrue(out.toString().contains("[AccountServer] report login {\"level\":3}"));
        platform("{\"action\":110300,\"reportData\":\"{\\\"role\\\":\\\"r1\\\"}\"}", null);
        assertTrue(out.toString().contains("[AccountServer] report createRole {\"role\":\"r1\"}"));
        assertFalse(logged("report refused"));
    }

    @Test
    public void bindAddsTheChannelAndSwitchThroughItFindsTheSameAccount() throws Exception {
        JSONObject guest = game(ChannelSDK::startAuth, "authCallback");
        GoogleSignIn.setUser("g-2", "Bea");
        // Binding Google while signed in as the guest keeps the guest's sid and sets bind to "1".
        JSONObject bound = game(() -> PritatixSDK.getInstance("googleplay").bindAccount(null), "authCallback");
        assertEquals(guest.getString("sid"), bound.getString("sid"));
        assertEquals("1", bound.getString("bind"));
        // Switching through Google then finds that same account, reporting Google's channelType as
        // 1.
        JSONObject switched = game(() -> PritatixSDK.getInstance("googleplay").switchAccount(null), "authCallback");
        assertEquals(guest.getString("sid"), switched.getString("sid"));
        assertEquals(1, switched.getInt("channelType"));
    }

    @Test
    public void activationPanelCancelFailsTheLoginAndConfirmCompletesIt() throws Exception {
        // With activation required, startAuth sends no authCallback and shows the activation panel
        // instead.
        AccountServer.setActivationRequired(true);
        game(ChannelSDK::startAuth, null);
        assertFalse(out.toString().contains("authCallback"));
        // The right button fails the login with status "0"; the left button further down completes
        // it with status "1".
        assertEquals("0", game(() -> panel(R.string.lt_activate_game_msg, R.id.btn_right), "authCallback").getString("status"));
        game(ChannelSDK::startAuth, null);
        JSONObject account = game(() -> panel(R.string.lt_activate_game_msg, R.id.btn_left), "authCallback");
        assertEquals("1", account.getString("status"));
        AccountServer.setActivationRequired(false);
        // Once activated, the account is still found with the switch turned off, and it has the
        // same sid.
        assertEquals(account.getString("sid"), game(ChannelSDK::startAuth, "authCallback").getString("sid"));
    }

    @Test
    public void signInRefusedBoundElsewhereAndServerRefusing() throws Exception {
        String guest = game(ChannelSDK::startAuth, "authCallback").getString("sid");
        // With no Facebook user set yet, the first switch fails with status "0".
        Runnable switchToFacebook = () -> PritatixSDK.getInstance("facebook").switchAccount(null);
        assertEquals("0", game(switchToFacebook, "authCallback").getString("status"));
        LoginManager.setUser("f-1", "Fay");
        // Once f-1 is set, the switch makes an account with channelType 2, apart from the guest.
        JSONObject facebook = game(switchToFacebook, "authCallback");
        assertEquals(2, facebook.getInt("channelType"));
        // After logout, startAuth brings back the guest's sid even though f-1 is still set on
        // Facebook.
        platform("{\"action\":230101}", "commonPlatformCallback");
        assertEquals(guest, game(ChannelSDK::startAuth, "authCallback").getString("sid"));

        // f-1 already belongs to the Facebook account, so binding it to the guest gives status "2"
        // and the already-bound panel, which the left button dismisses.
        JSONObject bound = game(() -> PritatixSDK.getInstance("facebook").bindAccount(null), "authCallback");
        assertEquals("2", bound.getString("status"));
        panel(R.string.lt_account_binded_msg, R.id.btn_left);

        // The Facebook account made earlier is still the one the switch finds.
        assertEquals(facebook.getString("sid"), game(switchToFacebook, "authCallback").getString("sid"));
        LoginManager.setUser(null, null);
        // Signed in through Facebook with no Facebook user, auto-login fails with status "0" and
        // the auto-login-fail panel.
        assertEquals("0", game(ChannelSDK::startAuth, "authCallback").getString("status"));
        panel(R.string.lt_auto_login_fail_msg, R.id.btn_left);
        LoginManager.setUser("f-1", "Fay");
        // With maintenance on, the failed login's reply carries the server's message text.
        AccountServer.setMaintenance(true);
        assertEquals("server under maintenance", game(ChannelSDK::startAuth, "authCallback").getString("message"));
        panel(R.string.lt_auto_login_fail_msg, R.id.btn_left);
    }

    /**
     * Action 900600 is sent right after the activity is built, as the game does at start, before
     * any other call.
     */
    private void startApp() throws Exception {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        // A null name only runs the queued work; no result is read.
        platform("{\"action\":900600}", null);
    }

    /**
     * Makes a ChannelSDK call as the game's script does, lets it settle and gives the data of the
     * last result named name that reached the script (null for a null name).
     */
    private JSONObject game(Runnable call, String name) throws Exception {
        // Clearing here means result can only find lines printed by this call.
        out.reset();
        call.run();
        return result(name);
    }

    /**
     * Same as game, for a JSON request sent through callCommonPlatform, the route the game uses
     * for numbered actions.
     */
    private JSONObject platform(String request, String name) throws Exception {
        return game(() -> ChannelSDK.callCommonPlatform(request), name);
    }

    /**
     * Work may hop between the main looper and the GL thread, each posting to the other, so three
     * rounds of draining both give a chain of posts time to finish before the output is read. Each
     * round waits with get on an empty task submitted to GL_THREAD.
     */
    private JSONObject result(String name) throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Cocos2dxActivity.GL_THREAD.submit(() -> { }).get();
        }
        if (name == null) {
            return null;
        }
        // The last matching line wins, so when one call produces several results of that name, the
        // latest counts.
        String prefix = "evalString: SDKAdapter.nativeChannelCallback(\"" + name + "\",";
        String found = null;
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        // When no such line came, the test fails with the whole captured output in its message.
        assertNotNull(name + " in " + out, found);
        // Clearing here keeps a later read from finding this line again.
        out.reset();
        // The text between the comma and the last ')' is the second argument, a quoted string
        // literal. nextValue unquotes it and the JSON inside is then parsed. For example,
        // ,"{\"status\":\"1\"}") becomes {"status":"1"}.
        String quoted = found.substring(prefix.length(), found.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** Checks the message of the panel on top, then clicks its button. */
    private void panel(int message, int button) {
        // The last showing dialog in shown order is taken as the one on top.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        assertNotNull(top);
        // The message must match the given string resource before the button is clicked, so the
        // click answers the expected panel.
        assertEquals(app.get().getString(message), ((TextView) top.findViewById(R.id.info_text)).getText().toString());
        top.findViewById(button).performClick();
    }

    /** No user on any sign-in service, and no one signed in. */
    private static void signOutEverywhere() {
        // Each service's static user is set to none, so a sign-in through it finds no account.
        GoogleSignIn.setUser(null, null);
        LoginManager.setUser(null, null);
        TwitterAuthClient.setUser(null, null);
        WXAuth.setUser(null, null);
        Tencent.setUser(null, null);
        // The SDK's own sign-in for each channel, looked up by name, is signed out too.
        for (String channel : new String[] {"googleplay", "facebook", "twitter", "wechat", "qq"}) {
            ChannelSignIn.byName(channel).signOut();
        }
    }

    /**
     * True when any Android log line Robolectric recorded contains message as a substring.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
