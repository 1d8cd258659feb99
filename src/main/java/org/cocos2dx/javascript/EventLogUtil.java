/*
 * Sends each analytics event to Kochava, and under one channel also to Firebase Analytics and the
 * Facebook app-events logger. A lazily created singleton holds the two logger objects. initSDK
 * configures the Kochava Tracker with the given app GUID and creates those loggers only when the
 * channelType property equals "310001". sendEvent checks the same value before using them, so the
 * two checks must stay in step. Each per-service method reads the integer "eventAction", maps it
 * to that service's event name and parameters, attaches roleId and roleName for most actions, and
 * catches and prints any exception instead of passing it on.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class EventLogUtil {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static EventLogUtil _instance;
    /**
     * Null until initSDK runs under channel "310001"; sendFbEvent dereferences it directly, so it
     * relies on sendEvent's matching channel check.
     */
    private AppEventsLogger _fbLogger = null;
    /**
     * Firebase counterpart of _fbLogger, set under the same condition and read by sendFirEvent.
     */
    private FirebaseAnalytics  _firLogger = null;
    private EventLogUtil() {

    }

    public static EventLogUtil getInstance() {
        if (_instance == null) {
            _instance = new EventLogUtil();
        }
        return _instance;
    }

    /*
    *
    *{"action":900500,"kochavaAppguid":"xxx"}
    *
    */
    public void initSDK(JSONObject jsonObj) {
        try {
            // getString throws if kochavaAppguid is missing, and the empty catch swallows it, so
            // neither Kochava nor the other two loggers get set up.
            String kochavaAppguid = jsonObj.getString("kochavaAppguid");
            SDKTools.sdkLog("kochavaid==============" + kochavaAppguid);
            /*kochava sdk start*/
            Tracker.configure(new Tracker.Configuration(SysUtil.getContext()).setAppGuid(kochavaAppguid).setLogLevel(3));
            /*kochava sdk end*/
            
            String channelType = SysUtil.getPritatixProperties("channelType");
            // Must match the channel test in sendEvent; the loggers created here are the only
            // values sendFirEvent and sendFbEvent ever use.
            if ("310001".equals(channelType)){
                /*facebook sdk start*/
                AppEventsLogger.activateApp(SysUtil.getActivity().getApplication());
                _fbLogger = AppEventsLogger.newLogger(SysUtil.getContext());
                /*facebook sdk end*/
                /*firebase sdk start*/
                _firLogger = FirebaseAnalytics.getInstance(SysUtil.getContext());
                /*firebase sdk end*/
            }
        }catch (Exception e) {
        }
    }

    //Event协议定义
    public void sendEvent(JSONObject eventObj) {
        // Kochava is sent first and for every channel. senKvEvent catches its own errors, so a bad
        // Kochava event still lets the Firebase and Facebook sends below run.
        senKvEvent(eventObj); //Kochava Event Log(所有渠道都调用)
        String channelType = SysUtil.getPritatixProperties("channelType");
        if ("310001".equals(channelType)){
            sendFirEvent(eventObj); //Firebase Event Log
            sendFbEvent(eventObj);  //Facebook Event Log
        }
    }

    /**
     * Builds one Kochava Tracker.Event for the eventAction. Ordinary cases only build the event
     * and break to the shared tail, which sets roleId and roleName as user id and name and sends
     * it. The active and custom cases send by themselves and return, skipping that tail.
     */
    public void senKvEvent(JSONObject eventObj) {
        try {
            // optInt gives 0 when eventAction is absent or not numeric, which falls to default
            // unless some SDKAction constant is 0.
            int eventAction = eventObj.optInt("eventAction");
            Tracker.Event event = null;
            switch(eventAction) {
                case SDKAction.LOG_ACTIVE:
                    event = new Tracker.Event("Active");
                    // The active event is sent bare, without the role fields the tail would add.
                    Tracker.sendEvent(event);
                    return;
                case SDKAction.LOG_LOGIN:
                    event = new Tracker.Event("Login");
                    break;
                case SDKAction.LOG_PAY_SUCCESS:
                    // Built from a numeric event type rather than a name; optDouble yields NaN for
                    // a missing price or quantity and optString yields "" for missing text.
                    event = new Tracker.Event(6);
                    event.setPrice(eventObj.optDouble("price"));
                    event.setQuantity(eventObj.optDouble("quantity"));
                    // transactionId serves as both receipt id and order id.
                    event.setReceiptId(eventObj.optString("transactionId"));
                    event.setOrderId(eventObj.optString("transactionId"));
                    event.setCurrency(eventObj.optString("currency"));
                    event.addCustom("product_id", eventObj.optString("productId"));
                    // times is read as an int, so a missing value is sent as 0.
                    event.addCustom("times", eventObj.optInt("times"));
                    break;
                case SDKAction.LOG_SHARE:
                    event = new Tracker.Event("Share");
                    event.addCustom("plat", eventObj.optString("plat"));
                    break;
                case SDKAction.LOG_PAY_GIFT:
                    event = new Tracker.Event("Pay Gift");
                    event.setPrice(eventObj.optDouble("price"));
                    event.setQuantity(eventObj.optDouble("quantity"));
                    event.setReceiptId(eventObj.optString("transactionId"));
                    event.setOrderId(eventObj.optString("transactionId"));
                    event.setCurrency(eventObj.optString("currency"));
                    event.addCustom("product_id", eventObj.optString("productId"));
                    event.addCustom( "gift_id", eventObj.optString("giftId"));
                    break;
                case SDKAction.LOG_BUY_SS:
                    event = new Tracker.Event("Buy SS");
                    // Unlike the other cases, quantity is parsed from its text, so a missing value
                    // ("") or a non-numeric one throws NumberFormatException and the catch prints
                    // it without sending.
                    event.setQuantity(Double.parseDouble(eventObj.optString("quantity")));
                    break;
                case SDKAction.LOG_UNLOCK_MAP:
                    event = new Tracker.Event("Unlock Map");
                    event.addCustom("map_id", eventObj.optString("mapId"));
                    break;
                case SDKAction.LOG_FIRST_GO_MAP:
                    event = new Tracker.Event("First Go Map");
                    event.addCustom("map_id", eventObj.optString("mapId"));
                    break;
                case SDKAction.LOG_TUTORIAL_COMPLETE:
                    // Numeric event type constructor again, with no extra fields before the tail.
                    event = new Tracker.Event(10);
                    break;
                case SDKAction.LOG_SECOND_PAY:
                    event = new Tracker.Event("Second Pay");
                    event.setPrice(eventObj.optDouble("price"));
                    event.setQuantity(eventObj.optDouble("quantity"));
                    event.setReceiptId(eventObj.optString("transactionId"));
                    event.setOrderId(eventObj.optString("transactionId"));
                    event.addCustom("times", eventObj.optInt("times"));
                    event.setCurrency(eventObj.optString("currency"));
                    event.addCustom("product_id", eventObj.optString("productId"));
                    break;
                case SDKAction.LOG_WATCH_AD:
                    // Numeric event type, with nothing beyond the tail's role data.
                    event = new Tracker.Event(12);
                    break;
                case SDKAction.LOG_3_DAYS_LOGIN:
                    event = new Tracker.Event("Login 3rd Day");
                    break;
                case SDKAction.LOG_7_DAYS_LOGIN:
                    event = new Tracker.Event("Login 7th Day");
                    break;
                case SDKAction.LOG_CUSTOM_EVENT:
                    // A custom event is sent only when eventName is present and non-empty;
                    // otherwise the method returns without sending anything.
                    String eventName = null;
                    if(!eventObj.has("eventName")) {
                        return;
                    }
                    eventName = eventObj.optString("eventName");
                    if (SDKTools.isEmpty(eventName)) {
                        return;
                    }
                    event = new Tracker.Event(eventName);
                    // Every key except eventName and empty keys is copied: the known fields map to
                    // typed setters, and any other key becomes a text custom field, eventAction
                    // included. For example
                    // {"eventAction":A,"eventName":"boss_win","roleId":"42","level":3} sends
                    // "boss_win" with user id "42" and custom fields level="3" and eventAction=A
                    // as text.
                    Iterator keys =  eventObj.keys();
                    String key = "";
                    while (keys.hasNext()) {
                        key = (String)keys.next();
                        if (SDKTools.isEmpty(key) || "eventName".equals(key)) {
                            continue;
                        }
                        if ("roleId".equals(key)) {
                            event.setUserId(eventObj.optString(key));
                        } else if ("roleName".equals(key)) {
                            event.setUserName(eventObj.optString(key));
                        } else if ("price".equals(key)) {
                            event.setPrice(eventObj.optDouble(key));
                        } else if ("quantity".equals(key)) {
                            event.setQuantity(eventObj.optDouble(key));
                        } else if ("currency".equals(key)) {
                            event.setCurrency(eventObj.optString(key));
                        } else if ("transactionId".equals(key)) {
                            event.setReceiptId(eventObj.optString(key));
                            event.setOrderId(eventObj.optString(key));
                        } else {
                            event.addCustom(key, eventObj.optString(key));
                        }
                    }
                    Tracker.sendEvent(event);
                    return;
                default:
                    break;
            }
            // Shared tail for the cases that broke out of the switch; role fields are read with
            // optString, so absent ones are set as "".
            event.setUserId(eventObj.optString("roleId"));
            event.setUserName(eventObj.optString("roleName"));
            Tracker.sendEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the event to a Firebase name and Bundle. Cases that break out of the switch end in the
     * shared tail, which adds user_id and user_name and logs; the active, filtered map and custom
     * cases log or skip by themselves and return.
     */
    public void sendFirEvent(JSONObject eventObj) {

        try {
            int eventAction = eventObj.optInt("eventAction");
            String firEventName = null;
            // The Bundle is created up front so every case, including the early-return active
            // case, can fill or pass it.
            Bundle firEventParam = new Bundle();
            switch(eventAction) {
                case SDKAction.LOG_ACTIVE:
                    // Logs "active" with the still-empty Bundle, so no user fields are attached.
                    _firLogger.logEvent("active", firEventParam); //AppActiveFirebaseEvent
                    return;
                case SDKAction.LOG_LOGIN:
                    firEventName = FirebaseAnalytics.Event.LOGIN; //AppLoginFirebaseEvent
                    break;
                case SDKAction.LOG_PAY_SUCCESS:
                    firEventName = FirebaseAnalytics.Event.ECOMMERCE_PURCHASE; //AppInAppPayFirebaseEvent
                    firEventParam.putDouble(FirebaseAnalytics.Param.PRICE, eventObj.optDouble("price"));
                    // Quantity goes in as a long from optLong, so a missing value is 0, while the
                    // VALUE parameter below repeats the price.
                    firEventParam.putLong(FirebaseAnalytics.Param.QUANTITY, eventObj.optLong("quantity"));
                    firEventParam.putDouble(FirebaseAnalytics.Param.VALUE, eventObj.optDouble("price"));
                    firEventParam.putString(FirebaseAnalytics.Param.CURRENCY, eventObj.optString("currency")); //user currency type
                    firEventParam.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventObj.optString("transactionId"));
                    firEventParam.putString("product_id", eventObj.optString("productId"));
                    firEventParam.putInt("times", eventObj.optInt("times"));
                    break;
                case SDKAction.LOG_SHARE:
                    firEventName = FirebaseAnalytics.Event.SHARE; //AppShareFirebaseEvent
                    firEventParam.putString("plat", eventObj.optString("plat"));
                    break;
                case SDKAction.LOG_PAY_GIFT:
                    firEventName = "pay_gift"; //PayGiftFirebaseEvent
                    firEventParam.putDouble(FirebaseAnalytics.Param.PRICE, eventObj.optDouble("price"));
                    firEventParam.putLong(FirebaseAnalytics.Param.QUANTITY, eventObj.optLong("quantity"));
                    firEventParam.putDouble(FirebaseAnalytics.Param.VALUE, eventObj.optDouble("price"));
                    firEventParam.putString(FirebaseAnalytics.Param.CURRENCY, eventObj.optString("currency"));
                    firEventParam.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventObj.optString("transactionId"));
                    firEventParam.putString("product_id", eventObj.optString("productId"));
                    firEventParam.putString("gift_id", eventObj.optString("giftId"));
                    break;
                case SDKAction.LOG_BUY_SS:
                    firEventName = "buy_ss"; //BuyExSSFirebaseEvent
                    firEventParam.putLong(FirebaseAnalytics.Param.QUANTITY, eventObj.optLong("quantity"));
                    break;
                case SDKAction.LOG_UNLOCK_MAP:
                    // Only maps 2, 5 and 7 are logged; any other mapId, including 0 when it is
                    // missing, returns with nothing sent. For mapId 5 the event is "unlock_map_5"
                    // with map_id 5 as an int.
                    int mapId = eventObj.optInt("mapId");
                    if (mapId != 2 && mapId != 5 && mapId != 7 ) {
                        return;
                    }
                    firEventName = "unlock_map_" + mapId;
                    firEventParam.putInt("map_id", mapId);
                    break;
                case SDKAction.LOG_FIRST_GO_MAP:
                    firEventName = "first_go_map"; //EGFirstVistMapFirebaseEvent
                    // Here map_id is sent as text, unlike the int used for unlock events.
                    firEventParam.putString("map_id", eventObj.optString("mapId"));
                    break;
                case SDKAction.LOG_TUTORIAL_COMPLETE:
                    firEventName = FirebaseAnalytics.Event.TUTORIAL_COMPLETE; //AppGuideFinishFirebaseEvent
                    break;
                case SDKAction.LOG_SECOND_PAY:
                    firEventName = "second_pay"; //AppSecondPayFirebaseEvent
                    firEventParam.putDouble(FirebaseAnalytics.Param.PRICE, eventObj.optDouble("price"));
                    firEventParam.putLong(FirebaseAnalytics.Param.QUANTITY, eventObj.optLong("quantity"));
                    firEventParam.putDouble(FirebaseAnalytics.Param.VALUE, eventObj.optDouble("price"));
                    firEventParam.putString(FirebaseAnalytics.Param.CURRENCY, eventObj.optString("currency"));
                    firEventParam.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventObj.optString("transactionId"));
                    firEventParam.putString("product_id", eventObj.optString("productId"));
                    firEventParam.putInt("times", eventObj.optInt("times"));
                    break;
                case SDKAction.LOG_WATCH_AD:
                    firEventName = "watch_ad"; //AppAdVistFirebaseEvent
                    break;
                case SDKAction.LOG_3_DAYS_LOGIN:
                    firEventName = "login_3rd_day"; //AppLoginOn3thFirebaseEvent
                    break;
                case SDKAction.LOG_7_DAYS_LOGIN:
                    firEventName = "login_7th_day"; //AppLoginOn7thFirebaseEvent
                    break;
                case SDKAction.LOG_CUSTOM_EVENT:
                    // Builds the name and parameters from the keys: eventName sets the event name,
                    // and the known fields map to Firebase parameter keys, with price filling both
                    // PRICE and VALUE. Every other non-empty key, eventAction included, is added
                    // as a string.
                    Iterator keys =  eventObj.keys();
                    String key = "";
                    while (keys.hasNext()) {
                        key = (String)keys.next();
                        if (SDKTools.isEmpty(key)) {
                            continue;
                        }
                        if ("eventName".equals(key)) {
                            firEventName = eventObj.optString(key);
                        } else if ("roleId".equals(key)) {
                            firEventParam.putString("user_id", eventObj.optString(key));
                        } else if ("roleName".equals(key)) {
                            firEventParam.putString("user_name", eventObj.optString(key));
                        } else if ("price".equals(key)) {
                            firEventParam.putDouble(FirebaseAnalytics.Param.PRICE, eventObj.optDouble(key));
                            firEventParam.putDouble(FirebaseAnalytics.Param.VALUE, eventObj.optDouble(key));
                        } else if ("quantity".equals(key)) {
                            firEventParam.putLong(FirebaseAnalytics.Param.QUANTITY, eventObj.optLong(key));
                        } else if ("currency".equals(key)) {
                            firEventParam.putString(FirebaseAnalytics.Param.CURRENCY, eventObj.optString(key));
                        } else if ("transactionId".equals(key)) {
                            firEventParam.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventObj.optString(key));
                        } else {
                            firEventParam.putString(key, eventObj.optString(key));
                        }
                    }
                    // A missing eventName is caught only here. The Bundle is built anyway,
                    // firEventName stays null if no eventName key appears, and nothing is logged
                    // when SDKTools.isEmpty reports the name empty.
                    if (!SDKTools.isEmpty(firEventName)) {
                        _firLogger.logEvent(firEventName, firEventParam);
                    }
                    return;
                default:
                    break;
            }
            // Shared tail: roleId and roleName become user_id and user_name, with "" when absent,
            // before logging the name chosen above.
            firEventParam.putString("user_id", eventObj.optString("roleId"));
            firEventParam.putString("user_name", eventObj.optString("roleName"));
            _firLogger.logEvent(firEventName, firEventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as sendFirEvent but for the Facebook logger, with its own parameter names:
     * currency goes under "fb_currency" and transaction ids under "transaction_id". Purchases use
     * logPurchase and return; most other cases fall to the shared tail.
     */
    public void sendFbEvent(JSONObject eventObj) {
        try {
            int eventAction = eventObj.optInt("eventAction");
            String fbEventName = null;
            Bundle fbEventParam = new Bundle();
            switch(eventAction) {
                case SDKAction.LOG_ACTIVE:
                    // Logged with no parameters and no role fields.
                    _fbLogger.logEvent("active");
                    return;
                case SDKAction.LOG_LOGIN:
                    fbEventName = "login";  //AppLoginFacebookEvent
                    break;
                case SDKAction.LOG_PAY_SUCCESS:
                    // Role fields are added here directly because this case returns before the
                    // shared tail.
                    fbEventParam.putString("user_id", eventObj.optString("roleId"));
                    fbEventParam.putString("user_name", eventObj.optString("roleName"));
                    fbEventParam.putString("product_id", eventObj.optString("productId"));
                    fbEventParam.putString("transaction_id", eventObj.optString("transactionId")); //AppInAppPayFacebookEvent
                    fbEventParam.putInt("times", eventObj.optInt("times"));
                    fbEventParam.putInt("quantity", eventObj.optInt("quantity"));
                    // The currency must be a valid ISO 4217 code, since Currency.getInstance
                    // throws IllegalArgumentException for others, including "". A missing price
                    // gives NaN, which BigDecimal.valueOf rejects with NumberFormatException.
                    // Either way the catch prints it and no purchase is logged.
                    _fbLogger.logPurchase(BigDecimal.valueOf(eventObj.optDouble("price")), Currency.getInstance(eventObj.optString("currency")), fbEventParam);
                    return;
                case SDKAction.LOG_SHARE:
                    fbEventName = "share";
                    fbEventParam.putString("plat", eventObj.optString("plat"));//AppShareFacebookEvent
                    break;
                case SDKAction.LOG_PAY_GIFT:
                    fbEventName = "pay_gift";
                    fbEventParam.putString("product_id", eventObj.optString("productId"));
                    fbEventParam.putString("transaction_id", eventObj.optString("transactionId"));
                    fbEventParam.putString("gift_id", eventObj.optString("giftId"));
                    fbEventParam.putInt("quantity", eventObj.optInt("quantity"));
                    fbEventParam.putDouble("price", eventObj.optDouble("price"));
                    // optDouble and optInt give NaN and 0 for a missing price or quantity, and
                    // these are logged as they are.
                    fbEventParam.putString("fb_currency", eventObj.optString("currency"));
                    break;
                case SDKAction.LOG_BUY_SS:
                    fbEventName = "buy_ss";//BuyExSSFacebookEvent
                    fbEventParam.putInt("quantity", eventObj.optInt("quantity"));
                    break;
                case SDKAction.LOG_UNLOCK_MAP:
                    int mapId = eventObj.optInt("mapId");
                    // Same 2, 5, 7 filter as the Firebase path, so both services log the same
                    // unlock events.
                    if (mapId != 2 && mapId != 5 && mapId != 7 ) {
                        return;
                    }
                    fbEventName = "unlock_map_" + mapId;
                    fbEventParam.putInt("map_id", mapId);
                    break;
                case SDKAction.LOG_FIRST_GO_MAP:
                    fbEventName = "first_go_map";//EGFirstVistMapFacebookEvent
                    fbEventParam.putString("map_id", eventObj.optString("mapId"));
                    break;
                case SDKAction.LOG_TUTORIAL_COMPLETE:
                    fbEventName = "fb_mobile_tutorial_completion";//AppGuideFinishFacebookEvent
                    break;
                case SDKAction.LOG_SECOND_PAY:
                    fbEventName = "second_pay";//AppSecondPayFacebookEvent
                    fbEventParam.putString("product_id", eventObj.optString("productId"));
                    fbEventParam.putString("transaction_id", eventObj.optString("transactionId"));
                    fbEventParam.putString("fb_currency", eventObj.optString("currency"));
                    fbEventParam.putInt("times", eventObj.optInt("times"));
                    fbEventParam.putInt("quantity", eventObj.optInt("quantity"));
                    fbEventParam.putDouble("price", eventObj.optDouble("price"));
                    break;
                case SDKAction.LOG_WATCH_AD:
                    fbEventName = "watch_ad";
                    break;
                case SDKAction.LOG_3_DAYS_LOGIN:
                    fbEventName = "login_3rd_day";//AppLoginOn3thFacebookEvent
                    break;
                case SDKAction.LOG_7_DAYS_LOGIN:
                    fbEventName = "login_7th_day";//AppLoginOn7thFacebookEvent
                    break;
                case SDKAction.LOG_CUSTOM_EVENT:
                    // Same key mapping as the Firebase custom case, except that price fills only
                    // "price" and quantity is a long under "quantity". eventAction and any other
                    // extra key are added as strings.
                    Iterator keys =  eventObj.keys();
                    String key = "";
                    while (keys.hasNext()) {
                        key = (String)keys.next();
                        if (SDKTools.isEmpty(key)) {
                            continue;
                        }
                        if ("eventName".equals(key)) {
                            fbEventName = eventObj.optString(key);
                        } else if ("roleId".equals(key)) {
                            fbEventParam.putString("user_id", eventObj.optString(key));
                        } else if ("roleName".equals(key)) {
                            fbEventParam.putString("user_name", eventObj.optString(key));
                        } else if ("price".equals(key)) {
                            fbEventParam.putDouble("price", eventObj.optDouble(key));
                        } else if ("quantity".equals(key)) {
                            fbEventParam.putLong("quantity", eventObj.optLong(key));
                        } else if ("currency".equals(key)) {
                            fbEventParam.putString("fb_currency", eventObj.optString(key));
                        } else if ("transactionId".equals(key)) {
                            fbEventParam.putString("transaction_id", eventObj.optString(key));
                        } else {
                            fbEventParam.putString(key, eventObj.optString(key));
                        }
                    }
                    // Logs only when an eventName key supplied a non-empty name; otherwise the
                    // event is dropped.
                    if (!SDKTools.isEmpty(fbEventName)) {
                        _fbLogger.logEvent(fbEventName, fbEventParam);
                    }
                    return;
                default:
                    break;
            }
            // Shared tail: adds role fields and logs under fbEventName with the parameters built
            // in the case.
            fbEventParam.putString("user_id", eventObj.optString("roleId"));
            fbEventParam.putString("user_name", eventObj.optString("roleName"));
            _fbLogger.logEvent(fbEventName, fbEventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
