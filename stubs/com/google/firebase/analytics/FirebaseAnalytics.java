/*
 * Stand-in for Firebase Analytics (a remote service that can't be had here): prints one line per
 * event it is handed.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeMap;

public class FirebaseAnalytics {

    /**
     * New instance per call; Firebase returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        System.out.println("[Firebase] getInstance");
        return new FirebaseAnalytics();
    }

    /**
     * A null Bundle throws here; Firebase accepts null params.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        System.out.println("[Firebase] logEvent " + name + " " + values);
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String SHARE = "share";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static class Param {
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
    }
}
