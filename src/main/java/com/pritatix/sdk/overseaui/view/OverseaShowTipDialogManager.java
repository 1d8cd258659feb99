/*
 * Singleton that shows localized prompt dialogs. Each public show method looks up a title, message
 * and two button labels by resource name and passes them to showDialog. showDialog builds an
 * OverseaCommonDialog and pushes it onto DialogStack. The caller's DClickListener runs first on
 * each button click; if it returns true, the default action is skipped. Otherwise, left clears the
 * whole stack and right pops just this dialog.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

public class OverseaShowTipDialogManager {

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on first access to the holder class.
     */
    public static OverseaShowTipDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    /**
     * Returning true means the click was handled and the default closing step is skipped; false,
     * or a null listener, lets it run.
     */
    public interface DClickListener {
        boolean left();

        boolean right();
    }

    public void showGuestCreate(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_guest_create_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showCancelPrivacyPolicy(Activity activity, DClickListener listener){
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_cancel_privacy_policy_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_back_text"),
                listener
        );
    }

    public void showNoBindAccount(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_switch_account_text"),
                ResUtil.getString(activity, "lt_switch_without_bind_msg"),
                ResUtil.getString(activity, "lt_continue_switch_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showSwitchRemind(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_switch_remind_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showBindRemind(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_bind_remind_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * The only prompt that passes bSingle true, selecting the other layout.
     */
    public void showAccountBinded(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_binded_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                true,
                listener
        );
    }

    public void showGuestUpgrade(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_guest_upgrade_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showActivateGame(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_activate_game_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showAutoLoginFail(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_auto_login_fail_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    public void showBanLoginForViolationRecharge(Activity activity, DClickListener listener) {
        // Here help is the left label and confirm is the right, so help by default clears the
        // stack and confirm pops one dialog.
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_recharge_due_nologin"),
                ResUtil.getString(activity, "lt_login_help_text"),
                ResUtil.getString(activity, "lt_confirm_text"),
                listener
        );
    }

    public void showBanRecharge(Activity activity, DClickListener listener) {
        showDialog(
                activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_recharge_due"),
                ResUtil.getString(activity, "lt_login_help_text"),
                ResUtil.getString(activity, "lt_confirm_text"),
                listener
        );
    }

    private void showDialog(Activity activity, String title, String message, String left, String right, DClickListener listener) {
        // Overload that defaults bSingle to false.
        showDialog(activity, title, message, left, right, false, listener);
    }

    private void showDialog(Activity activity, String title, String message, String left, String right, boolean bSingle,
                            final DClickListener listener) {
        // A new dialog is created per call; it is handed to DialogStack.push rather than shown
        // directly here.
        final OverseaCommonDialog alertDialog = new OverseaCommonDialog(activity, bSingle);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setLeftButton(left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: if left() returns false, cleanAll removes every dialog on the
                        // stack, not only this prompt.
                        if (null != listener && listener.left()) {
                            return;
                        }
                        alertDialog.cleanAll();
                    }
                })
                .setRightButton(right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener && listener.right()) {
                            return;
                        }
                        // No Listener is set on this dialog, so back() amounts to popping it from
                        // the stack.
                        alertDialog.back();
                    }
                });
        DialogStack.getInstance().push(alertDialog, activity);
    }

    /**
     * Loaded only when getInstanse first reads INSTANCE.
     */
    private static class DialogManagerHolder {
        private static final OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();
    }

}
