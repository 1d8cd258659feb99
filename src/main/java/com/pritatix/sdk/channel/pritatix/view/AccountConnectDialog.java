/*
 * Shows a panel listing Google, Facebook and Twitter, used either to switch account or, after
 * setShowBind, to bind a third-party account. The constructor loads "account_bind_switch" with a
 * back button and defers setup to initViewAction through the sub-view listener. initViewAction
 * sets the title and hint for the current mode and then calls initItem. initItem parses the login
 * user's comma-separated bind field into a list of channel-type strings; that list decides both
 * the icons and what a click does. A click calls bindAccount or switchAccount on that channel's
 * PritatixSDK instance and clears the dialogs, or else shows a toast or a confirmation dialog.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountConnectDialog extends CommonLongPanelDialog {
	private Activity mContext;
	/**
	 * Read by initViewAction and by the click listener; AccountCenterDialog sets it right after
	 * construction, before pushing the dialog.
	 */
	private boolean isBind=false;

	//构造
    public AccountConnectDialog(Activity context) {
		super(context);
		mContext=context;

		setContentView("account_bind_switch", true);
		// 展示返回按钮
		setBackVisible(View.VISIBLE);
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View subView, int contentId) {
				initViewAction(subView,contentId);
			}
        });
	}

	private void initViewAction(View subView, int contentId) {
		if (mContext==null) {
			return;
		}
		TextView title=(TextView)subView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
		title.setText(replaceAllBlank(isBind?ResUtil.getString(mContext, "lt_bind_account_text"):ResUtil.getString(mContext, "lt_switch_account_text")));
		TextView hint=(TextView)subView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
		if (isBind) {
			hint.setText(ResUtil.getString(mContext, "lt_bind_hint_text"));
		}else {
			hint.setText(ResUtil.getString(mContext, "lt_switch_hint_text"));
		}
		//菜单项目列表
    	initItem(mContext, subView);
	}

	/**
	 * Replaces each newline with a space so a multi-line menu label reads as a one-line title,
	 * e.g. "Bind\nAccount" becomes "Bind Account"; null yields an empty string.
	 */
	public static String replaceAllBlank(String s) {
		String dest = "";
		if (s != null) {
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(s);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

	//动态添加菜单项目
	private void initItem(Activity context,View subView) {
		UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
		if (user==null) {
			return;
		}
		final List<String> bindStatus = new ArrayList<String>();
		// A null or empty bind field leaves the list empty, which the switch path treats as having
		// no bound accounts; split keeps entries verbatim, so an entry with surrounding spaces
		// would not match the contains checks below.
		if (!TextUtils.isEmpty(user.getBind())) {
			String[] status=user.getBind().split(",");
			if (status!=null) {
				for (String item : status) {
					bindStatus.add(item);
				}
			}
		}
    	LinearLayout itemPanel=(LinearLayout)subView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
    	
		int rowLayout=ResUtil.getResId(context, "layout", "adapt_image_text");

		// Three fixed rows in the order Google, Facebook, Twitter, with key as the index into the
		// parallel arrays.
		int SIZE = 3;
		String[] text=new String[SIZE];
		int[] icon=new int[SIZE];

		//图标
		int iconId=0;
		
		int key=0;
		// The bound-variant icon is used only in bind mode and when the channel's type is in the
		// list; switch mode always shows the plain icons.
		iconId=ResUtil.getResId(context, "drawable", (isBind&&bindStatus.contains(String.valueOf(ChannelUtil.TYPE_GOOGLE_PLAY)))?"uesr_android_round_bind":"uesr_android_round");
		text[key]="Google";
		icon[key]=iconId;
		key++;
		iconId=ResUtil.getResId(context, "drawable", (isBind&&bindStatus.contains(String.valueOf(ChannelUtil.TYPE_FACEBOOK)))?"uesr_fb_round_bind":"uesr_fb_round");
		text[key]="Facebook";
		icon[key]=iconId;
		key++;
		iconId=ResUtil.getResId(context, "drawable", (isBind&&bindStatus.contains(String.valueOf(ChannelUtil.TYPE_TWITTER)))?"uesr_tw_round_bind":"uesr_tw_round");
		text[key]="Twitter";
		icon[key]=iconId;
		PresentListAdapter bAdapter=new PresentListAdapter(context, rowLayout, text, icon);
		// Set before any row is built, since the rows come from the getView calls after the
		// listener.
		bAdapter.setIconWidth(50);
		View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View item) {
            	PresentListAdapter.ViewHolder holder=(PresentListAdapter.ViewHolder)item.getTag();
        		String content=holder.textView.getText().toString();
        		
        		//渠道信息
        		String channel="";
        		// empty means the channel is not among the bound types; each recognised label
        		// overwrites it, and an unknown label returns before any action.
        		boolean empty=true;
                if (content.equals("Google")) {
    				channel=ChannelUtil.getChannelName(ChannelUtil.TYPE_GOOGLE_PLAY);
    				empty=!bindStatus.contains(String.valueOf(ChannelUtil.TYPE_GOOGLE_PLAY));
    			}else if (content.equals("Facebook")) {
    				channel=ChannelUtil.getChannelName(ChannelUtil.TYPE_FACEBOOK);
    				empty=!bindStatus.contains(String.valueOf(ChannelUtil.TYPE_FACEBOOK));
    			}else if (content.equals("Twitter")) {
    				channel=ChannelUtil.getChannelName(ChannelUtil.TYPE_TWITTER);
    				empty=!bindStatus.contains(String.valueOf(ChannelUtil.TYPE_TWITTER));
    			}else {
                    return;
                }
    			
                // A final copy of channel, because the anonymous DClickListener below captures it;
                // the toast also uses it.
                final String temp=channel;
				if (isBind) {
					// In bind mode an unbound channel starts binding and closes all dialogs, while
					// an already bound one only shows a toast with "XXX" replaced by the channel
					// name and keeps the panel open.
					if (empty) {
						PritatixSDK.getInstance(channel).bindAccount(null);
						AccountConnectDialog.this.closeAll();
					}else {
						Toast toast=Toast.makeText(context, ResUtil.getString(context, "lt_bound_third_msg").replace("XXX", temp), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else {
					// In switch mode, a fast-login user with no bound channels is warned first:
					// the left choice switches through temp, the right does nothing, and the panel
					// stays open either way. Everyone else switches at once and the dialogs are
					// closed.
					if (bindStatus.size()<=0 && "1".equals(user.getIsFast())) {
						OverseaShowTipDialogManager.getInstanse().showNoBindAccount(context, new OverseaShowTipDialogManager.DClickListener() {
							@Override
							public boolean left() {
								PritatixSDK.getInstance(temp).switchAccount(null);
								return false;
							}

							@Override
							public boolean right() {
								return false;
							}
						});
					}else {
						PritatixSDK.getInstance(channel).switchAccount(null);
						AccountConnectDialog.this.closeAll();
					}
				}
			}
        };
		for (int i=0; i<SIZE; i++) {
			View result=bAdapter.getView(i, null, itemPanel);
			result.setOnClickListener(clickListener);
			itemPanel.addView(result);
		}
	}

	/**
	 * One-way; nothing resets isBind to switch mode.
	 */
	public void setShowBind() {
		isBind = true;
	}

	/**
	 * Delegates to cleanAll inherited from CommonLongPanelDialog.
	 */
	private void closeAll() {
		AccountConnectDialog.this.cleanAll();
	}
}
