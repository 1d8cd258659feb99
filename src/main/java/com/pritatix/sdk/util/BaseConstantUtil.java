package com.pritatix.sdk.util;

/**
 * Status values of the JSON results that the SDK hands its callbacks.
 */
public class BaseConstantUtil {
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAIL = "0";
}
