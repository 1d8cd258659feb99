/*
 * Tests SDKTools' file copy, file download and image download against a loopback server set up in
 * @Before. Any path ending in .png is answered with a 4x4 PNG, any other path with the bytes
 * "level 7". Download results arrive through the DownloadCallback on another thread and are queued
 * in results. result() takes them off the queue with a 10 s limit and gives null when none comes.
 * All files are written under the activity's files directory.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SDKToolsTest {
    private static final byte[] SAVE = "level 7".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;
    private File dir;
    /** What reached the DownloadCallback: "ok " or "fail " and the content. */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Each callback adds one entry, so each result() call in a test matches exactly one SDKTools
     * call, in order.
     */
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onSuccess(String content) {
            results.add("ok " + content);
        }

        @Override
        public void onFailure(String content) {
            results.add("fail " + content);
        }
    };

    /** Starts the game and a local server with a save file and a PNG picture. */
    @Before
    public void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, which gives a small, valid PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path suffix alone picks the body, so both "/hero.png" and "/save.dat" are
            // answered with status 200.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : SAVE;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = GameRun.start().getFilesDir();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String result() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static byte[] head(String path, int length) throws Exception {
        // Arrays.copyOf pads with zeros when the file is shorter than length, so a short file
        // fails the compare rather than throwing.
        return Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), length);
    }

    /** Whether this process still holds the file open (Linux's /proc/self/fd). */
    private static boolean heldOpen(String path) throws Exception {
        String real = new File(path).getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Each entry in /proc/self/fd is a symbolic link to an open file, and the
                // canonical path resolves links in dir so the two strings can match.
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(real)) {
                    return true;
                }
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }

    @Test
    public void copyDownloadAndSaveImages() throws Exception {
        String saved = new File(dir, "save.dat").getPath();
        SDKTools.downloadFile(base + "/save.dat", saved, callback);
        assertEquals("ok download success.", result());
        assertArrayEquals(SAVE, Files.readAllBytes(new File(saved).toPath()));
        // The download must have closed the file it wrote.
        assertFalse(heldOpen(saved));

        String copy = new File(dir, "copy.dat").getPath();
        // copyFile answers the destination path on success and "" on failure, as the next test
        // shows.
        assertEquals(copy, SDKTools.copyFile(saved, copy));
        assertArrayEquals(SAVE, Files.readAllBytes(new File(copy).toPath()));

        SDKTools.downloadResources(new JSONObject().put("image", base + "/hero.png"), dir.getPath(), callback);
        // substring(3) strips "ok ". Although the file is named .png, by default it starts with FF
        // D8, the JPEG start-of-image marker.
        String jpeg = result().substring(3);
        assertTrue(jpeg.startsWith(dir.getPath() + "/") && jpeg.endsWith(".png"));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(jpeg, 2));

        SDKTools.downloadResources(new JSONObject().put("image", base + "/hero.png").put("compressFormat", "png"),
                dir.getPath(), callback);
        // With compressFormat "png" the file starts with the PNG signature instead.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head(result().substring(3), 4));
    }

    @Test
    public void missingPathsAndUrls() throws Exception {
        // The directory "none" does not exist, so writing to this path fails.
        String missing = new File(dir, "none/save.dat").getPath();
        assertEquals("", SDKTools.copyFile("", missing));
        assertEquals("", SDKTools.copyFile(missing, new File(dir, "copy.dat").getPath()));

        SDKTools.downloadFile("", missing, callback);
        assertEquals("fail url is null", result());
        SDKTools.downloadFile(base + "/save.dat", "", callback);
        assertEquals("fail savePath is null", result());
        SDKTools.downloadFile(base + "/save.dat", missing, callback);
        // The HTTP request succeeds here, but saving into the missing directory fails.
        assertEquals("fail okhttp onResponse success,but save file fail.", result());

        SDKTools.downloadResources(new JSONObject(), dir.getPath(), callback);
        assertEquals("fail image url is null", result());
        // A null directory is answered "dir is null", just as an empty image url was answered
        // "image url is null".
        SDKTools.downloadResources(new JSONObject().put("image", base + "/hero.png"), null, callback);
        assertEquals("fail dir is null", result());
    }
}
