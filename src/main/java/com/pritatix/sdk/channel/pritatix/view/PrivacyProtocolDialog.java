package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;

import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;

/**
 * The privacy policy and user protocol of an account.
 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog {

    public PrivacyProtocolDialog(Activity activity) {
        super(activity);
    }

    public void showManagePage(String userId) {
    }
}
