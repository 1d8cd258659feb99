package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The panels on screen, the top one shown and the ones below it hidden.
 */
public class DialogStack {
    private static DialogStack instance;
    private final List<IDialog> mDialogs = new ArrayList<IDialog>();

    public static DialogStack getInstance() {
        if (instance == null) {
            instance = new DialogStack();
        }
        return instance;
    }

    /**
     * Hides the top panel and shows the new one above it.
     */
    public void push(IDialog dialog, Activity activity) {
        if (!mDialogs.isEmpty()) {
            mDialogs.get(mDialogs.size() - 1).hide();
        }
        mDialogs.add(dialog);
        dialog.show();
    }

    /**
     * Dismisses the top panel and displays the one below it again.
     */
    public void pop(Activity activity) {
        if (mDialogs.isEmpty()) {
            return;
        }
        mDialogs.remove(mDialogs.size() - 1).dismiss();
        if (!mDialogs.isEmpty()) {
            mDialogs.get(mDialogs.size() - 1).display();
        }
    }

    /**
     * Whether the panel is on the stack.
     */
    public boolean isShow(IDialog dialog, Activity activity) {
        return mDialogs.contains(dialog);
    }

    /**
     * Dismisses every panel, top first.
     */
    public void clear() {
        while (!mDialogs.isEmpty()) {
            mDialogs.remove(mDialogs.size() - 1).dismiss();
        }
    }
}
