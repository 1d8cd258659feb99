/*
 * Stand-in for IronSource's integration check: prints the call.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        System.out.println("[IronSource] validateIntegration");
    }
}
