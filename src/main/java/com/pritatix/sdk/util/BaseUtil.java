package com.pritatix.sdk.util;

import android.util.Log;

/**
 * Logging shared by the SDK's classes.
 */
public class BaseUtil {

    public static void logErrorMsg(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
