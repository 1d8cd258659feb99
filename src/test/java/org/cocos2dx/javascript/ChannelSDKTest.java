/*
 * Tests how ChannelSDK answers script requests, chosen by their action number. GameRun.call hands
 * a JSON request to ChannelSDK.callCommonPlatform and lets the app settle. Replies are read back
 * from the printed evalString lines by GameRun.replies, and awaitReplies keeps settling until the
 * replies of requests run on another thread arrive. The HTTP tests start a loopback server on a
 * free port, which stopServer stops after each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSDKTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // Only the HTTP tests start a server; in the other tests the field stays null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** A local server: /news answers a body, any other path 404. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "dungeon news".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/news");
            // A length of -1 tells the server there is no body, which the 404 needs because it
            // writes nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void unknownActionComesBackWithMemo() throws Exception {
        GameRun.start();
        // Action 1 is unknown. The reply echoes the request's other fields (level 3) and adds memo
        // and memoFlag 100.
        GameRun.call("{\"action\":1,\"level\":3}");
        JSONObject reply = GameRun.replies().get(0);
        assertEquals(3, reply.getInt("level"));
        assertEquals("no action support", reply.getString("memo"));
        assertEquals(100, reply.getInt("memoFlag"));
    }

    @Test
    public void textInputOverlayShowsContentAndConfirmSendsIt() throws Exception {
        AppActivity activity = GameRun.start();
        // Action 900400 builds the text input overlay, hidden, with its button labels taken from
        // the ui object.
        GameRun.call("{\"action\":900400,\"ui\":{\"btnSureText\":\"OK\",\"btnCancelText\":\"Back\"}}");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the last child of the content view. Its panel holds the edit
        // text at index 0 and a button row at index 1 with the confirm button first; a change to
        // that layout breaks these casts.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup panel = (ViewGroup) overlay.getChildAt(0);
        EditText edit = (EditText) panel.getChildAt(0);
        Button sure = (Button) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals("OK", sure.getText().toString());

        // Action 190100 shows the overlay with the given text and puts the cursor at its end: 5 is
        // the length of "hello".
        GameRun.call("{\"action\":190100,\"content\":\"hello\"}");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("hello", edit.getText().toString());
        assertEquals(5, edit.getSelectionEnd());

        edit.setText("hello hero");
        sure.performClick();
        // The reply is handed over after the click rather than during it, so the test waits for
        // it.
        GameRun.awaitReplies(1);
        assertEquals("{\"action\":190100,\"content\":\"hello hero\"}", GameRun.replies().get(0).toString());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void httpGetAnswersTheBody() throws Exception {
        String base = startServer();
        GameRun.start();
        GameRun.call("{\"action\":220100,\"url\":\"" + base + "/news\"}");
        // A 200 answer is expected to come back as status 1 with the body as content.
        assertEquals("{\"action\":220100,\"content\":\"dungeon news\",\"status\":1}",
                GameRun.awaitReplies(1).get(0).toString());
    }

    @Test
    public void failedOrMalformedRequests() throws Exception {
        String base = startServer();
        GameRun.start();
        // An empty url is answered "url is null", while the 404 from /missing is answered "okhttp
        // onResponse fail"; both carry status 0.
        GameRun.call("{\"action\":220100,\"url\":\"\"}");
        GameRun.call("{\"action\":220100,\"url\":\"" + base + "/missing\"}");
        List<JSONObject> replies = GameRun.awaitReplies(2);
        assertEquals("{\"action\":220100,\"content\":\"url is null\",\"status\":0}", replies.get(0).toString());
        assertEquals("{\"action\":220100,\"content\":\"okhttp onResponse fail\",\"status\":0}", replies.get(1).toString());

        // Neither JSON nor a request with an action: the script gets no reply.
        GameRun.call("{\"action\":");
        GameRun.call("{\"url\":\"" + base + "/news\"}");
        // Two requests were sent but the count stays 2, so neither produced a reply.
        assertEquals(2, GameRun.replies().size());
    }
}
