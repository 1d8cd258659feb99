package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;

/**
 * The running application and the game's activity, for the static helpers.
 */
public class AAPC {
    public static Application app;
    public static Activity activity;
}
