/*
 * Account privacy page. showManagePage gives the panel its layout and a back button, and registers
 * a listener. When the panel's sub view is built, the listener fills in the user ID and the policy
 * text and wires the withdraw button. That button opens a two-choice tip dialog, and only its left
 * choice acts.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ResUtil;

/**
 * The privacy policy and user protocol of an account.
 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog {
    private Activity mContext;

    public PrivacyProtocolDialog(Activity activity) {
        super(activity);
        mContext = activity;
    }

    /**
     * Sets up the page for the account; it shows once pushed onto DialogStack. Withdrawing consent
     * asks first, then signs the account out and closes all panels.
     */
    public void showManagePage(final String userId) {
        // The second argument asks the panel to use "privacy_protocol" for either orientation
        // rather than a per-orientation layout.
        setContentView("privacy_protocol", true);
        setBackVisible(View.VISIBLE);
        // The listener only runs when the panel builds its sub view, so userId is captured here
        // and applied later.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int orientation) {
                TextView info = (TextView) subView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
                // The text is "ID: " plus the user ID, a blank line, then the string resource,
                // e.g. "ID: 1001\n\n<policy text>".
                info.setText("ID: " + userId + "\n\n" + ResUtil.getString(mContext, "lt_privacy_protocol_content"));
                subView.findViewById(ResUtil.getResId(mContext, "id", "btn_withdraw")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OverseaShowTipDialogManager.getInstanse().showCancelPrivacyPolicy(mContext, new OverseaShowTipDialogManager.DClickListener() {
                            @Override
                            public boolean left() {
                                // The left choice signs out through the SDK with no callback. The
                                // right choice does nothing further, and both return false.
                                PritatixSDK.getInstance().logout(null);
                                return false;
                            }

                            @Override
                            public boolean right() {
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }
}
