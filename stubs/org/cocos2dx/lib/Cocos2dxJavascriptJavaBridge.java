/*
 * Stand-in for the Cocos2d-x engine's script bridge: prints the script line it is handed, which is
 * what the game's script would receive.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        return 1;
    }
}
