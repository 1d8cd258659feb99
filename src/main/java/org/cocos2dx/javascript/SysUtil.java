/*
 * Static helpers that reach the game's activity, stored in AAPC, from code that holds no reference
 * to it. They also move work onto the main thread or the engine's GL thread. The activity, or the
 * application as fallback, serves as Context for the package lookup.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Access to the game's activity and its threads for the static helpers.
 */
public class SysUtil {

    public static Handler sMainThreadHandler_ = new Handler(Looper.getMainLooper());

    public static Activity getActivity() {
        return AAPC.activity;
    }

    public static Context getContext() {
        // Prefers the activity; the application is the fallback before the activity is set, and
        // both may be null.
        if (AAPC.activity != null) {
            return AAPC.activity;
        }
        return AAPC.app;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posts even when already on the main thread, so the runnable runs later, never inline.
        sMainThreadHandler_.post(runnable);
    }

    /**
     * Runs on the engine's GL thread; without the game's activity it runs at once.
     */
    public static void runOnGLThread(Runnable runnable) {
        // Also false when AAPC.activity is null, so the runnable then runs at once on the caller's
        // thread.
        if (AAPC.activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) AAPC.activity).runOnGLThread(runnable);
        } else {
            runnable.run();
        }
    }

    public static boolean isApkInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPritatixProperties(String key) {
        return MPritatixSDK.getInstance().getPropertiesValue(key);
    }

    /**
     * Immersive full screen: hides the status bar and the navigation bar.
     */
    public static void hideTitleBarAndNavigationUi() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The layout flags keep the content laid out as if the bars were hidden, so it does not
        // resize when they toggle. With sticky immersive mode, a swipe shows the bars briefly and
        // they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
