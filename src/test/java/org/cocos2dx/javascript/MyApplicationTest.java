/*
 * Tests that the language saved under "language" in the app's shared preferences sets the app
 * locale, both when the app starts and when a configuration change arrives.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void savedLanguageSetsTheLocaleAtStartAndAfterAConfigurationChange() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MyApplication.SHARE_PRE, Context.MODE_PRIVATE).edit().putString("language", "ja").commit();
        // The next start of the app reads the saved language.
        app.onCreate();
        AppActivity activity = GameRun.start();
        // The saved "ja" is expected to give Locale.JAPANESE.
        assertEquals(Locale.JAPANESE, app.getResources().getConfiguration().getLocales().get(0));

        // A new language is saved before the change, so the change reads "trad" rather than "ja".
        app.getSharedPreferences(MyApplication.SHARE_PRE, Context.MODE_PRIVATE).edit().putString("language", "trad").commit();
        Configuration deviceConfig = new Configuration(activity.getResources().getConfiguration());
        // The device's French locale is overridden by the saved value: "trad" gives
        // Locale.TRADITIONAL_CHINESE.
        deviceConfig.setLocale(Locale.FRENCH);
        app.onConfigurationChanged(deviceConfig);
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }
}
