/*
 * A titled message dialog with two buttons, built on the panel dialog. The constructor picks a
 * layout and hooks initView as the subview listener. Fluent setters store the title, message,
 * button labels and click listeners, and initView copies them into the views once the dialog view
 * is created, so the setters must be called before that.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverseaCommonDialog extends CommonLongPanelDialog {

    private String title;
    private String msg;

    private String left;
    private View.OnClickListener leftListener;
    private String right;
    private View.OnClickListener rightListener;

    /**
     * The activity is kept separately here to resolve resource ids in initView.
     */
    private Activity mContext;

    public OverseaCommonDialog(Activity activity, boolean bSingle) {
        super(activity);
        mContext = activity;
        // bSingle chooses between two layout names; auto adapt is true, so no orientation suffix
        // is added.
        if (bSingle) {
            setContentView("oversea_common_noright_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            public void setSubViewAction(View subView, int orientation) {
                initView(subView);
            }
        });
    }

    /**
     * Replaces each "\n" with a space and returns "" for null, e.g. "Hi\nthere" becomes "Hi
     * there"; "\r" is left as is.
     */
    public static String replaceAllBlank(String str) {
        if(str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            return m.replaceAll(" ");
        } else {
            return "";
        }
    }

    private void initView(View subView) {
        if (null == mContext)
            return;
        // Both layouts must contain all four ids, since initView sets text and listeners on every
        // one.
        TextView titleView = (TextView) subView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        TextView msgView = (TextView) subView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        Button leftBtn = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "btn_left"));
        Button rightBtn = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "btn_right"));

        titleView.setText(title);
        msgView.setText(msg);
        leftBtn.setText(left);
        rightBtn.setText(right);

        leftBtn.setOnClickListener(leftListener);
        rightBtn.setOnClickListener(rightListener);
    }

    public OverseaCommonDialog setTitle(String title) {
        // Only the title is flattened to one line; the message keeps its line breaks.
        this.title = OverseaCommonDialog.replaceAllBlank(title);
        return this;
    }

    public OverseaCommonDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    public OverseaCommonDialog setLeftButton(String txt, View.OnClickListener listener) {
        this.left = txt;
        this.leftListener = listener;
        return this;
    }

    public OverseaCommonDialog setRightButton(String txt, View.OnClickListener listener) {
        this.right = txt;
        this.rightListener = listener;
        return this;
    }

}
