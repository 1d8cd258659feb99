package org.cocos2dx.javascript;

/**
 * Result of an SDKTools request; either method may run on a network thread.
 */
public interface DownloadCallback {
    void onSuccess(String content);

    void onFailure(String content);
}
