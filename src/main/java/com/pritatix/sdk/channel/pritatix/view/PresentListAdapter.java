/*
 * Builds list rows from two parallel arrays. The text and the icon resource at the same position
 * go into one row, inflated fresh from one layout on every getView call. An icon width set in dp
 * beforehand is turned into pixels for each row.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * Rows of an icon and a text.
 */
public class PresentListAdapter {
    private Activity mContext;
    private int mLayoutId;
    /**
     * Read at the same index as mIcon, so each position passed to getView must be valid in both
     * arrays.
     */
    private String[] mText;
    private int[] mIcon;
    /** Icon width in dp; 0 keeps the layout's. */
    private int mIconWidth;

    public PresentListAdapter(Activity context, int layoutId, String[] text, int[] icon) {
        mContext = context;
        mLayoutId = layoutId;
        mText = text;
        mIcon = icon;
    }

    public void setIconWidth(int width) {
        mIconWidth = width;
    }

    /**
     * A new row for position, its ViewHolder set as its tag; convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        ViewHolder holder = new ViewHolder();
        ImageView icon = (ImageView) row.findViewById(ResUtil.getResId(mContext, "id", "item_icon"));
        holder.textView = (TextView) row.findViewById(ResUtil.getResId(mContext, "id", "item_text"));
        row.setTag(holder);
        if (mIconWidth > 0) {
            // Converts dp to pixels by screen density: 40 dp at density 2.0 gives 80 px, and the
            // cast drops any fraction. At 0 or below, the layout's own width stays.
            icon.getLayoutParams().width = (int) (mIconWidth * mContext.getResources().getDisplayMetrics().density);
        }
        icon.setImageResource(mIcon[position]);
        holder.textView.setText(mText[position]);
        return row;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
