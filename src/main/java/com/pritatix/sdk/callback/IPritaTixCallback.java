package com.pritatix.sdk.callback;

/**
 * The game's side of the SDK's account calls; each result is a JSON string.
 */
public interface IPritaTixCallback {
    void loginCallBack(String status);

    void payCallBack(String status);

    void loginOutCallBack(String status);

    void quitCallBack(String status);
}
