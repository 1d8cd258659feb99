/*
 * Exposes the package name, patch version code and APK version code as compile-time constants
 * through static getters, so changing any of them needs a rebuild.
 */
package org.cocos2dx.javascript;

public class PatchVersion {
    private final static String packageName = "com.taojin.dungeon2";
    private final static int patchVersionCode = 2;
    private final static int apkVersionCode = 2;

    public static String getPackageName() {
        return packageName;
    }

    public static int getPatchVersionCode() {
        return patchVersionCode;
    }

    public static int getApkVersionCode() {
        return apkVersionCode;
    }
}
