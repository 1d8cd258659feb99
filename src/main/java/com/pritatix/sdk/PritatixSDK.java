package com.pritatix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.util.PropertiesUtil;
import com.aihelp.AIHelp;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.dialog.DialogStack;

/**
 * The SDK's entry point for the game: accounts, the channels' services and the panels.
 */
public class PritatixSDK {
    private static PritatixSDK instance;
    /** The game's activity and callback, kept by initSDK. */
    private static Activity activity;
    private static IPritaTixCallback callback;

    // ---- set-up and accounts ----

    public static void initPlugAndConfigOnApplication(Application application) {
    }

    public static void initSDK(Activity activity, IPritaTixCallback callback, IPritaTixInitCallback initCallback) {
        PritatixSDK.activity = activity;
        PritatixSDK.callback = callback;
        instance = new PritatixSDK();
        initCallback.initCommplete(true);
    }

    /**
     * null before initSDK.
     */
    public static PritatixSDK getInstance() {
        return instance;
    }

    /**
     * The SDK object of a sign-in channel, for bind and switch.
     */
    public static PritatixSDK getInstance(String channelName) {
        return instance;
    }

    public boolean isInit() {
        return instance != null;
    }

    public void login(IPritaTixCallback callback) {
    }

    public void fastRegister(IPritaTixCallback callback) {
    }

    public void switchAccount(IPritaTixCallback callback) {
    }

    public void bindAccount(IPritaTixCallback callback) {
    }

    public void logout(IPritaTixCallback callback) {
    }

    public void quit(IPritaTixCallback callback) {
    }

    public void activate(IPritaTixCallback callback) {
    }

    public void loginReport(String params, IPritaTixCallback callback) {
    }

    public void createRoleReport(String params, IPritaTixCallback callback) {
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    public void wxLogin(IPritaTixCallback callback) {
    }

    public void qqLogin(IPritaTixCallback callback) {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void connect(String channel, Callable<Integer> callable) {
    }

    public void disconnect(String channel, Callable<Integer> callable) {
    }

    /**
     * The signed-in user of a sign-in channel as JSON, "" when none.
     */
    String channelUserInfo(String channel) {
        return "";
    }

    // ---- channel services ----

    public void showAchievements(String channel) {
    }

    public void unlockAchievement(String channel, String achievementId, int steps) {
    }

    public void showLeaderboards(String channel) {
    }

    public void submitScore(String channel, String leaderboardId, long score) {
    }

    public void getChannelExtInfo(String channel, String param, Callable<String> callable) {
    }

    public void pay(String payParams, IPritaTixCallback callback) {
    }

    public void share(String channel, String params, Callable<String> callable) {
    }

    public void invite(String channel, String params, Callable<String> callable) {
    }

    public void showWebView(String request) {
    }

    // ---- panels ----

    /**
     * Opens the account center over the activity kept by initSDK.
     */
    public void accountCenter(IPritaTixCallback callback) {
        DialogStack.getInstance().push(new AccountCenterDialog(activity), activity);
    }

    /**
     * Opens customer service; the account center's help row asks with type "1".
     */
    public void helper(String type, String param1, String param2, Callable<String> callable) {
        AIHelp.showConversation(activity);
    }
}
