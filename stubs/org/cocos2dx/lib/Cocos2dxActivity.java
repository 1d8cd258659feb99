/*
 * Stand-in for the Cocos2d-x engine's activity: no renderer, an empty frame as content, and one
 * background "GL" thread that runs what runOnGLThread is handed.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    public static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "GL"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
