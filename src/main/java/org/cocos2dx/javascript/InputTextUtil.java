/*
 * Builds and drives a native text-entry overlay placed over the game's content view. The overlay
 * is a panel holding a tall EditText and confirm and cancel buttons, sitting above a transparent
 * full-screen button. inputTextInit creates the views once and adds them hidden to the activity.
 * showInputView fills in the text, makes the overlay visible and raises the soft keyboard. Confirm
 * sends the text back through ChannelSDK and hides the overlay, while cancel only hides it. The
 * views live in static fields that every method shares, so inputTextInit must run first; until
 * then the other methods return early or change nothing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ValnoTor.DungeonSurvivor2.R;

import org.json.JSONObject;

public class InputTextUtil {
    /**
     * Root of the overlay and null until inputTextInit builds it; showing and hiding only flip its
     * visibility.
     */
    private static LinearLayout pLayout;
    private static Button btnSure;
    private static Button btnCancle;
    /**
     * Read by the confirm listener, by showInputView, and by closeInputSoftView, which uses its
     * window token to dismiss the keyboard.
     */
    private static EditText editText;

    /**
     * Reads button labels, text height and font size from the "ui" object, but builds the views
     * only on the first call. Later calls skip the build and apply new settings only when
     * forceRefresh is 1. A missing "ui" object makes getJSONObject throw, which is printed, so
     * nothing is built.
     */
    public static void inputTextInit(JSONObject callbackJson) {
        try {
            final Activity activity = SysUtil.getActivity();
            if (activity == null) {
                SDKTools.sdkLog("inputTextInit activity is null");
                return;
            }

            JSONObject uiInfos = callbackJson.getJSONObject("ui");
            String btnSureText = uiInfos.optString("btnSureText");
            String btnCancleText = uiInfos.optString("btnCancelText");
            // optInt returns 0 for a missing key, so the defaults apply whenever the value is
            // absent or not positive. For example, no textH gives a 400 px box and textH 250 gives
            // 250; no fontSize keeps 13 sp.
            int textH = 400;
            if (uiInfos.optInt("textH") > 0) {
                textH = uiInfos.optInt("textH");
            }
            int fontSize = 13;
            if (uiInfos.optInt("fontSize") > 0) {
                fontSize = uiInfos.optInt("fontSize");
            }


            // Build guard: while the static views exist, the labels and sizes read above are
            // ignored unless forceRefresh leads to refreshUIInfos.
            if (pLayout == null || editText == null) {
                LinearLayout tvLayout = new LinearLayout(activity);
                tvLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tvLayout.setOrientation(LinearLayout.VERTICAL);
                tvLayout.setBackgroundResource(R.drawable.corners_bg1);

                editText = new EditText(activity);
                // Top-left gravity starts the text at the top of the tall box instead of centring
                // it vertically.
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
                editText.setBackgroundResource(R.drawable.corners_bg2);
                LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        textH);
                // Margins are raw pixels, and refreshUIInfos rebuilds these params with the same
                // 5, 6, 5, 0 values, so change both places together.
                editParams.setMargins(5, 6, 5, 0);
                editText.setLayoutParams(editParams);
                tvLayout.addView(editText);

                LinearLayout btnLayout = new LinearLayout(activity);
                btnLayout.setOrientation(LinearLayout.HORIZONTAL);
                btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tvLayout.addView(btnLayout);
                btnSure = new Button(activity);
                btnSure.setTextSize(fontSize);
                btnSure.setText(btnSureText);
                // Confirm reports the current text with action NATIVE_INPUT_TEXT_SHOW and only
                // then hides the overlay. If building the JSON throws, neither the callback nor
                // the hide happens.
                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String content = editText.getText().toString();
                            // Ensures "content" is always a string in the callback.
                            if (content == null) {
                                content = "";
                            }
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("action", SDKAction.NATIVE_INPUT_TEXT_SHOW);
                            resultJson.put("content", content);
                            ChannelSDK.callCommonPlatformCallback(resultJson.toString());
                            InputTextUtil.hideInputView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                btnSure.setBackgroundResource(R.drawable.corners_bg2);
                // Width 0 with weight 1 on both buttons splits the row evenly whatever the label
                // lengths. The mirrored margins (5,5,10,10 here and 10,5,5,10 on cancel) leave a
                // 20 px gap between the buttons.
                LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnparams.weight = 1;
                btnparams.setMargins(5, 5, 10, 10);
                btnSure.setLayoutParams(btnparams);
                btnLayout.addView(btnSure);


                btnCancle = new Button(activity);
                btnCancle.setText(btnCancleText);
                btnCancle.setTextSize(fontSize);
                // Cancel only hides the overlay; no callback is sent to the game for it.
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputTextUtil.hideInputView();
                    }
                });
                btnCancle.setBackgroundResource(R.drawable.corners_bg2);
                LinearLayout.LayoutParams btnCancleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnCancleParams.weight = 1;
                btnCancleParams.setMargins(10, 5, 5, 10);
                btnCancle.setLayoutParams(btnCancleParams);
                btnLayout.addView(btnCancle);

                // Stacks the panel above a transparent full-screen button, so taps below the panel
                // land on maskButton.
                pLayout = new LinearLayout(activity);
                pLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                pLayout.setOrientation(LinearLayout.VERTICAL);
                pLayout.setBackgroundColor(Color.parseColor("#00000000"));
                pLayout.addView(tvLayout);
                Button maskButton = new Button(activity);
                maskButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // A tap outside the panel only dismisses the keyboard; the overlay stays visible
                // until confirm or cancel is pressed.
                maskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeInputSoftView();
                    }
                });
                maskButton.setBackgroundColor(Color.parseColor("#00000000"));
                pLayout.addView(maskButton);

                // The overlay is added on top of the existing content view and left INVISIBLE, so
                // later shows only change its visibility instead of adding it again.
                activity.addContentView(pLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                pLayout.setVisibility(View.INVISIBLE);
            }

            // forceRefresh lets a repeated init apply new labels and sizes to views that already
            // exist.
            int forceRefresh = callbackJson.optInt("forceRefresh");
            if (forceRefresh == 1) {
                refreshUIInfos(callbackJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until inputTextInit has built the views. optString returns an empty string for
     * a missing key, so the null check always passes and a request without "content" clears the
     * field.
     */
    public static void showInputView(JSONObject callbackJson) {
        try {
            final Activity activity = SysUtil.getActivity();
            if (pLayout == null || editText == null || activity == null) {
                return;
            }

            int forceRefresh = callbackJson.optInt("forceRefresh");
            if (forceRefresh == 1) {
                refreshUIInfos(callbackJson);
            }

            String content = callbackJson.optString("content");
            if (content != null) {
                editText.setText(content);
            }
            // Puts the cursor at the end so typing appends; content "abc" places it at index 3.
            editText.setSelection(editText.getText().toString().length());

            pLayout.setVisibility(View.VISIBLE);
            // bringToFront keeps the overlay above any views added to the same parent after it.
            pLayout.bringToFront();
            editText.requestFocus();
            InputMethodManager inputMananger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state rather than forcing it open. It runs
            // after requestFocus so the keyboard targets editText.
            inputMananger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay first, then the keyboard, through closeInputSoftView.
     */
    public static void hideInputView() {
        try {
            Activity activity = SysUtil.getActivity();
            if (pLayout == null || editText == null || activity == null) {
                return;
            }
            pLayout.setVisibility(View.INVISIBLE);
            closeInputSoftView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, unlike its callers; the mask button calls it directly. After dismissing
     * the keyboard it asks SysUtil to hide the title bar and navigation UI.
     */
    public static void closeInputSoftView() {
        Activity activity = SysUtil.getActivity();
        if (editText == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        SysUtil.hideTitleBarAndNavigationUi();
    }


    /**
     * Applies only usable values: an empty label or a non-positive textH or fontSize leaves the
     * current setting alone, unlike inputTextInit, which falls back to 400 and 13. Each view is
     * null-checked on its own, so calling this before init changes nothing. For example,
     * {"ui":{"fontSize":18}} resizes both button texts and keeps the labels and the height.
     */
    public static void refreshUIInfos(JSONObject callbackJson) {
        try {
            JSONObject uiInfos = callbackJson.getJSONObject("ui");
            String btnSureText = uiInfos.optString("btnSureText");
            String btnCancleText = uiInfos.optString("btnCancelText");
            int textH = uiInfos.optInt("textH");
            int fontSize = uiInfos.optInt("fontSize");

            if (btnSure != null) {
                if (!SDKTools.isEmpty(btnSureText)) {
                    btnSure.setText(btnSureText);
                }
                if (fontSize > 0) {
                    btnSure.setTextSize(fontSize);
                }
            }

            if (btnCancle != null) {
                if (!SDKTools.isEmpty(btnCancleText)) {
                    btnCancle.setText(btnCancleText);
                }
                if (fontSize > 0) {
                    btnCancle.setTextSize(fontSize);
                }
            }

            // New LayoutParams replace the old ones with the same margins and only the height
            // changed; assigning them triggers a new layout pass.
            if (editText != null && textH > 0) {
                LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        textH);
                editParams.setMargins(5, 6, 5, 0);
                editText.setLayoutParams(editParams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
