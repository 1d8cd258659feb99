/*
 * Bridges incoming requests to the MPritatixSDK singleton and related helpers, and carries results
 * back through SDKAdapter.nativeChannelCallback. Every outbound request wraps its SDK call in a
 * Runnable handed to SysUtil.runOnMainThread. Every reply method instead logs its string and
 * forwards it inside a Runnable handed to SysUtil.runOnGLThread, tagged with a fixed name.
 * callCommonPlatform is the general entry point: it parses a JSON request and dispatches on its
 * integer "action". Every reply it or the share helpers build is funneled through
 * callCommonPlatformCallback under the tag "commonPlatformCallback".
 */
package org.cocos2dx.javascript;

import com.pritatix.sdk.util.BaseConstantUtil;

import org.json.JSONObject;

public class ChannelSDK {

    //授权
    public static void startAuth() {
        // Printed on the calling thread before the login call is posted; the SDKTools log below is
        // written only once the posted Runnable runs.
        System.out.println("==========================startAuth");
        SysUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKTools.sdkLog("android->startAuth");
                MPritatixSDK.getInstance().login();
            }
        });
    }

    public static void startBind() {
        SysUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKTools.sdkLog("android->startBind");
                MPritatixSDK.getInstance().connectGooglePlay();
            }
        });
    }

    public static void startUnbind() {
        SysUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKTools.sdkLog("android->startUnbind");
                MPritatixSDK.getInstance().disconnectGooglePlay();
            }
        });
    }

    /**
     * The data parameter is final so the anonymous Runnable can capture it. The first argument to
     * nativeChannelCallback tags the reply, and the auth, bind, unbind, product and pay replies
     * each use their own method name as that tag.
     */
    public static void authCallback(final String data) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("authCallback:" + data);
                SDKAdapter.nativeChannelCallback("authCallback", data);
            }
        });
    }

    public static void bindCallback(final String data) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("bindCallback:" + data);
                SDKAdapter.nativeChannelCallback("bindCallback", data);
            }
        });
    }

    public static void unbindCallback(final String data) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("unbindCallback:" + data);
                SDKAdapter.nativeChannelCallback("unbindCallback", data);
            }
        });
    }

    /**
     * productsIdData is handed to readProductList unparsed, so its format is whatever that method
     * reads.
     */
    public static void requestProducts(final String productsIdData) {
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("requestProducts:" + productsIdData);
                MPritatixSDK.getInstance().readProductList(productsIdData);
            }
        });
    }

    public static void requestProductsCallback(final String dataRet) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("requestProductsCallback:" + dataRet);
                SDKAdapter.nativeChannelCallback("requestProductsCallback", dataRet);
            }
        });
    }

    /**
     * payData reaches pay unchanged; this method only logs it and posts the call.
     */
    public static void startPay(final  String payData) {
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("startPay:" + payData);
                MPritatixSDK.getInstance().pay(payData);
            }
        });
    }

    public static void payCallback(final String dataRet) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("payCallback:" + dataRet);
                SDKAdapter.nativeChannelCallback("payCallback", dataRet);
            }
        });
    }

    /**
     * Reports a share result from an integer status as a SOCIAL_SHARE reply carrying the platform
     * name; any JSON error is printed and no reply is sent.
     */
    public static void shareCallback(int status, String plat) {
        try {
            JSONObject channelObj = new JSONObject();
            channelObj.put("action", SDKAction.SOCIAL_SHARE);
            channelObj.put("plat", plat);
            // Only 1 counts as success and is kept; every other value collapses to 4, so status 0
            // or -1 both send 4.
            channelObj.put("status", status == 1 ? status : 4);
            ChannelSDK.callCommonPlatformCallback(channelObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reply shape as the integer overload, but the outcome is read from a JSON result string.
     */
    public static void shareCallback(String data, String plat) {
        try {
            JSONObject retObj = new JSONObject(data);
            // optString yields "" when status is absent, which fails the comparison below and
            // gives 4; malformed data throws from the constructor above and sends nothing.
            String status = retObj.optString("status");
            JSONObject channelObj = new JSONObject();
            channelObj.put("action", SDKAction.SOCIAL_SHARE);
            channelObj.put("plat", plat);
            if (BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
                channelObj.put("status", 1);
            } else {
                channelObj.put("status", 4);
            }
            ChannelSDK.callCommonPlatformCallback(channelObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data as JSON and runs the matching SDK or helper call inside the posted Runnable.
     * Most handlers get the parsed object, the login and role reports get only their "reportData"
     * string, and WebView_Show gets the raw data string.
     */
    public static void callCommonPlatform(final String data) {
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKTools.sdkLog("callCommonPlatform:" + data);
                    JSONObject retObj = new JSONObject(data);
                    // getInt throws when "action" is missing or not numeric, as does the
                    // JSONObject constructor on malformed data; the catch at the end prints it and
                    // no reply goes back.
                    int action = retObj.getInt("action");
                    switch (action) {
                        case SDKAction.PRITATIX_SDK_INIT:
                            MPritatixSDK.getInstance().initSDK();
                            break;
                        case SDKAction.SDK_ACCOUNT_CENTER:
                            MPritatixSDK.getInstance().accountCenter();
                            break;
                        case SDKAction.SDK_LOGIN_WECHAT:
                            MPritatixSDK.getInstance().loginWechat();
                            break;
                        case SDKAction.SDK_LOGIN_QQ:
                            MPritatixSDK.getInstance().loginQQ();
                            break;
                        case SDKAction.SDK_LOGOUT:
                            MPritatixSDK.getInstance().logout();
                            break;
                        case SDKAction.SDK_QUIT:
                            MPritatixSDK.getInstance().quitGame();
                            break;
                        case SDKAction.LOG_LOGIN:
                            String reportData = retObj.optString("reportData");
                            MPritatixSDK.getInstance().loginReport(reportData);
                            break;
                        case SDKAction.LOG_CREATE_ROLE:
                            // reportData reuses the variable declared in the LOG_LOGIN case, since
                            // all cases share one switch scope. It must be assigned here because
                            // jumping straight to this case skips that declaration's initializer.
                            reportData = retObj.optString("reportData");
                            MPritatixSDK.getInstance().createRoleReport(reportData);
                            break;
                        case SDKAction.LOG_EVENT:
                            EventLogUtil.getInstance().sendEvent(retObj);
                            break;
                        case SDKAction.KOCHAVA_SDK_INIT:
                            EventLogUtil.getInstance().initSDK(retObj);
                            break;
                        case SDKAction.AD_SDK_INIT:
                            AdUtil.getInstance().initSDK(retObj);
                            break;
                        case SDKAction.AD_VEDIO:
                            AdUtil.getInstance().showAd(retObj);
                            break;
                        case SDKAction.NATIVE_INPUT_TEXT_INIT:
                            InputTextUtil.inputTextInit(retObj);
                            break;
                        case SDKAction.NATIVE_INPUT_TEXT_SHOW:
                            InputTextUtil.showInputView(retObj);
                            break;
                        case SDKAction.WebView_Show:
                            // Receives the original request text rather than the parsed object.
                            MPritatixSDK.getInstance().showWebView(data);
                            break;
                        case SDKAction.Leaderboards_Open:
                            MPritatixSDK.getInstance().showLeaderboards();
                            break;
                        case SDKAction.Leaderboards_Sumbit:
                            MPritatixSDK.getInstance().sumbitLeaderboardsScore(retObj);
                            break;
                        case SDKAction.Achievement_Open:
                            MPritatixSDK.getInstance().showAchievements();
                            break;
                        case SDKAction.Achievement_Get:
                            MPritatixSDK.getInstance().unlockAchievement(retObj);
                            break;
                        case SDKAction.SDK_PRITATIX_CHANNEL_INFO:
                            MPritatixSDK.getInstance().getChannelExtInfo(retObj.optString("name"));
                            break;
                        case SDKAction.HTTP_GET:
                            // The GET runs through SDKTools.okHttpGet and answers later through
                            // the callback below, so this case breaks right away without replying.
                            SDKTools.okHttpGet(retObj.optString("url"), new DownloadCallback() {
                                private int action = SDKAction.HTTP_GET;

                                @Override
                                public void onSuccess(String content) {
                                    callback(1, content);
                                }

                                @Override
                                public void onFailure(String content) {
                                    callback(0, content);
                                }

                                // Sends {"action": HTTP_GET, "content": ..., "status": s}, where s
                                // is 1 from onSuccess and 0 from onFailure, and content is the
                                // string that handler received.
                                public void callback(int status, String content) {
                                    try {
                                        JSONObject channelObj = new JSONObject();
                                        channelObj.put("action", action);
                                        channelObj.put("content", content);
                                        channelObj.put("status", status);
                                        ChannelSDK.callCommonPlatformCallback(channelObj.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case SDKAction.SOCIAL_SHARE:
                        case SDKAction.SOCIAL_INVITED:
                            // Share and invite requests both go to socialShare with the whole
                            // parsed object, action field included.
                            MPritatixSDK.getInstance().socialShare(retObj);
                            break;
                        // accepted actions that need no handling here
                        case SDKAction.SDK_LOGIN_OUT_CB:
                        case SDKAction.SDK_INIT:
                        case SDKAction.SHARE_SDK_INIT:
                        case SDKAction.ENJOY_SDK_INIT:
                            break;
                        default: {
                            // Re-parses the original request so the reply echoes all its fields
                            // plus a marker: for an action with no case, data {"action":N} comes
                            // back as {"action":N,"memo":"no action support","memoFlag":100}.
                            JSONObject channelObj = new JSONObject(data);
                            channelObj.put("memo", "no action support");
                            channelObj.put("memoFlag", 100);
                            ChannelSDK.callCommonPlatformCallback(channelObj.toString());
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared exit for every callCommonPlatform reply and both shareCallback overloads. All of them
     * arrive under the single tag "commonPlatformCallback", so the action field inside dataRet is
     * what separates them.
     */
    public static void callCommonPlatformCallback(final String dataRet) {
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SDKTools.sdkLog("callCommonPlatformCallback:" + dataRet);
                SDKAdapter.nativeChannelCallback("commonPlatformCallback", dataRet);
            }
        });
    }
}
