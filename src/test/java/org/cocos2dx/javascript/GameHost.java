package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the engine's part under Robolectric. Launches AppActivity, then makes each call
 * of the file named by -Dcalls as the game's script makes it with jsb.reflection.callStaticMethod,
 * one JSON array a line: [className, methodName, signature, args...]. A JSONObject argument is
 * given as an object, a DownloadCallback one as null (a printing callback takes its place). Prints
 * what each call returned; the stand-in engine prints every line handed to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Upper bound on the wait after one call. */
    private static final long SETTLE_MILLIS = 15000;

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(GameHost::mediaInfo);
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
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
                ret = call(new JSONArray(line));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                ret = "exception " + cause;
            }
            System.out.println("returned: " + ret);
            settle();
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
                    : value == org.json.JSONObject.NULL ? null : value.toString();
        }
        Method method = type.getMethod(request.getString(1), params.toArray(new Class<?>[0]));
        return method.invoke(null, args);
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
