/*
 * Holds the SDK settings in one static Properties shared by every caller. Until defaultProperties
 * loads the asset file, every lookup returns "".
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from assets/pritatix.properties.
 */
public class PropertiesUtil {
    private static final Properties properties = new Properties();

    public static void defaultProperties(Context context) {
        try (InputStream in = context.getAssets().open("pritatix.properties")) {
            // Runs only after the file has opened. If opening fails, the earlier values stay; if
            // loading fails partway, only part of the file's values are present.
            properties.clear();
            properties.load(in);
        } catch (Exception e) {
            BaseUtil.logErrorMsg("PropertiesUtil", "pritatix.properties", e);
        }
    }

    /**
     * "" for a key that is not set.
     */
    public static String getPropertiesValue(String key) {
        return properties.getProperty(key, "");
    }
}
