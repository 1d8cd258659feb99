package com.pritatix.sdk.dialog;

import android.app.Activity;

/**
 * The panels on screen, the top one shown and the ones below it hidden.
 */
public class DialogStack {
    private static DialogStack instance;

    public static DialogStack getInstance() {
        if (instance == null) {
            instance = new DialogStack();
        }
        return instance;
    }

    public void push(IDialog dialog, Activity activity) {
    }

    public void pop(Activity activity) {
    }

    public boolean isShow(IDialog dialog, Activity activity) {
        return false;
    }

    public void clear() {
    }
}
