/*
 * Turns game requests into PritatixSDK calls and converts the results into JSON or status codes
 * sent through ChannelSDK. Most requests go out through PritatixSDK.getInstance(). Results come
 * back either through small Callable callbacks or through the IPritaTixCallback methods here,
 * which the SDK receives because this object passes itself. initSDK must run first, and login
 * waits until at least one second has passed since it. Lifecycle methods forward activity events
 * to the SDK while its instance exists. Instance fields hold the init time and Google Play binding
 * state shared across calls.
 */
package org.cocos2dx.javascript;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges PritatixSDK to the game. It forwards requests and turns SDK results into JSON for
 * ChannelSDK. The singleton is created lazily without locking, so getInstance should be called
 * from a single thread.
 */
public class MPritatixSDK implements IPritaTixCallback {
    /**
     * Written by the connectGooglePlay callback: false when the status is 0, true for any other
     * status.
     */
    private boolean doBind = false;
    /**
     * Set to true when a Google Play connect starts and cleared on every loginCallBack.
     */
    private boolean isBinding = false;
    private static MPritatixSDK instance;
    /**
     * Milliseconds stamped right after PritatixSDK.initSDK is called, and 0 before that; login
     * measures elapsed time from it.
     */
    private long _initSDKTime = 0;
    private TwitterAuthClient _twitterAC;
    /**
     * Channel names passed as the first argument to SDK calls; leaderboards, achievements and the
     * default pay channel use Google Play.
     */
    public static String PRITATIX_CHANNEL_GOOGLE_PLAY = "googleplay";
    public static String PRITATIX_CHANNEL_FACEBOOK = "facebook";
    public static String PRITATIX_CHANNEL_ONE_STORE= "onestroe";
    /**
     * Records whether the WeChat or the QQ login flow was started most recently.
     */
    private static int loginCallbackAction = 0;
    /**
     * Compared against the "plat" field of a share request and sent back as the platform in
     * shareCallback.
     */
    public static String PLAT_FACEBOOK_SHARE = "facebook";
    public static String PLAT_FACEBOOK_INVITE = "fbInvite";
    public static String PLAT_TWITTER_SHARE = "twitter";
    public static String PLAT_LINE_SHARE = "line";
    private MPritatixSDK(){}

    public static MPritatixSDK getInstance(){
        if(instance == null){
            instance = new MPritatixSDK();
        }

        return instance;
    }


    /**
     * Registers this object as the SDK's result callback; the init result is only logged. The time
     * is stamped right after the request, before initCommplete reports anything, so login's
     * one-second wait counts from the request rather than from completion.
     */
    public void initSDK(){
        PritatixSDK.initSDK(SysUtil.getActivity(), this, new IPritaTixInitCallback() {
            @Override
            public void initCommplete(boolean b) {
                SDKTools.log("................ android initSDK b = "+b);
            }
        });

        _initSDKTime = System.currentTimeMillis();
        TwitterAuthConfig config = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        Twitter.initialize(
                new TwitterConfig.Builder(SysUtil.getActivity())
                        .twitterAuthConfig(config)
                        .build());

    }
    /**
     * Any exception reports false, including the NullPointerException thrown if getInstance
     * returns null.
     */
    public boolean isInit(){
        try{
            return PritatixSDK.getInstance().isInit();
        }catch(Exception e){
            return false;
        }
    }

    public void showAchievements(){
        try{
            PritatixSDK.getInstance().showAchievements(PRITATIX_CHANNEL_GOOGLE_PLAY);
        } catch(Exception e){}
    }

