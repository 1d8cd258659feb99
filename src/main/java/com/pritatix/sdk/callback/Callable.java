package com.pritatix.sdk.callback;

/**
 * One result handed back by the SDK.
 */
public interface Callable<T> {
    void call(T t);
}
