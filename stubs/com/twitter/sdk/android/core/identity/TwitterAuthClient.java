/*
 * Stand-in for Twitter Kit's sign-in client (a sign-in service that can't be had here).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("[Twitter] onActivityResult " + requestCode + " " + resultCode);
    }
}
