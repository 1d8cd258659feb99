package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * A dialog sized as a share of the screen, for portrait and landscape.
 */
public class CustomScaleDialog {
    public int mScreenOrientation;

    private Dialog mDialog;
    private float mPortraitWidth = 1f;
    private float mPortraitHeight = 1f;
    private float mLandscapeWidth = 1f;
    private float mLandscapeHeight = 1f;
    private String mLayoutName;
    private boolean mAutoAdaptLayout;
    private boolean mHidden;
    private KeyListener mKeyListener;
    private IOnCreateViewListener mOnCreateViewListener;

    /**
     * theme 0 takes the activity's dialog theme.
     */
    public static CustomScaleDialog newInstance(Activity activity, int theme) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.mDialog = new Dialog(activity, theme);
        dialog.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.mScreenOrientation = activity.getResources().getConfiguration().orientation;
        return dialog;
    }

    /**
     * Width and height as shares of the screen's, one pair per orientation.
     */
    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        mPortraitWidth = portraitWidth;
        mPortraitHeight = portraitHeight;
        mLandscapeWidth = landscapeWidth;
        mLandscapeHeight = landscapeHeight;
    }

    /**
     * The layout is inflated when the dialog is shown. Without auto-adapt, "_portrait" or
     * "_landscape" is added to the name.
     */
    public void setContentView(String layoutName, boolean isAutoAdaptLayout) {
        mLayoutName = layoutName;
        mAutoAdaptLayout = isAutoAdaptLayout;
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * The back key goes to the listener instead of cancelling the dialog.
     */
    public void setKeyListener(KeyListener listener) {
        mKeyListener = listener;
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mKeyListener.pressBackKey();
                }
                return true;
            }
        });
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    /**
     * Builds the content view for the activity's orientation, hands it to the create-view listener
     * and shows the dialog at its share of the screen.
     */
    public void show(Activity activity) {
        mScreenOrientation = activity.getResources().getConfiguration().orientation;
        boolean portrait = mScreenOrientation == Configuration.ORIENTATION_PORTRAIT;
        String layoutName = mLayoutName;
        if (!mAutoAdaptLayout) {
            layoutName += portrait ? "_portrait" : "_landscape";
        }
        View view = LayoutInflater.from(activity).inflate(ResUtil.getResId(activity, "layout", layoutName), null);
        mDialog.setContentView(view);
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        mDialog.show();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mDialog.getWindow().setLayout((int) (metrics.widthPixels * (portrait ? mPortraitWidth : mLandscapeWidth)),
                (int) (metrics.heightPixels * (portrait ? mPortraitHeight : mLandscapeHeight)));
        mHidden = false;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Takes the dialog off the screen but keeps it, views and all, for display.
     */
    public void hide() {
        mDialog.hide();
        mHidden = true;
    }

    public void display() {
        mDialog.show();
        mHidden = false;
    }

    public interface KeyListener {
        void pressBackKey();
    }

    public interface IOnCreateViewListener {
        void setViewAction(View subView, int orientation);
    }
}
