/*
 * Sends app events to the Kochava Tracker. init configures the tracker with the "guid" from the
 * plug config and then sends an "Open" event; register, login and pay turn their parameters into
 * events. Failures inside these try blocks are logged or ignored rather than passed to the caller.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Kochava extends MonitorPlug {

    @Override
    public void init(Context context) {
        Map<?, ?> mapConfig = SdkConfigManager.getInstanse().getPlugConfig("kochava");
        // String.valueOf turns a missing "guid" into the text "null" rather than throwing.
        String guid = String.valueOf(mapConfig.get("guid"));
        try{
            Tracker.configure(
                    new Tracker.Configuration(context)
                            .setAppGuid(guid)
                            .setLogLevel(3)
                            .setAttributionUpdateListener(new AttributionUpdateListener() {
                                @Override
                                public void onAttributionUpdated(@NonNull String attribution) {
                                    // Parses the attribution JSON; a parse error is dropped
                                    // silently.
                                    try {
                                        JSONObject jsonObject = new JSONObject(attribution);
                                        String click = jsonObject.optString("attribution", "");
                                        if(!"false".equals(click)){
                                            String networkId = jsonObject.optString("network_id");
                                        }

                                    } catch (JSONException e) {
                                    }
                                }
                            })
            );
        }catch (Exception e){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"kochava 初始化异常");
        }
        // Sent even when configure threw, since this call sits outside the try block.
        eventReport("Open",null);
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"kochava 初始化成功");
    }

    @Override
    public void eventReport(String eventName, String eventValue) {
        try {
            // The event name is also used as the custom key, so register("x") sends event
            // "Register" with custom "Register" = "x".
            Tracker.sendEvent(
                    new Tracker.Event(eventName)
                            .addCustom(eventName, eventValue)
            );
        }catch (Exception ignored){}
    }

    @Override
    public void register(String param) {
        this.eventReport("Register",param);
    }

    @Override
    public void login(String param) {
        try{
            JSONObject json = new JSONObject(param);
            // A param that is not JSON or lacks "userId" is caught below, and no event is sent.
            this.eventReport("Login","userId:"+json.getString("userId"));
        }catch (Exception e){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"kochava login 报错");
        }
    }

    @Override
    public void pay(String param) {
        try{
            JSONObject paramJson = new JSONObject(param);
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"kochava 充值上报 = "+param);
            // "money" is divided by 100 as a float; for example, "1999" gives 19.99. A missing
            // "money", "currency" or "pritatixNo" aborts the whole report.
            float amount = Float.parseFloat(paramJson.getString("money"))/100;

            // Quantity is fixed at 1 and the date is the device's current time.
            Tracker.sendEvent(
                    new Tracker.Event(6)
                            .setName("purchase")
                            .setCurrency(paramJson.getString("currency"))
                            .setDate(new Date())
                            .setOrderId(paramJson.getString("pritatixNo"))
                            .setQuantity(1)
                            .setPrice(amount)
            );
        }catch (Exception e){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"kochava 充值上报异常");
        }
    }
}
