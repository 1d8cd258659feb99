/*
 * Builds the account center panel for the logged-in user. The constructor loads the "user_center"
 * layout and registers a listener, so nothing is read from the view until initView receives the
 * created sub view. initView fills in the channel icon, display name and ID line, stores the ID in
 * mUserId, and hands the guest flag to initItem. initItem builds a menu whose rows depend on that
 * flag and on the "plugs" property. A single click listener shared by all rows picks an action by
 * row text: it pushes a follow-up dialog onto DialogStack, calls the helper, or offers guest
 * account creation.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class AccountCenterDialog extends CommonLongPanelDialog {
	private Activity mContext;
	private String mUserId;

	//构造
    public AccountCenterDialog(Activity context) {
		super(context);
		mContext=context;

		setContentView("user_center", true);
		setCloseVisible(View.VISIBLE);
		
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View subView, int contentId) {
				initView(subView);
			}
        });
	}
	
	//初始化界面
	private void initView(View subView) {
		// isGuest is set only in the isFast branch below; it both replaces the display name and
		// later drops the create-account row.
		boolean isGuest=false;
    	
    	UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
    	// Returning here leaves the layout defaults in place and adds no menu rows, since initItem
    	// is reached only past this check.
    	if (mContext==null || user==null) {
    		return;
    	}
    	//用户信息
		ImageView icon=(ImageView)subView.findViewById(ResUtil.getResId(mContext, "id", "channel_icon"));
		// The Google Play, Facebook and Twitter types pick the icon first; a user counts as a guest
		// only when none of them match and isFast is "1".
		if (user.getChannelType()==ChannelUtil.TYPE_GOOGLE_PLAY) {
			icon.setImageResource(ResUtil.getResId(mContext, "drawable", "user_android_square"));
        }else if (user.getChannelType()==ChannelUtil.TYPE_FACEBOOK) {
        	icon.setImageResource(ResUtil.getResId(mContext, "drawable", "facebook_icon"));
        }else if (user.getChannelType()==ChannelUtil.TYPE_TWITTER) {
        	icon.setImageResource(ResUtil.getResId(mContext, "drawable", "twitter_icon_square"));
        }else if ("1".equals(user.getIsFast())) {
            icon.setImageResource(ResUtil.getResId(mContext, "drawable", "guest"));
            isGuest = true;
        }else {
        	// A user with none of the three channel types who is not fast-login gets its nickname
        	// overwritten with the username on the returned UserBean, so the name line shows the
        	// username, and the icon keeps its layout default.
        	user.setNickName(user.getUsername());
        }
		TextView userName=(TextView)subView.findViewById(ResUtil.getResId(mContext, "id", "username_text"));
		if (isGuest) {
			userName.setText(ResUtil.getString(mContext, "lt_guest_text"));
		}else {
			userName.setText(user.getNickName());
		}
		TextView userId=(TextView)subView.findViewById(ResUtil.getResId(mContext, "id", "userid_text"));
		// Kept in a field because the click listener in initItem passes it to
		// PrivacyProtocolDialog.showManagePage.
		mUserId=user.getSid();
		userId.setText("ID: "+mUserId);
		//菜单项目列表
    	initItem(mContext, subView, isGuest);
	}
	
	//动态添加菜单项目
	private void initItem(final Activity context, View subView,final boolean isGuest) {
		//帮助与反馈
		String plugString=PropertiesUtil.getPropertiesValue("plugs");
		boolean isHelp=false;
		// Help is enabled only when the "plugs" property contains the substring "Aihelp"; a null
		// or empty value leaves it off.
		if (!TextUtils.isEmpty(plugString) && plugString.contains("Aihelp")) {
			isHelp=true;
		}
		//游客不显示创建账号，未接入客服插件不显示帮助
		int size=5;
		// Worked count: a guest with no help plugin gets 5-1-1 = 3 rows (switch, bind, privacy),
		// while a non-guest with help gets all 5.
		if (isGuest) {
			size-=1;
		}
		if (!isHelp) {
			size-=1;
		}
    	LinearLayout itemPanel=(LinearLayout)subView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
    	
		int rowLayout=ResUtil.getResId(context, "layout", "adapt_image_text");

		// text and icon are parallel arrays filled in display order through key, so the
		// conditional blocks below must match the size adjustments above or an index overflows or
		// a slot stays null.
		String[] text=new String[size];
		int[] icon=new int[size];

		// The click listener identifies a row by comparing its text to these strings in order
		// (bind first), so two resources with identical text would route to the earlier branch.
		final String bindName=ResUtil.getString(context, "lt_bind_account_text");
		String switchName=ResUtil.getString(context, "lt_switch_account_text");
		final String createName=ResUtil.getString(context, "lt_create_account_text");
		final String helpName=ResUtil.getString(context, "lt_login_help_text");
		String privateName=ResUtil.getString(context, "lt_privacy_protocol_text");

		int key=0;

		if (!isGuest) {
			text[key] = createName;
			icon[key] = ResUtil.getResId(context, "drawable", "register_account_round");
			key++;
		}

		text[key]=switchName;
		icon[key]=ResUtil.getResId(context, "drawable", "switch_account_round");
		key++;

		text[key]=bindName;
		icon[key]=ResUtil.getResId(context, "drawable", "banding_round");
		key++;

		if (isHelp) {
			text[key] = helpName;
			icon[key] = ResUtil.getResId(context, "drawable", "kefu_round");
			key++;
		}

		// Privacy is always the last row at index size-1, so key is not advanced after it.
		text[key]=privateName;
		icon[key]=ResUtil.getResId(context, "drawable", "xieyi_round");

		PresentListAdapter bAdapter=new PresentListAdapter(context, rowLayout, text, icon);
		View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View item) {
            	// The listener relies on each row's tag being a PresentListAdapter.ViewHolder
            	// whose textView holds the label.
            	PresentListAdapter.ViewHolder holder=(PresentListAdapter.ViewHolder)item.getTag();
        		String content=holder.textView.getText().toString();
    			CommonLongPanelDialog dialog=null;
    			if (content.equals(bindName)) {
    				// Bind and switch open the same dialog; setShowBind puts it in bind mode
    				// before it is pushed, which changes its title, hint, icons and click outcome.
    				dialog=new AccountConnectDialog(context);
    				((AccountConnectDialog)dialog).setShowBind();
				}else if (content.equals(switchName)) {
					dialog=new AccountConnectDialog(context);
				}else if(content.equals(helpName)) {
                    // Help opens no panel, so dialog stays null and nothing is pushed.
                    PritatixSDK.getInstance().helper("1", "", "", null);
                }else if (content.equals(privateName)) {
        			PrivacyProtocolDialog pDialog=new PrivacyProtocolDialog(context);
        			pDialog.showManagePage(mUserId);
        			dialog=pDialog;
        		}else if (content.equals(createName)) {
					// Create-account asks for confirmation first: the left choice deletes the
					// guest user and then starts fastRegister, while the right choice does
					// nothing; both return false.
					OverseaShowTipDialogManager.getInstanse().showGuestCreate(context, new OverseaShowTipDialogManager.DClickListener() {

                        @Override
                        public boolean left() {
                            PritatixUserManagerLite.getInstance().deleteGuestUser();
                            PritatixSDK.getInstance().fastRegister(null);
                            return false;
                        }

                        @Override
						public boolean right() {
							return false;

						}
					});
				}
    			// Only the bind, switch and privacy branches set dialog, and it is shown by
    			// pushing it onto DialogStack with the activity.
    			if (dialog!=null) {
    				DialogStack.getInstance().push(dialog, context);
				}
            }
        };
		// Rows are built by calling the adapter's getView directly with no recycled view and added
		// to item_panel, so the panel is a fixed list sharing one listener rather than an
		// adapter-backed view.
		for (int i=0; i<size; i++) {
			View result=bAdapter.getView(i, null, itemPanel);
			result.setOnClickListener(clickListener);
			itemPanel.addView(result);
		}
	}
}
