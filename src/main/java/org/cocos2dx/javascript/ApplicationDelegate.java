/*
 * Lazily created single instance that receives MyApplication's lifecycle calls. Each callback only
 * writes a log line through SDKTools, naming the event and, where one is passed, the package name,
 * locales or trim level.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Receives MyApplication's lifecycle calls.
 */
public class ApplicationDelegate {
    private static ApplicationDelegate instance;

    public static ApplicationDelegate getInstance() {
        if (instance == null) {
            instance = new ApplicationDelegate();
        }
        return instance;
    }

    public void onCreate(Application application) {
        SDKTools.log("ApplicationDelegate.onCreate " + application.getPackageName());
    }

    public void onLowMemory() {
        SDKTools.log("ApplicationDelegate.onLowMemory");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDKTools.log("ApplicationDelegate.onConfigurationChanged " + newConfig.getLocales());
    }

    public void onTerminate() {
        SDKTools.log("ApplicationDelegate.onTerminate");
    }

    public void onTrimMemory(int level) {
        SDKTools.log("ApplicationDelegate.onTrimMemory " + level);
    }
}
