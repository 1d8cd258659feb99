package com.pritatix.sdk.view;

import android.app.Activity;
import android.view.View;

/**
 * A dialog sized as a share of the screen, for portrait and landscape.
 */
public class CustomScaleDialog {
    public int mScreenOrientation;

    public static CustomScaleDialog newInstance(Activity activity, int theme) {
        return new CustomScaleDialog();
    }

    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
    }

    public void setContentView(String layoutName, boolean isAutoAdaptLayout) {
    }

    public void setCancelable(boolean cancelable) {
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
    }

    public void setKeyListener(KeyListener listener) {
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
    }

    public void show(Activity activity) {
    }

    public void dismiss() {
    }

    public boolean isHidden() {
        return false;
    }

    public void hide() {
    }

    public void display() {
    }

    public interface KeyListener {
        void pressBackKey();
    }

    public interface IOnCreateViewListener {
        void setViewAction(View subView, int orientation);
    }
}