    /**
     * Dispatches on "plat". A missing "plat" throws, and the outer catch only prints it, so no
     * shareCallback is sent; an unknown value also matches no branch and sends nothing.
     */
    public void socialShare( JSONObject jsonObject){
        try {
            String shareType = jsonObject.getString("plat");
            if(PLAT_FACEBOOK_SHARE.equals(shareType)){
                JSONObject paramJson = new JSONObject();
                // A photo payload is built when "localImage" is present; otherwise a link payload
                // needs "url", "image", "content" and "title". If any of those is missing,
                // getString throws and the request is dropped without a callback. With neither key
                // present, an empty payload is still shared.
                if (jsonObject.has("localImage")) {
                    paramJson.put("type","photo");
                    paramJson.put("photoUri",jsonObject.getString("localImage"));
                }else if (jsonObject.has("url")) {
                    paramJson.put("type","link");
                    paramJson.put("linkUrl",jsonObject.getString("url"));
                    paramJson.put("photoUri",jsonObject.getString("image"));
                    paramJson.put("description",jsonObject.getString("content"));
                    paramJson.put("title",jsonObject.getString("title"));
                }

                // The SDK's status string is passed on unchanged, whereas the Twitter and LINE
                // branches report integer codes.
                PritatixSDK.getInstance().share(PRITATIX_CHANNEL_FACEBOOK,paramJson.toString(),new Callable<String>(){
                    @Override
                    public void call(String status) {
                        ChannelSDK.shareCallback(status,PLAT_FACEBOOK_SHARE);
                    }
                });

            }else if(PLAT_FACEBOOK_INVITE.equals(shareType)){
                JSONObject paramJson = new JSONObject();
                paramJson.put("appLinkUrl",jsonObject.getString("url"));
                paramJson.put("previewImageUrl",jsonObject.getString("image"));
                PritatixSDK.getInstance().invite(PRITATIX_CHANNEL_FACEBOOK,paramJson.toString(),new Callable<String>(){
                    @Override
                    public void call(String status) {
                        ChannelSDK.shareCallback(status,PLAT_FACEBOOK_INVITE);
                    }
                });

            }else if (PLAT_TWITTER_SHARE.equals(shareType)) {
                try {
                    // Twitter requests report code 4 at once, the same code the LINE branch uses
                    // when it cannot share.
                    ChannelSDK.shareCallback(4,PLAT_TWITTER_SHARE);
                } catch (Exception e) {
                    ChannelSDK.shareCallback(4,PLAT_TWITTER_SHARE);
                }
            } else if(PLAT_LINE_SHARE.equals(shareType)){
                // Shares only when the LINE package is installed. A missing app, a request with
                // neither "localImage" nor "url", or any exception reports 4. Code 1 is sent right
                // after startActivity returns, so it means the intent launched, not that sharing
                // finished.
                if(SysUtil.isApkInstalled("jp.naver.line.android")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        if (jsonObject.has("localImage")) {
                            i.setType("image/*");
                            // The file path is turned into a MediaStore content URI so the
                            // receiving app gets a URI rather than a raw path.
                            i.putExtra(Intent.EXTRA_STREAM, getImageContentUri(jsonObject.getString("localImage")));
                            SysUtil.getActivity().startActivity(i);
                            ChannelSDK.shareCallback(1, PLAT_LINE_SHARE);
                        } else if (jsonObject.has("url")) {
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("content"));
                            SysUtil.getActivity().startActivity(i);
                            ChannelSDK.shareCallback(1,PLAT_LINE_SHARE);
                        } else {
                            ChannelSDK.shareCallback(4,PLAT_LINE_SHARE);
                        }
                    }catch(Exception e) {
                        ChannelSDK.shareCallback(4,PLAT_LINE_SHARE);
                    }
                }else{
                    ChannelSDK.shareCallback(4,PLAT_LINE_SHARE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWebView(String url){
        try{
            PritatixSDK.getInstance().showWebView(url);
        } catch(Exception e){}
    }

    /**
     * Opens the Twitter composer for a logged-in session; a null session reports 1 without opening
     * anything. Image requests attach the image plus "content". Link requests append "url"
     * straight after "content" with no separator, so "abc" and "def" give "abcdef". Errors are
     * discarded.
     */
    private void shareTwitter(final TwitterSession session,final JSONObject jsonObject){
        try {
            if (session == null) {
                ChannelSDK.shareCallback(1,PLAT_TWITTER_SHARE);
                return;
            }
            ComposerActivity.Builder builder = new ComposerActivity.Builder(SysUtil.getActivity())
                    .session(session);
            if (jsonObject.has("localImage")) {
                builder.image(getImageContentUri(jsonObject.getString("localImage")));
                builder.text(jsonObject.getString("content"));
            }else if (jsonObject.has("url")) {
                builder.text(jsonObject.getString("content") + jsonObject.getString("url"));
            }
            final Intent intent = builder.createIntent();
            SysUtil.getActivity().startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static Uri getImageContentUri(String imagePath) {
        Cursor cursor = SysUtil.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imagePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            return SysUtil.getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * The channel defaults to Google Play and is replaced by a non-empty "payChannel"; malformed
     * JSON keeps the default, but the raw string is still passed to the SDK. A null, empty or
     * "fail" result reports status 0. Otherwise status 1 is sent with the result's productInfo
     * array copied as "productArray". A result without productInfo throws inside the callback, so
     * requestProductsCallback is not called for it.
     */
    public void readProductList(String jsonStr){
        try {
            String payChannel = PRITATIX_CHANNEL_GOOGLE_PLAY;
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String item = jsonObject.optString("payChannel");
                if (!SDKTools.isEmpty(item)) {
                    payChannel = item;
                }
            } catch (Exception e) {
            }

            PritatixSDK.getInstance().getChannelExtInfo(payChannel, jsonStr, new Callable<String>() {
                @Override
                public void call(String resultStr) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (resultStr == null || "".equals(resultStr) || "fail".equals(resultStr)) {
                            jsonObject.put("status", 0);
                        } else {
                            jsonObject.put("status", 1);
                            JSONObject productsJson = new JSONObject(resultStr);
                            JSONArray productArray = productsJson.getJSONArray("productInfo");
                            jsonObject.put("productArray", productArray);
                        }
                        ChannelSDK.requestProductsCallback(jsonObject.toString());
                    } catch (Exception e) {
                    }
                }
            });
        }catch(Exception e){}
    }

    /**
     * Submits only when power is above 0 and id is non-empty; a power of 0 or a missing id sends
     * nothing and triggers no callback.
     */
    public void sumbitLeaderboardsScore(final JSONObject jsonObject) {
        try{
            int power = jsonObject.optInt("power");
            String id = jsonObject.optString("id");
            if (power > 0 && !SDKTools.isEmpty(id)) {
                PritatixSDK.getInstance().submitScore(PRITATIX_CHANNEL_GOOGLE_PLAY,id,power);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showLeaderboards(){
        try{
            PritatixSDK.getInstance().showLeaderboards(PRITATIX_CHANNEL_GOOGLE_PLAY);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds "status" to the caller's own JSON object and echoes it back. Status 1 means the unlock
     * was requested, not confirmed; status 0 means trophyId was empty.
     */
    public void unlockAchievement(final JSONObject jsonObject) {
        try{
            String achievementID = jsonObject.optString("trophyId");
            if(!SDKTools.isEmpty(achievementID)){
                PritatixSDK.getInstance().unlockAchievement(PRITATIX_CHANNEL_GOOGLE_PLAY, achievementID,0);
                jsonObject.put("status",1);
                ChannelSDK.callCommonPlatformCallback(jsonObject.toString());
            }else{
                jsonObject.put("status",0);
                ChannelSDK.callCommonPlatformCallback(jsonObject.toString());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always answers with action SDK_PRITATIX_CHANNEL_INFO. An empty name answers at once with
     * memo "name is null". Otherwise the asynchronous result is placed in "result", or memo
     * "result is null" is set when it is empty. The same final jsonObject is captured by the
     * callback.
     */
    public void getChannelExtInfo(final String cname) {
        try{
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action",SDKAction.SDK_PRITATIX_CHANNEL_INFO);
            if(SDKTools.isEmpty(cname)){
                jsonObject.put("memo","name is null");
                ChannelSDK.callCommonPlatformCallback(jsonObject.toString());
                return;
            }
            PritatixSDK.getInstance().getChannelExtInfo(cname,null, new Callable<String>() {
                @Override
                public void call(String info) {
                    try {
                        if(SDKTools.isEmpty(info)){
                            jsonObject.put("memo","result is null");
                        }else{
                            jsonObject.put("result",info);
                        }
                        ChannelSDK.callCommonPlatformCallback(jsonObject.toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initialises the SDK first if getInstance returns null. Login is delayed so that at least
     * 1000 ms pass after _initSDKTime. With 300 ms elapsed, the login is posted on the main-thread
     * handler 700 ms later; with 1500 ms elapsed it runs at once. Before initSDK has run,
     * _initSDKTime is 0, so the elapsed time is large and login is immediate.
     */
    public void login() {
        SDKTools.sdkLog("login");
        try {
            if(PritatixSDK.getInstance()==null){
                initSDK();
            }

            long time = System.currentTimeMillis() - _initSDKTime;
            if(time < 1000){
                SysUtil.sMainThreadHandler_.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PritatixSDK.getInstance().login(MPritatixSDK.this);
                    }
                },1000 - time);
            } else{
                PritatixSDK.getInstance().login(MPritatixSDK.this);
            }
        } catch(Exception e) {}
    }




    /**
     * Runs 500 ms later on the main-thread handler. The integer status is wrapped by string
     * concatenation, so 0 becomes {"status":0} for unbindCallback.
     */
    public void disconnectGooglePlay(){
        SysUtil.sMainThreadHandler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    SDKTools.log("start disconnect google");
                    PritatixSDK.getInstance().disconnect(PRITATIX_CHANNEL_GOOGLE_PLAY, new Callable<Integer>() {
                        @Override
                        public void call(Integer status) {
                            SDKTools.log("google disconnect result:" + status);
                            ChannelSDK.unbindCallback("{\"status\":"+status+"}");

                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        },500);
    }


    /**
     * Sets isBinding before connecting. The result only updates doBind; this path sends no
     * ChannelSDK callback.
     */
    public void connectGooglePlay(){
        SysUtil.sMainThreadHandler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    isBinding = true;
                    SDKTools.log("start google auth");
                    PritatixSDK.getInstance().connect(PRITATIX_CHANNEL_GOOGLE_PLAY, new Callable<Integer>() {
                        @Override
                        public void call(Integer status) {
                            SDKTools.log("google auth result:" + status);
                            if(status == 0){
                                doBind = false;
                            } else{
                                doBind = true;
                            }
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        },500);
    }

    /**
     * Not wrapped in try, so SDK exceptions reach the caller. The result arrives later through
     * payCallBack.
     */
    public void pay(String payParams){
        SDKTools.log("pay:" + payParams);
        PritatixSDK.getInstance().pay(payParams, MPritatixSDK.this);
    }


    /**
     * Clears isBinding on every login result. A "status" of "9" calls activate with this object as
     * the callback instead of reporting to authCallback. Any other status, including a missing
     * one, goes to authCallback as the re-serialised JSON. Input that is not JSON throws and is
     * only printed, so nothing is reported.
     */
    @Override
    public void loginCallBack(String status) {
        SDKTools.sdkLog("loginCallBack:"+status);
        try {
            isBinding = false;
            JSONObject json = new JSONObject(status);
            String statusStr = json.optString("status");
            if ("9".equals(statusStr)) {
                PritatixSDK.getInstance().activate(MPritatixSDK.this);
            } else {
                SDKTools.sdkLog("authCallback");
                ChannelSDK.authCallback(json.toString());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payCallBack(String status) {
        ChannelSDK.payCallback(status);
    }

    /**
     * Declares throws instead of catching, so callers must handle SDK failures.
     */
    public void loginReport(String loginParams)throws Exception{
        PritatixSDK.getInstance().loginReport(loginParams,MPritatixSDK.this);
    }

    /**
     * Returns an empty string when the SDK throws; otherwise whatever the SDK returns is passed
     * through as is.
     */
    public String getPropertiesValue(String key){
        String value = "";
        try{
            value = PritatixSDK.getInstance().getPropertiesValue(key);
        }catch(Exception e){
            e.printStackTrace();
        }

        return value;
    }

    public void logout() {
        PritatixSDK.getInstance().logout(MPritatixSDK.this);
    }

    public void accountCenter() {
        PritatixSDK.getInstance().accountCenter(MPritatixSDK.this);
    }

    public void createRoleReport(String createParams) {
        PritatixSDK.getInstance().createRoleReport(createParams,MPritatixSDK.this);
    }

    public void loginWechat(){
        // The requested login type is recorded before the SDK call, so it is already set by the
        // time any callback runs.
        loginCallbackAction = SDKAction.SDK_LOGIN_WECHAT;
        PritatixSDK.getInstance().wxLogin(MPritatixSDK.this);
    }

    public void loginQQ() {
        loginCallbackAction = SDKAction.SDK_LOGIN_QQ;
        PritatixSDK.getInstance().qqLogin(MPritatixSDK.this);
    }

    public void quitGame() {
        PritatixSDK.getInstance().quit(MPritatixSDK.this);
    }




    /**
     * Always sends SDK_LOGIN_OUT_CB. "status" and the raw "sdkRet" are added only when the input
     * is non-empty, valid JSON; a parse failure still sends the bare action.
     */
    @Override
    public void loginOutCallBack(String status) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", SDKAction.SDK_LOGIN_OUT_CB);
            try {
                if (!SDKTools.isEmpty(status)) {
                    JSONObject resJson = new JSONObject(status);
                    obj.put("status", resJson.opt("status"));
                    obj.put("sdkRet", status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ChannelSDK.callCommonPlatformCallback(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK string is ignored; only the SDK_QUIT action is reported.
     */
    @Override
    public void quitCallBack(String s) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", SDKAction.SDK_QUIT);
            ChannelSDK.callCommonPlatformCallback(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check and the catch stop lifecycle forwarding from failing when the SDK was never
     * set up.
     */
    public void onResume() {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onResume();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onRestart()
    {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onRestart();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onPause()
    {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onPause();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onStop()
    {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onStop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * After onDestroy the SDK is also asked to quit with this object as the callback.
     */
    public void onDestory()
    {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onDestroy();
                PritatixSDK.getInstance().quit(MPritatixSDK.this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onNewIntent(Intent intent)
    {
        try
        {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onNewIntent(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result goes to the SDK first. The Twitter auth client also receives results whose
     * request code matches its own, but only while _twitterAC is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (PritatixSDK.getInstance() != null) {
                PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            if (_twitterAC != null && requestCode == _twitterAC.getRequestCode()) {
                _twitterAC.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
