package com.pritatix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.util.PropertiesUtil;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.server.OrderServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

    // ---- panels ----

    public void accountCenter(IPritaTixCallback callback) {
    }

    public void helper(String type, String param1, String param2, Callable<String> callable) {
    }
}
