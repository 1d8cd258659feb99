/*
 * Sets up the app process: onCreate stores this object in AAPC.app, applies the language saved in
 * the dungeon2_data preferences to the app resources, then calls ApplicationDelegate. Each
 * lifecycle callback runs the superclass first and then forwards the same event to
 * ApplicationDelegate. The saved language is applied again on every configuration change.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.pritatix.sdk.PritatixApplication;

import java.util.Locale;

public class MyApplication extends PritatixApplication {

    /**
     * Name of the preference file; changeLanguage reads the same name as a literal, so reassigning
     * this field does not change where the language is read.
     */
    public static String SHARE_PRE = "dungeon2_data";
    public static String D2PATCH_PATH_KEY = "d2patch_path";
    public static String D2PATH_INFO_KEY = "d2patch_info";

    public static final int APP_CODE = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        AAPC.app = this;
        //此处可以修改语言
        changeLanguage();
        // Runs after changeLanguage, so the delegate starts with the saved locale already set in
        // the resources' configuration.
        ApplicationDelegate.getInstance().onCreate(this);
    }

    /**
     * 根据语言代码返回对应的Locale，无法识别时返回null
     * en	    英语
     * ja	    日语
     * ko	    韩语
     * zh/simp	简体中文
     * trad	    繁体中文
     */

    public Locale getLanguage(String lan) {
        // Matching is exact and case-sensitive: "trad" gives Locale.TRADITIONAL_CHINESE, while
        // "EN" or "fr" falls through to null, as do null and empty input.
        if (SDKTools.isEmpty(lan)) {
            return null;
        }
        if ("zh".equals(lan) || "simp".equals(lan)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("en".equals(lan)) {
            return Locale.ENGLISH;
        } else if ("ja".equals(lan)) {
            return Locale.JAPANESE;
        } else if ("ko".equals(lan)) {
            return Locale.KOREAN;
        } else if ("trad".equals(lan)) {
            return Locale.TRADITIONAL_CHINESE;
        } else {
            return null;
        }
    }

    public void changeLanguage() {
        try {
            SharedPreferences preferences = getSharedPreferences("dungeon2_data", Context.MODE_PRIVATE);
            // The empty default means no language was saved; getLanguage then returns null and the
            // device locale is left as it is.
            String language = preferences.getString("language", "");
            SDKTools.log("AppActivity.changeLanguage=======>" + language);
            Locale targetLocale = getLanguage(language);
            if (targetLocale != null) {
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                android.content.res.Configuration configuration = resources.getConfiguration();
                // setLocale exists only from API 17, so older devices assign the public locale
                // field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(targetLocale);
                } else {
                    configuration.locale = targetLocale;
                }
                resources.updateConfiguration(configuration, displayMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationDelegate.getInstance().onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The incoming configuration may carry the device locale, so the saved language is
        // reapplied before the delegate is notified.
        changeLanguage();
        ApplicationDelegate.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationDelegate.getInstance().onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationDelegate.getInstance().onTrimMemory(level);
    }

    /**
     * 安装MultiDex，解决65536 methods的问题
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because installing needs the attached base context.
        MultiDex.install(this);
    }
}
