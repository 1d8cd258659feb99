package com.pritatix.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aihelp.AIHelp;
import com.android.billingclient.api.BillingClient;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.ChannelSignIn;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.server.AccountServer;
import com.pritatix.server.OrderServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point for the game: accounts, the channels' services and the panels.
 */
public class PritatixSDK {
    private static PritatixSDK instance;
    /** The game's activity and callback, kept by initSDK. */
    private static Activity activity;
    private static IPritaTixCallback callback;

    /** Status of a bind whose channel is bound to another account. */
    private static final String STATUS_BOUND_ELSEWHERE = "2";
    /** Status of a login whose account is not activated yet. */
    private static final String STATUS_NOT_ACTIVATED = "9";
    /** The token of the account that a login found not activated, for activate. */
    private static String inactiveToken;
    /** The sign-in channel of an object from getInstance(channelName); null for the SDK's own. */
    private ChannelSignIn channel;

    public static void initPlugAndConfigOnApplication(Application application) {
        PritatixUserManagerLite.init(application);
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
     * The SDK object of a sign-in channel, for bind and switch; null before initSDK and for a name
     * that is no sign-in channel.
     */
    public static PritatixSDK getInstance(String channelName) {
        ChannelSignIn signIn = ChannelSignIn.byName(channelName);
        if (instance == null || signIn == null) {
            return null;
        }
        PritatixSDK sdk = new PritatixSDK();
        sdk.channel = signIn;
        return sdk;
    }

    public boolean isInit() {
        return instance != null;
    }

    /**
     * Logs the last account in again: through its channel, or with its token when it is a guest.
     * With no one logged in, that is the device's guest account; with none, a new one.
     */
    public void login(IPritaTixCallback callback) {
        IPritaTixCallback target = callbackOr(callback);
        PritatixUserManagerLite users = PritatixUserManagerLite.getInstance();
        UserBean last = users.getLoginUser();
        if (last == null) {
            last = users.getGuestUser();
        }
        if (last == null) {
            fastRegister(target);
            return;
        }
        ChannelSignIn signIn = ChannelSignIn.byType(last.getChannelType());
        if (signIn == null) {
            answer(AccountServer.tokenLogin(last.getToken()), target, true);
        } else {
            channelLogin(signIn, target, true);
        }
    }

    /**
     * Makes a new guest account and logs it in.
     */
    public void fastRegister(IPritaTixCallback callback) {
        answer(AccountServer.register(), callbackOr(callback), false);
    }

    /**
     * On an object of getInstance(channelName): logs in the account of the user who signs in
     * through that channel.
     */
    public void switchAccount(IPritaTixCallback callback) {
        channelLogin(channel, callbackOr(callback), false);
    }

    /**
     * On an object of getInstance(channelName): binds the user who signs in through that channel
     * to the login account.
     */
    public void bindAccount(IPritaTixCallback callback) {
        final IPritaTixCallback target = callbackOr(callback);
        final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        channel.signIn(activity, new ChannelSignIn.Listener() {
            @Override
            public void signedIn(ChannelSignIn.User channelUser) {
                answer(AccountServer.bind(user == null ? null : user.getToken(), channel.channelType,
                        channelUser.id, channelUser.token), target, false);
            }

            @Override
            public void refused(String message) {
                answer(result(BaseConstantUtil.STATUS_FAIL, message), target, false);
            }
        });
    }

    /**
     * Clears the login user; the next login falls back to the device's guest account.
     */
    public void logout(IPritaTixCallback callback) {
        PritatixUserManagerLite.getInstance().clearLoginUser();
        callbackOr(callback).loginOutCallBack(result(BaseConstantUtil.STATUS_SUCCESS, "logged out").toString());
    }

    public void quit(IPritaTixCallback callback) {
        callbackOr(callback).quitCallBack(result(BaseConstantUtil.STATUS_SUCCESS, "quit").toString());
    }

    /**
     * Asks the player to activate the account that a login found not activated: confirming
     * activates it at the server and completes the login, cancelling fails it.
     */
    public void activate(IPritaTixCallback callback) {
        final IPritaTixCallback target = callbackOr(callback);
        final String token = inactiveToken;
        OverseaShowTipDialogManager.getInstanse().showActivateGame(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                answer(AccountServer.activate(token), target, false);
                return false;
            }

            @Override
            public boolean right() {
                answer(result(BaseConstantUtil.STATUS_FAIL, "activation cancelled"), target, false);
                return false;
            }
        });
    }

    public void loginReport(String params, IPritaTixCallback callback) {
        report("login", params);
    }

    public void createRoleReport(String params, IPritaTixCallback callback) {
        report("createRole", params);
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    public void wxLogin(IPritaTixCallback callback) {
        channelLogin(ChannelSignIn.byType(ChannelSignIn.TYPE_WECHAT), callbackOr(callback), false);
    }

    public void qqLogin(IPritaTixCallback callback) {
        channelLogin(ChannelSignIn.byType(ChannelSignIn.TYPE_QQ), callbackOr(callback), false);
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
        ChannelSignIn.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Signs in to a channel's service: 1 when signed in, 0 when refused or no such channel.
     */
    public void connect(String channel, final Callable<Integer> callable) {
        ChannelSignIn signIn = ChannelSignIn.byName(channel);
        if (signIn == null) {
            callable.call(0);
            return;
        }
        signIn.signIn(activity, new ChannelSignIn.Listener() {
            @Override
            public void signedIn(ChannelSignIn.User user) {
                callable.call(1);
            }

            @Override
            public void refused(String message) {
                callable.call(0);
            }
        });
    }

    /**
     * Signs out of a channel's service: 1 when signed out, 0 for no such channel.
     */
    public void disconnect(String channel, Callable<Integer> callable) {
        ChannelSignIn signIn = ChannelSignIn.byName(channel);
        if (signIn == null) {
            callable.call(0);
            return;
        }
        signIn.signOut();
        callable.call(1);
    }

    /**
     * The signed-in user of a sign-in channel as JSON, "" when none.
     */
    String channelUserInfo(String channel) {
        ChannelSignIn signIn = ChannelSignIn.byName(channel);
        ChannelSignIn.User user = signIn == null ? null : signIn.signedInUser();
        if (user == null) {
            return "";
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("name", user.name);
        return new JSONObject(info).toString();
    }

    /** A null callback argument (the panels pass null) means the one kept by initSDK. */
    private static IPritaTixCallback callbackOr(IPritaTixCallback callback) {
        return callback != null ? callback : PritatixSDK.callback;
    }

    /**
     * Signs in through a channel and logs in the account of its user; relogin for the last
     * account's login again.
     */
    private static void channelLogin(final ChannelSignIn signIn, final IPritaTixCallback target, final boolean relogin) {
        signIn.signIn(activity, new ChannelSignIn.Listener() {
            @Override
            public void signedIn(ChannelSignIn.User user) {
                answer(AccountServer.login(signIn.channelType, user.id, user.name, user.token), target, relogin);
            }

            @Override
            public void refused(String message) {
                answer(result(BaseConstantUtil.STATUS_FAIL, message), target, relogin);
            }
        });
    }

    /**
     * Hands the server's answer to loginCallBack. An account becomes the login user, and a guest
     * account the device's guest too; one not activated is kept for activate. A channel bound to
     * another account shows its tip, and so does a failed login of the last account.
     */
    private static void answer(JSONObject response, IPritaTixCallback target, boolean relogin) {
        String status = response.optString("status");
        PritatixUserManagerLite users = PritatixUserManagerLite.getInstance();
        if ("1".equals(response.optString("isFast"))) {
            users.setGuestUser(response);
        }
        if (BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
            users.setLoginUser(response);
        } else if (STATUS_NOT_ACTIVATED.equals(status)) {
            inactiveToken = response.optString("token");
        } else if (STATUS_BOUND_ELSEWHERE.equals(status)) {
            OverseaShowTipDialogManager.getInstanse().showAccountBinded(activity, null);
        } else if (relogin) {
            OverseaShowTipDialogManager.getInstanse().showAutoLoginFail(activity, null);
        }
        target.loginCallBack(response.toString());
    }

    /** {"status":status,"message":message} */
    private static JSONObject result(String status, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("message", message);
        return new JSONObject(result);
    }

    /** Hands a report of the login account to the server; one it refuses is only logged. */
    private static void report(String type, String params) {
        UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        JSONObject response = AccountServer.report(type, user == null ? null : user.getToken(), params);
        if (!BaseConstantUtil.STATUS_SUCCESS.equals(response.optString("status"))) {
            BaseUtil.logErrorMsg("PritatixSDK", type + " report refused: " + response, null);
        }
    }

    /** Google Play is the only channel with achievements, leaderboards and billing. */
    private final AchievementsClient achievementsClient = new AchievementsClient();
    private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private final BillingClient billingClient = new BillingClient();

    public void showAchievements(String channel) {
        activity.startActivity(achievementsClient.getAchievementsIntent());
    }

    /**
     * The game unlocks whole achievements (steps 0).
     */
    public void unlockAchievement(String channel, String achievementId, int steps) {
        achievementsClient.unlock(achievementId);
    }

    public void showLeaderboards(String channel) {
        activity.startActivity(leaderboardsClient.getAllLeaderboardsIntent());
    }

    public void submitScore(String channel, String leaderboardId, long score) {
        leaderboardsClient.submitScore(leaderboardId, score);
    }

    /**
     * With a null param: the signed-in user of the channel as JSON, "" when none. Otherwise param
     * is a product request, e.g. {"payChannel":"googleplay","productIds":["gem_100"]}, answered
     * with {"productInfo":[{"productId","title","price"}, ...]}, or "fail" when the channel has no
     * billing or billing knows none of the products.
     */
    public void getChannelExtInfo(String channel, String param, final Callable<String> callable) {
        if (param == null) {
            callable.call(channelUserInfo(channel));
            return;
        }
        JSONArray ids = parse(param).optJSONArray("productIds");
        if (!ChannelUtil.getChannelName(ChannelUtil.TYPE_GOOGLE_PLAY).equals(channel) || ids == null) {
            callable.call("fail");
            return;
        }
        List<String> productIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            productIds.add(ids.optString(i));
        }
        billingClient.queryProductDetails(productIds, new BillingClient.ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(List<BillingClient.ProductDetails> details) {
                if (details.isEmpty()) {
                    callable.call("fail");
                    return;
                }
                try {
                    JSONArray productInfo = new JSONArray();
                    for (BillingClient.ProductDetails product : details) {
                        productInfo.put(new JSONObject().put("productId", product.getProductId())
                                .put("title", product.getTitle()).put("price", product.getPrice()));
                    }
                    callable.call(new JSONObject().put("productInfo", productInfo).toString());
                } catch (JSONException e) {
                    callable.call("fail");
                }
            }
        });
    }

    /**
     * Buys payParams' "productId" for the login user: an order from the server, then Google Play
     * billing. payCallBack gets {"status":"1","msg","pritatixNo","productId"} when paid, status
     * "0" with the reason otherwise.
     */
    public void pay(String payParams, final IPritaTixCallback callback) {
        final String productId = parse(payParams).optString("productId");
        UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        if (user == null) {
            payResult(callback, BaseConstantUtil.STATUS_FAIL, "not logged in", null, productId);
            return;
        }
        final String orderNo = OrderServer.createOrder(user.getSid(), productId);
        if (orderNo == null) {
            payResult(callback, BaseConstantUtil.STATUS_FAIL, "order refused", null, productId);
            return;
        }
        billingClient.launchBillingFlow(productId, orderNo, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseResult(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.OK) {
                    payResult(callback, BaseConstantUtil.STATUS_SUCCESS, "paid", orderNo, productId);
                } else {
                    payResult(callback, BaseConstantUtil.STATUS_FAIL, "billing answered " + responseCode, orderNo, productId);
                }
            }
        });
    }

    private static void payResult(IPritaTixCallback callback, String status, String message, String orderNo, String productId) {
        try {
            callback.payCallBack(new JSONObject().put("status", status).put("msg", message)
                    .put("pritatixNo", orderNo).put("productId", productId).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * params: {"type":"link","linkUrl","title","description","photoUri"} or
     * {"type":"photo","photoUri"}; any other type answers STATUS_FAIL.
     */
    public void share(String channel, String params, final Callable<String> callable) {
        JSONObject json = parse(params);
        ShareDialog.Callback shared = new ShareDialog.Callback() {
            @Override
            public void onSuccess(String postId) {
                callable.call(status(BaseConstantUtil.STATUS_SUCCESS, postId));
            }
        };
        String type = json.optString("type");
        if ("link".equals(type)) {
            ShareDialog.shareLink(json.optString("linkUrl"), json.optString("title"),
                    json.optString("description"), json.optString("photoUri"), shared);
        } else if ("photo".equals(type)) {
            ShareDialog.sharePhoto(json.optString("photoUri"), shared);
        } else {
            callable.call(status(BaseConstantUtil.STATUS_FAIL, null));
        }
    }

    /**
     * params: {"appLinkUrl","previewImageUrl"}.
     */
    public void invite(String channel, String params, final Callable<String> callable) {
        JSONObject json = parse(params);
        AppInviteDialog.show(json.optString("appLinkUrl"), json.optString("previewImageUrl"), new AppInviteDialog.Callback() {
            @Override
            public void onSuccess() {
                callable.call(status(BaseConstantUtil.STATUS_SUCCESS, null));
            }
        });
    }

    private static String status(String status, String postId) {
        try {
            return new JSONObject().put("status", status).put("postId", postId).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Shows the page at the request's "url" in a full-screen dialog over the game; links open in
     * it too.
     */
    public void showWebView(String request) {
        String url = parse(request).optString("url");
        if (url.isEmpty()) {
            return;
        }
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * An empty object when json is not JSON.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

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
