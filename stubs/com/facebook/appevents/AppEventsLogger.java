/*
 * Stand-in for Facebook's app events logger (a remote service that can't be had here): prints one
 * line per call it receives.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

/**
 * Turns each Bundle into a sorted map for printing; a null Bundle throws here, while Facebook's
 * logger accepts null parameters.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
        System.out.println("[Facebook] activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        System.out.println("[Facebook] newLogger");
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("[Facebook] logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        System.out.println("[Facebook] logEvent " + eventName + " " + values(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        System.out.println("[Facebook] logPurchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + values(parameters));
    }

    private static TreeMap<String, Object> values(Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        return values;
    }
}
