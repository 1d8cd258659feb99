/*
 * Connects the Twitter login SDK to the channel base class. init sets the channel type and verify
 * URL, initializes Twitter and creates the auth client. doSdkLogin runs Twitter authorization and,
 * on success, builds a UserBean and then either posts a bind-check message or sends the token and
 * secret for server verification. Which branch runs depends on the shared mAction field, which
 * doSdkSwitchAccount and doSdkBindAccount set before calling login. onActivityResult must forward
 * the auth client's result so the authorize callback fires.
 */
package com.pritatix.sdk.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

public class TwitterSdkUser extends ChannelSdkBase {

    /**
     * Key looked up in SdkConfigManager's URL table; when it yields nothing usable, init falls
     * back to a fixed path.
     */
    private static final String LOGIN_VERIFY_API = "twitterLoginVerify";
    /**
     * Static, so setLoginType changes what isFastLogin returns for every instance.
     */
    private static boolean isFast = true;

    /**
     * Created in init, and used by doSdkLogin and onActivityResult, so init must run before
     * either.
     */
    private TwitterAuthClient mAuthClient;

    public TwitterSdkUser(Activity activity, String configContent) {
        super(activity, configContent);
    }

    @Override
    public void init() {
        mResponseType = 1;
        mChannelType = 4;
        // A configured URL overrides the field; the null check leaves any earlier value in place
        // when the key is absent.
        if(SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }
        // TextUtils.isEmpty covers both null and "", so either case gets the default path.
        if(TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/twitterVerifySession.do";
        }

        // Twitter must be initialized before TwitterAuthClient is constructed.
        Twitter.initialize(mActivity);
        mAuthClient = new TwitterAuthClient();
    }

    @Override
    public void doSdkLogin(IPritaTixCallback iPritaTixCallback) {
        // A null callback keeps the one stored earlier, so a repeat login can omit it.
        if(iPritaTixCallback != null) {
            this.mIPritaTixCallback = iPritaTixCallback;
        }
        // authorize starts the Twitter flow; success or failure arrives only after
        // onActivityResult hands the result to the client.
        mAuthClient.authorize(mActivity, new Callback<TwitterSession>(){
            @Override
            public void success(Result<TwitterSession> result) {
                String token = result.data.getAuthToken().token;
                String secret = result.data.getAuthToken().secret;
                String cid = String.valueOf(result.data.getUserId());

                // Replaces any previously logged-in user before verification completes.
                mLoginUser = new UserBean();
                mLoginUser.setCid(cid);
                mLoginUser.setToken(token);
                mLoginUser.setChannelType(mChannelType);
                mLoginUser.setNickName(result.data.getUserName());

                // binding only checks the account, normal login verifies it
                if(mAction == 1) {
                    // The bind check goes through this object's own message queue as what 10,
                    // carrying only cid and channel type; the token is not sent.
                    Message message = TwitterSdkUser.this.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "checkBind");
                    bundle.putString("cid", cid);
                    bundle.putInt("channelType", mChannelType);
                    message.what = 10;
                    message.setData(bundle);
                    message.sendToTarget();
                } else {
                    // Base verify parameters are extended with the OAuth token and secret, then
                    // serialized by loginFormat for loginVerify.
                    Map<String, Object> params = getVerifyParams();
                    params.put("token", token);
                    params.put("secret", secret);

                    String verifyStr = loginFormat(params);
                    loginVerify(verifyStr, new IChannelLoginData(){
                        public Bundle onLoginVerify(Map<String, String> result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("username", result.get("username"));
                            // A non-empty cookie is copied into the reply map under "token"; the
                            // returned bundle does not carry it.
                            if(!TextUtils.isEmpty(result.get("cookie"))) {
                                result.put("token", result.get("cookie"));
                            }
                            bundle.putString("sid", result.get("sid"));
                            bundle.putString("bind", result.get("bind"));
                            bundle.putInt("channelType", mChannelType);
                            return bundle;
                        }
                    });
                }
            }
            @Override
            public void failure(TwitterException exception) {
                // Every authorization failure is reported with code -1 and a localized message.
                loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
            }
        });
    }

    @Override
    public void doChannelPay(Bundle bundle) {

    }

    @Override
    public void doSdkPay(String orderInfo, IPritaTixCallback iPritaTixCallback) {
        // Unlike login, this stores the callback even when it is null.
        this.mIPritaTixCallback = iPritaTixCallback;

        Map<String, Object> params = getPayParams(orderInfo);

        String twitter_orderInfo = payFormat(params);

        // The order callback returns an empty bundle, so no Twitter-specific data is added to the
        // order.
        generateOrder(twitter_orderInfo, new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> result) {
                Bundle bundle = new Bundle();
                return bundle;
            }
        });
    }

    @Override
    public void doSdkLogout(IPritaTixCallback iPritaTixCallback) {
        if(iPritaTixCallback != null) {
            this.mIPritaTixCallback = iPritaTixCallback;
        }
        // Logout only drops the local user; the Twitter SDK is not called.
        this.mLoginUser = null;
    }

    @Override
    public void doSdkQuit(IPritaTixCallback iPritaTixCallback) {
        this.mIPritaTixCallback = iPritaTixCallback;
        // Quit is signalled to mHandler as message 8.
        mHandler.sendEmptyMessage(8);
    }

    public void doSdkSwitchAccount(IPritaTixCallback iPritaTixCallback) {
        // mAction 0 makes the login success path verify with the server.
        mAction = 0;
        doSdkLogin(iPritaTixCallback);
    }

    public void doSdkBindAccount(IPritaTixCallback iPritaTixCallback) {
        // mAction 1 makes the login success path send a bind check instead of verifying.
        mAction = 1;
        doSdkLogin(iPritaTixCallback);
    }

    public void onResume(IPritaTixCallback iPritaTixCallback) {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    public static void setLoginType(boolean isFastLogin) {
        isFast = isFastLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the auth client's request code are forwarded; other results are
        // ignored here.
        if(requestCode == mAuthClient.getRequestCode()) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

}
