/*
 * Wraps a CustomScaleDialog in a shared frame that has back, logo and close icons and a content
 * area, for use with DialogStack. setContentView must be called first. It creates the dialog and
 * registers a view callback. That callback finds the frame views, applies the stored icon
 * visibility, inflates the chosen layout into the content area, passes it to the subview listener
 * and wires the icons. Visibility and subview-listener setters only store values that the callback
 * reads, so they matter only if set before the view is built.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonLongPanelDialog implements IDialog {

    /**
     * Null until setContentView; show, dismiss, hide and display check for null, but
     * getScreenOrientation and orientation-dependent setLogo do not.
     */
    private CustomScaleDialog mDialog;
    private Activity mContext;
    private ImageView iv_back;
    private ImageView iv_close;
    private ImageView iv_logo;
    private LinearLayout contentViewGroup;
    private Listener mListener;

    /**
     * Both default to GONE and are applied only when the view callback runs.
     */
    private int closeVisible = View.GONE;
    private int backVisible = View.GONE;
    private IOnCreateSubViewListener mOnCreateSubViewListener;

    public CommonLongPanelDialog(Activity activity) {
        this.mContext = activity;
    }

    public int getScreenOrientation() {
        return mDialog.mScreenOrientation;
    }

    /**
     * Each call builds a new dialog and replaces the previous one.
     */
    public void setContentView(final String contentViewName, final boolean isAutoAdaptLayout) {
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        mDialog.setLayoutRatio(0.88f, 0.5f, 0.82f, 0.66f);
        // The frame layout is fixed; contentViewName is inflated into its content area.
        mDialog.setContentView("lt_common_dialog", false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            public void pressBackKey() {
                // If this dialog is currently shown on the stack, back() pops it and notifies
                // onBack; otherwise it is dismissed directly.
                if(DialogStack.getInstance().isShow(CommonLongPanelDialog.this, mContext)) {
                    CommonLongPanelDialog.this.back();
                } else {
                    CommonLongPanelDialog.this.dismiss();
                }
            }
        });
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            public void setViewAction(View subView, int orientation) {
                iv_back = (ImageView) subView.findViewById(ResUtil
                        .getResId(mContext, "id", "lt_iv_dialog_back"));
                iv_logo = (ImageView) subView.findViewById(ResUtil
                        .getResId(mContext, "id", "lt_iv_dialog_logo"));
                iv_close = (ImageView) subView.findViewById(ResUtil
                        .getResId(mContext, "id", "lt_iv_dialog_close"));

                // Values from setBackVisible and setCloseVisible take effect here; later calls do
                // not update icons already built.
                iv_back.setVisibility(backVisible);
                iv_close.setVisibility(closeVisible);

                contentViewGroup = (LinearLayout) subView.findViewById(ResUtil
                        .getResId(mContext, "id", "lt_view_dialog_content"));
                int layoutId;
                // Example: "oversea_common_dialog" in portrait without auto adapt resolves to
                // "oversea_common_dialog_portrait"; with auto adapt, the name is used unchanged.
                if(isAutoAdaptLayout) {
                    layoutId = ResUtil.getResId(mContext, "layout", contentViewName);
                } else if(mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT){
                    layoutId = ResUtil.getResId(mContext, "layout", contentViewName+"_portrait");
                } else {
                    layoutId = ResUtil.getResId(mContext, "layout", contentViewName+"_landscape");
                }

                View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
                if (contentView != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(layoutParams);
                    contentViewGroup.addView(contentView);
                }
                // Runs after the content is added, so the listener can find views inside it; it is
                // called even when inflation returned null.
                if(mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(contentView, orientation);
                }

                // Click wiring needs the icons found above, so it comes last.
                initAction();
            }
        });
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener l) {
        this.mOnCreateSubViewListener = l;
    }

    public void setBackVisible(int visible) {
        this.backVisible = visible;
    }

    public void setCloseVisible(int visible) {
        this.closeVisible = visible;
    }

    public void setListener(Listener l) {
        this.mListener = l;
    }

    public void setLogo(String logoRes, boolean isAutoAdaptLayout) {
        // Does nothing until the view callback has found the logo view.
        if(iv_logo == null) {
            return;
        }
        // Uses the same suffix rule as the layout, e.g. "x" in landscape becomes "x_landscape",
        // resolved as a mipmap.
        if(!isAutoAdaptLayout) {
            if(mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT){
                logoRes += "_portrait";
            } else {
                logoRes += "_landscape";
            }
        }
        iv_logo.setBackgroundResource(ResUtil.getMipmapId(mContext, logoRes));
    }

    private void initAction() {

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both icons pop the stack; they differ only in which Listener method is called,
                // if a listener is set.
                DialogStack.getInstance().pop(mContext);
                if (mListener != null) mListener.onBack();
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(mContext);
                if (mListener != null) mListener.onClose();
            }
        });

    }

    public void back() {
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) mListener.onBack();
    }

    /**
     * Clears the whole DialogStack, not just this dialog.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show(mContext);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Also empties the content area that the view callback filled.
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
    }

    public void hide() {
        // Hides only when the dialog is not already hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    public interface Listener {
        void onBack();

        void onClose();
    }

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int orientation);
    }

}
