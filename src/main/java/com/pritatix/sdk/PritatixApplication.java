/*
 * Subclass of Application that passes itself to PropertiesUtil.defaultProperties while the base
 * context attaches, then starts SDK plugin and configuration setup in onCreate.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;

import com.pritatix.sdk.util.PropertiesUtil;

public class PritatixApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the super call, so this application already has a usable context.
        PropertiesUtil.defaultProperties(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SDK 初始化
        PritatixSDK.initPlugAndConfigOnApplication(this);
    }
}
