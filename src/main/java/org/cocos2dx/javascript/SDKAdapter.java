package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Hands a result to the game's script: SDKAdapter.nativeChannelCallback(name, data), both as
 * quoted strings. Called on the GL thread.
 */
public class SDKAdapter {

    public static void nativeChannelCallback(String name, String data) {
        Cocos2dxJavascriptJavaBridge.evalString("SDKAdapter.nativeChannelCallback("
                + JSONObject.quote(name) + "," + JSONObject.quote(data) + ")");
    }
}
