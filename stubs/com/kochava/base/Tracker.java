/*
 * Stand-in for the Kochava tracker (attribution and event analytics, a remote service that can't be
 * had here): prints one line per call it receives.
 */
package com.kochava.base;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    public static void configure(Configuration configuration) {
        System.out.println("[Kochava] configure appGuid=" + configuration.appGuid + " logLevel=" + configuration.logLevel);
    }

    public static void sendEvent(Event event) {
        System.out.println("[Kochava] sendEvent " + event.name + " " + event.fields);
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;

        /**
         * The context is ignored here, while Kochava's configuration takes it to reach the app.
         */
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        private final String name;
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        /** A standard event, named by its type number. */
        public Event(int standardEventType) {
            this.name = "standard:" + standardEventType;
        }

        public Event setPrice(double price) {
            fields.put("price", price);
            return this;
        }

        public Event setQuantity(double quantity) {
            fields.put("quantity", quantity);
            return this;
        }

        public Event setReceiptId(String receiptId) {
            fields.put("receipt_id", receiptId);
            return this;
        }

        public Event setOrderId(String orderId) {
            fields.put("order_id", orderId);
            return this;
        }

        public Event setCurrency(String currency) {
            fields.put("currency", currency);
            return this;
        }

        public Event setUserId(String userId) {
            fields.put("user_id", userId);
            return this;
        }

        public Event setUserName(String userName) {
            fields.put("user_name", userName);
            return this;
        }

        public Event addCustom(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Event addCustom(String key, int value) {
            fields.put(key, value);
            return this;
        }
    }
}
