package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of an icon and a text.
 */
public class PresentListAdapter {

    public PresentListAdapter(Activity context, int layoutId, String[] text, int[] icon) {
    }

    public void setIconWidth(int width) {
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
