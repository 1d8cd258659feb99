/*
 * Shows each tip panel of OverseaShowTipDialogManager over the game activity. For each, it checks
 * the title, message and both button texts against string resources, then checks how button clicks
 * move through DialogStack. Panels pile up on the stack, and top takes the last dialog still
 * showing. click idles the main looper and returns the new top, or null when none is left.
 * rightGoesBackUnlessHandled puts one panel over another to show that right stays put when the
 * listener handles it and goes back one panel otherwise, while left clears everything.
 */
package com.pritatix.sdk.overseaui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ValnoTor.DungeonSurvivor2.R;
import com.pritatix.sdk.dialog.DialogStack;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tip panels on DialogStack, over the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseaShowTipDialogManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly built activity.
     */
    private final Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    /**
     * The manager is one shared instance, so clearing DialogStack after each test is what keeps
     * panels from carrying over.
     */
    private final OverseaShowTipDialogManager manager = OverseaShowTipDialogManager.getInstanse();

    @After
    public void closePanels() {
        DialogStack.getInstance().clear();
    }

    @Test
    public void eachPanelShowsItsTexts() {
        int hint = R.string.lt_hint_text, confirm = R.string.lt_confirm_text, cancel = R.string.lt_cancel_text;
        // A null listener still shows the panel, and its buttons fall back to their own handling.
        manager.showGuestCreate(activity, null);
        expect(hint, R.string.lt_guest_create_msg, confirm, cancel);
        manager.showCancelPrivacyPolicy(activity, null);
        expect(hint, R.string.lt_cancel_privacy_policy_msg, confirm, R.string.lt_back_text);
        manager.showNoBindAccount(activity, null);
        expect(R.string.lt_switch_account_text, R.string.lt_switch_without_bind_msg, R.string.lt_continue_switch_text, cancel);
        manager.showSwitchRemind(activity, null);
        expect(hint, R.string.lt_switch_remind_msg, confirm, cancel);
        manager.showBindRemind(activity, null);
        expect(hint, R.string.lt_bind_remind_msg, confirm, cancel);
        manager.showGuestUpgrade(activity, null);
        expect(hint, R.string.lt_guest_upgrade_msg, confirm, cancel);
        manager.showActivateGame(activity, null);
        expect(hint, R.string.lt_activate_game_msg, confirm, cancel);
        manager.showAutoLoginFail(activity, null);
        expect(hint, R.string.lt_auto_login_fail_msg, confirm, cancel);
        manager.showBanLoginForViolationRecharge(activity, null);
        // The two ban panels put the login-help text on the left button and confirm on the right.
        expect(hint, R.string.lt_account_recharge_due_nologin, R.string.lt_login_help_text, confirm);
        manager.showBanRecharge(activity, null);
        expect(hint, R.string.lt_account_recharge_due, R.string.lt_login_help_text, confirm);
        manager.showAccountBinded(activity, null);
        Dialog single = expect(hint, R.string.lt_account_binded_msg, confirm, cancel);
        // The right button still has its text set but is hidden on this panel.
        assertEquals(View.GONE, single.findViewById(R.id.btn_right).getVisibility());

        // Left clears all eleven panels.
        assertNull(click(single, R.id.btn_left));
    }

    @Test
    public void rightGoesBackUnlessHandled() {
        final List<Boolean> rightCalls = new ArrayList<>();
        final boolean[] handled = {true};
        manager.showBindRemind(activity, null);
        Dialog below = top();
        manager.showSwitchRemind(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                return false;
            }

            @Override
            public boolean right() {
                rightCalls.add(handled[0]);
                // Returning true keeps the panel, so the first right click leaves the top panel
                // showing.
                return handled[0];
            }
        });
        Dialog above = top();
        assertSame(above, click(above, R.id.btn_right));
        handled[0] = false;
        // Returning false lets the default go back one panel, uncovering the one below.
        assertSame(below, click(above, R.id.btn_right));
        assertEquals(Arrays.asList(true, false), rightCalls);
        // Left on the lower panel, whose listener is null, still closes everything.
        assertNull(click(below, R.id.btn_left));
    }

    /** Checks the top panel's title, message and buttons; returns it. */
    private Dialog expect(int title, int message, int left, int right) {
        // Idling first lets the panel just requested show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = top();
        // ids and texts pair by index: title, message, left button, right button.
        int[] ids = {R.id.title_text, R.id.info_text, R.id.btn_left, R.id.btn_right};
        int[] texts = {title, message, left, right};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(activity.getString(texts[i]), ((TextView) dialog.findViewById(ids[i])).getText().toString());
        }
        return dialog;
    }

    /** The panel showing, null when none. */
    private static Dialog top() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }
}
