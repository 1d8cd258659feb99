/*
 * Game activity that registers itself in AAPC for the static helpers. It then relays each
 * lifecycle, intent, permission and activity-result callback to MPritatixSDK. Resume and pause
 * also go to AdUtil.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: makes itself known to the helpers and forwards its lifecycle to the SDK
 * and the ads.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the next line, which reads the activity back through
        // SysUtil.getActivity and returns early if none is set.
        AAPC.activity = this;
        SysUtil.hideTitleBarAndNavigationUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPritatixSDK.getInstance().onResume();
        AdUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPritatixSDK.getInstance().onPause();
        AdUtil.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MPritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MPritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, the SDK is called here before the superclass, while the
        // activity has not yet run its own destroy.
        MPritatixSDK.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MPritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MPritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MPritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
