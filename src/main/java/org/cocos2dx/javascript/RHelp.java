/*
 * Holds fixed integer constants grouped into nested classes named drawable, mipmap and string,
 * laid out like Android's generated R class; the values are literals.
 */
package org.cocos2dx.javascript;

public final class RHelp {

    public static final class drawable {
        public static final int corners_bg1 = 0x7f0700ae;
        public static final int corners_bg2 = 0x7f0700af;
    }

    public static final class mipmap {
        public static final int android_push = 0x7f070067;
        public static final int ic_launcher = 0x7f0c0001;
    }

    public static final class string {
        public static final int obb_alert = 0x7f0e0142;
    }
}
