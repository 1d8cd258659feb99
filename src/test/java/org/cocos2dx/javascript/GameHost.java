package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the engine's part under Robolectric. Launches AppActivity, then makes each call
 * of the file named by -Dcalls as the game's script makes it with jsb.reflection.callStaticMethod,
 * one JSON array a line: [className, methodName, signature, args...]. A JSONObject argument is
 * given as an object, a DownloadCallback one as null (a printing callback takes its place). Prints
 * what each call returned; the stand-in engine prints every line handed to the script.
 * For the app's own calls that no script makes: a Context argument (null in the line) is the
 * application, an Activity one the game's activity, a Callable one a callable that prints what it
 * is handed, an Intent one an object of its string extras; methodName "<init>" makes an object
 * of the class, which its instance methods are then called on. What the screen shows (texts of
 * the activity and its dialogs, a web view's page) and the posted notifications are printed when
 * they change. A line ["tap", text] taps what shows that text, as the player would (the top
 * dialog first). -Dlanguage=CODE saves that language as the game does, then hands the
 * application a configuration change and prints its locale.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Upper bound on the wait after one call. */
    private static final long SETTLE_MILLIS = 15000;

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(GameHost::mediaInfo);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        String language = System.getProperty("language");
        if (language != null) {
            AAPC.app.getSharedPreferences(MyApplication.SHARE_PRE, Context.MODE_PRIVATE).edit()
                    .putString("language", language).commit();
            AAPC.app.onConfigurationChanged(AAPC.app.getResources().getConfiguration());
            System.out.println("locale: " + AAPC.app.getResources().getConfiguration().getLocales().get(0));
        }
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty()) {
            System.out.println("no calls file: pass -Dcalls=FILE");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("call: " + line);
            Object ret;
            try {
                JSONArray request = new JSONArray(line);
                ret = "tap".equals(request.getString(0)) ? tap(request.getString(1)) : call(request);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                ret = "exception " + cause;
            }
            System.out.println("returned: " + ret);
            settle();
            printChanges();
        }
    }

    /** The object that the last "<init>" of each class made. */
    private static final Map<Class<?>, Object> objects = new HashMap<>();
    private static String notifications = "[]";

    private static String screen = "[]";
    private static AppActivity activity;

    static void printChanges() {
        NotificationManager manager = (NotificationManager) AAPC.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        if (!titles.toString().equals(notifications)) {
            notifications = titles.toString();
            System.out.println("notifications: " + notifications);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : showingDialogs()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (!texts.toString().equals(screen)) {
            screen = texts.toString();
            System.out.println("screen: " + screen);
        }
    }

    /** The dialogs showing, each once, in the order they were last shown. */
    private static Set<Dialog> showingDialogs() {
        Set<Dialog> dialogs = new LinkedHashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialogs.remove(dialog);
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Taps the view that shows text in the top dialog, else in the activity; false when none. */
    static boolean tap(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : showingDialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                    // A row is tapped where its listener is: on the view or one of its parents.
                    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    return view.performClick();
                }
            }
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            texts.add("page " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static Object call(JSONArray request) throws Exception {
        Class<?> type = Class.forName(request.getString(0).replace('/', '.'));
        List<Class<?>> params = new ArrayList<>();
        String signature = request.getString(2);
        for (int i = 1; signature.charAt(i) != ')'; i++) {
            char c = signature.charAt(i);
            if (c == 'L') {
                int end = signature.indexOf(';', i);
                params.add(Class.forName(signature.substring(i + 1, end).replace('/', '.')));
                i = end;
            } else {
                params.add(c == 'I' ? int.class : c == 'F' ? float.class : c == 'Z' ? boolean.class
                        : c == 'D' ? double.class : long.class);
            }
        }
        Object[] args = new Object[params.size()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = params.get(i);
            Object value = request.get(3 + i);
            args[i] = p == int.class ? request.getInt(3 + i) : p == float.class ? (float) request.getDouble(3 + i)
                    : p == double.class ? request.getDouble(3 + i) : p == long.class ? request.getLong(3 + i)
                    : p == boolean.class ? request.getBoolean(3 + i) : p == DownloadCallback.class ? printingCallback()
                    : p == org.json.JSONObject.class ? new org.json.JSONObject(value.toString())
                    : p == Context.class ? AAPC.app : p == Intent.class ? intent((org.json.JSONObject) value)
                    : p == Activity.class ? activity : p == Callable.class ? (Callable<Object>) result -> System.out.println("Callable.call: " + result)
                    : value == org.json.JSONObject.NULL ? null : value.toString();
        }
        Class<?>[] types = params.toArray(new Class<?>[0]);
        if ("<init>".equals(request.getString(1))) {
            objects.put(type, type.getConstructor(types).newInstance(args));
            return objects.get(type);
        }
        Method method = type.getMethod(request.getString(1), types);
        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : objects.get(type), args);
    }

    static Intent intent(org.json.JSONObject extras) {
        Intent intent = new Intent();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.optString(key));
        }
        return intent;
    }

    /**
     * What a device knows of the audio assets: each is a clip of one second. At each round of a
     * looping clip Robolectric's own end of clip schedules the next one twice, so the rounds would
     * double; this end clears what is pending first.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.events.clear();
        info.scheduleEventAtOffset(1000, (player, shadow) -> {
            shadow.doStop();
            if (player.isLooping()) {
                shadow.setCurrentPosition(0);
                shadow.doStart();
            } else {
                shadow.invokeCompletionListener();
            }
        });
        return info;
    }

    /** For a DownloadCallback argument (its place in the line holds null): prints the result. */
    static DownloadCallback printingCallback() {
        return new DownloadCallback() {
            @Override
            public void onSuccess(String content) {
                System.out.println("DownloadCallback.onSuccess: " + content);
            }

            @Override
            public void onFailure(String content) {
                System.out.println("DownloadCallback.onFailure: " + content);
            }
        };
    }

    /**
     * Lets the main looper (delayed tasks too), the GL thread and running requests settle: returns
     * once a round finds nothing left to do, or after SETTLE_MILLIS. The bound counts rounds of
     * 100 ms: System.currentTimeMillis here is Robolectric's clock, which only the looper moves on.
     */
    static void settle() throws Exception {
        int quietRounds = 0;
        for (int round = 0; quietRounds < 5 && round < SETTLE_MILLIS / 100; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0;
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Cocos2dxActivity.GL_THREAD.submit(() -> { }).get(SETTLE_MILLIS, TimeUnit.MILLISECONDS);
            quietRounds = busy ? 0 : quietRounds + 1;
            Thread.sleep(100);
        }
    }
}
