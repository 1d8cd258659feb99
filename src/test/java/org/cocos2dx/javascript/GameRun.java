package org.cocos2dx.javascript;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * For the tests: launches the game as GameHost does and records what it prints, the lines handed to
 * the script and the stand-ins' calls.
 */
final class GameRun {
    private static final PrintStream CONSOLE = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static AppActivity start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(GameHost::mediaInfo);
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                CONSOLE.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                CONSOLE.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHost.settle();
        printed.reset();
        return activity;
    }

    /** Makes the script's call and lets it settle; answers all that was printed since the start. */
    static String call(String request) throws Exception {
        ChannelSDK.callCommonPlatform(request);
        GameHost.settle();
        return printed();
    }

    static String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** What the script received through SDKAdapter.nativeChannelCallback, in order. */
    static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (String line : printed().split("\n")) {
            if (line.startsWith("evalString: SDKAdapter.nativeChannelCallback(")) {
                String args = line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
                replies.add(new JSONObject(new JSONArray("[" + args + "]").getString(1)));
            }
        }
        return replies;
    }

    /** Waits (10 s at most) for a request running on its own thread to give the script its reply. */
    static List<JSONObject> awaitReplies(int count) throws Exception {
        for (int i = 0; i < 20 && replies().size() < count; i++) {
            GameHost.settle();
        }
        return replies();
    }
}
