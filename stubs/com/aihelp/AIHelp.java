/*
 * Stand-in for AIHelp, the customer service (help and feedback chat, a remote service that can't be
 * had here): prints one line per call it receives.
 */
package com.aihelp;

import android.app.Activity;

public class AIHelp {

    /** Opens the customer service conversation over the activity. */
    public static void showConversation(Activity activity) {
        System.out.println("[AIHelp] showConversation " + activity.getClass().getSimpleName());
    }
}
