/*
 * Tests the account center and the panels it opens. A login user is set straight on
 * PritatixUserManagerLite, action 230200 is sent, and the test then taps rows and buttons. rows
 * reads each row's text from the ViewHolder tag on item_panel's children, so the tests compare the
 * order of rows as shown. tap and click idle the main looper after clicking and return the dialog
 * then showing, or null once the stack has closed every panel. DialogStack is cleared before each
 * open and after each test, so a test only sees panels it opened itself.
 */
package com.pritatix.sdk.channel.pritatix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoTor.DungeonSurvivor2.R;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PropertiesUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ChannelSDK;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The account center as the game opens it ({"action":230200} after {"action":900600}), with a
 * login user installed on the user manager.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterDialogTest {
    /**
     * Row texts as the panels show them; tap finds rows by these exact strings.
     */
    private static final String SWITCH = "Switch Account", BIND = "Bind Account", HELP = "Help",
            PRIVACY = "Privacy Policy and User Protocol", CREATE = "Create Account";

    @Before
    public void startGame() {
        // The activity must exist and action 900600 must be sent before the account center can
        // open.
        Robolectric.buildActivity(AppActivity.class).setup();
        ChannelSDK.callCommonPlatform("{\"action\":900600}");
        idle();
    }

    @After
    public void closePanels() {
        DialogStack.getInstance().clear();
    }

    @Test
    public void guestBindsTwitterFromAccountCenter() {
        // A guest (isFast "1", channelType 0, nothing bound) is shown as "Guest" and gets no
        // Create Account row.
        Dialog center = open("1", 0, "");
        assertEquals("Guest", text(center, R.id.username_text));
        assertEquals("ID: 1001", text(center, R.id.userid_text));
        assertEquals(Arrays.asList(SWITCH, BIND, HELP, PRIVACY), rows(center));

        // The bind panel lists three channels in this order.
        Dialog bind = tap(center, BIND);
        assertEquals("Bind Account", text(bind, R.id.title_text));
        assertEquals(Arrays.asList("Google", "Facebook", "Twitter"), rows(bind));
        // Binding an unbound channel closes every panel.
        assertNull(tap(bind, "Twitter"));
    }

    @Test
    public void rowsFollowAccountAndHelpPlug() throws Exception {
        // A non-guest on channelType 4 is shown by its nickName and gets Create Account as the
        // first row.
        Dialog center = open("0", 4, "4");
        assertEquals(Arrays.asList(CREATE, SWITCH, BIND, HELP, PRIVACY), rows(center));
        assertEquals("Tw Player", text(center, R.id.username_text));

        // The private static Properties that PropertiesUtil reads is written by reflection; once
        // plugs is Kochava, the Help row disappears on the next two opens.
        Field field = PropertiesUtil.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty("plugs", "Kochava");
        assertEquals(Arrays.asList(CREATE, SWITCH, BIND, PRIVACY), rows(open("0", 4, "4")));
        assertEquals(Arrays.asList(SWITCH, BIND, PRIVACY), rows(open("1", 0, "")));
    }

    @Test
    public void bindAndSwitchFollowBoundChannels() {
        // With "1,4" bound, Twitter counts as already bound, so tapping it shows the toast and
        // leaves the bind panel on top.
        Dialog center = open("1", 0, "1,4");
        Dialog bind = tap(center, BIND);
        assertSame(bind, tap(bind, "Twitter"));
        assertEquals("This account is already bound to twitter.", ShadowToast.getTextOfLatestToast());
        // The back key pops the bind panel and shows the account center again.
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // top also asserts that only one dialog is showing.
        assertSame(center, top());
        // A guest with a bound channel switches at once.
        assertNull(tap(tap(center, SWITCH), "Google"));

        // A guest with nothing bound is warned first; continuing switches and closes all.
        center = open("1", 0, "");
        // With nothing bound, picking Google shows the warning instead of switching.
        Dialog warning = tap(tap(center, SWITCH), "Google");
        assertEquals("Switch Account", text(warning, R.id.title_text));
        assertTrue(text(warning, R.id.info_text).startsWith("Your guest account is not bound"));
        // The left button continues the switch, which closes every panel.
        assertNull(click(warning, R.id.btn_left));
    }

    @Test
    public void createAsksThenMakesNewGuest() {
        // A non-guest on channelType 1 gets the Create Account row.
        Dialog center = open("0", 1, "1");
        Dialog ask = tap(center, CREATE);
        assertEquals("Creating a new account leaves this guest account behind. Continue?", text(ask, R.id.info_text));
        // Cancel goes back to the account center and keeps sid 1001 as the login user.
        assertSame(center, click(ask, R.id.btn_right));
        assertEquals("1001", PritatixUserManagerLite.getInstance().getLoginUser().getSid());
        // Confirming forgets the guest and makes a new one, which becomes the login user.
        assertNull(click(tap(center, CREATE), R.id.btn_left));
        UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        assertTrue(!"1001".equals(user.getSid()) && "1".equals(user.getIsFast()));
    }

    @Test
    public void helpPrivacyAndClose() {
        Dialog center = open("1", 0, "");
        // Output is redirected only around the Help tap and restored in finally, so a failing
        // assertion cannot leave System.out captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertSame(center, tap(center, HELP));
        } finally {
            System.setOut(out);
        }
        // Help leaves the account center on top; the conversation call is seen only in the printed
        // line.
        assertTrue(printed.toString().contains("[AIHelp] showConversation"));

        Dialog privacy = tap(center, PRIVACY);
        // The privacy text begins with the user's ID line and a blank line.
        assertTrue(text(privacy, R.id.info_text).startsWith("ID: 1001\n\nPrivacy Policy"));
        // The back icon returns to the account center. The withdraw button asks for confirmation,
        // and confirming it closes every panel.
        assertSame(center, click(privacy, R.id.lt_iv_dialog_back));
        Dialog withdraw = click(tap(center, PRIVACY), R.id.btn_withdraw);
        assertEquals("Withdrawing consent signs you out of this account. Continue?", text(withdraw, R.id.info_text));
        assertNull(click(withdraw, R.id.btn_left));

        center = open("1", 0, "");
        // The close icon closes every panel at once.
        assertNull(click(center, R.id.lt_iv_dialog_close));
    }

    /**
     * Logs a user with sid 1001 in on the user manager, then opens the account center as the game
     * does; returns the panel on top.
     */
    private Dialog open(String isFast, int channelType, String bind) {
        // put throws the checked JSONException; wrapping it in AssertionError spares every test a
        // throws clause.
        try {
            PritatixUserManagerLite.getInstance().setLoginUser(new JSONObject().put("sid", "1001")
                    .put("username", "player").put("nickName", "Tw Player").put("token", "t")
                    .put("isFast", isFast).put("channelType", channelType).put("bind", bind));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        // Clearing first keeps an earlier open's panels off the stack below the new center.
        DialogStack.getInstance().clear();
        ChannelSDK.callCommonPlatform("{\"action\":230200}");
        idle();
        return top();
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper, so clicks and opens take effect before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The panel showing, null when none; the stack shows one at a time. */
    private static Dialog top() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // More than one showing dialog fails the test, since the stack should show one at
                // a time.
                assertTrue(top == null || top == dialog);
                top = dialog;
            }
        }
        return top;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> rows(Dialog dialog) {
        LinearLayout panel = dialog.findViewById(R.id.item_panel);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each row's view carries the adapter's ViewHolder as its tag, and its textView holds
            // the row's text.
            texts.add(((PresentListAdapter.ViewHolder) panel.getChildAt(i).getTag()).textView.getText().toString());
        }
        return texts;
    }

    /** Taps the row with that text; returns the panel on top then. */
    private static Dialog tap(Dialog dialog, String row) {
        LinearLayout panel = dialog.findViewById(R.id.item_panel);
        // A text not in the rows gives index -1, getChildAt returns null for it, and the click
        // throws.
        panel.getChildAt(rows(dialog).indexOf(row)).performClick();
        idle();
        return top();
    }

    private static Dialog click(Dialog dialog, int id) {
        // Same as tap, but clicks a view by id instead of a row by text.
        dialog.findViewById(id).performClick();
        idle();
        return top();
    }
}
