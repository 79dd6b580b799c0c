/*
 * Builds the personal-center tab. onCreateView inflates the layout once and routes clicks from
 * eight views to onClick, which opens the matching screen and, for six of them, logs an analytics
 * event. onResume switches between a logged-in mode and a logged-out mode. Logged in, it shows the
 * name, checks for new messages and requests user info. Logged out, it shows the login layout
 * instead. Replies go to UserInfoResponseHandler and UnreadStatusResponseHandler, which are given
 * this fragment.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.FeedbackActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.NewRegisterActivity;
import com.jd.smart.activity.OnlineServiceActivity;
import com.jd.smart.activity.OwnerCenterUI;
import com.jd.smart.activity.SystemSettingActivity;
import com.jd.smart.activity.family.FamilyUI;
import com.jd.smart.activity.msg_center.MsgCenterUI;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

// 个人管理界面
public class TabMeFrgment extends JDBaseFragment implements View.OnClickListener {
	private View rootView;

	/**
	 * Left package-private, unlike nameView and loginLayout, so other classes in this package can
	 * reach it.
	 */
	ImageView avatarView;
	private TextView nameView;
	private View loginLayout;
	ImageView pointView;

	// Shows the cached user name and requests the user info
	private void loadUserInfo() {
		// The cached name shows at once. The post with a null entity then requests fresh info,
		// which UserInfoResponseHandler handles.
		String nickName = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
		nameView.setText(nickName);
		HttpUtils.post(ApiUrls.userInfoUrl, (org.apache.http.HttpEntity) null, new UserInfoResponseHandler(this));

	}

	private View findView(int resId) {
		// Works only after onCreateView has set rootView; before that it throws.
		return rootView.findViewById(resId);
	}

	private void bindClick(int resId) {
		findView(resId).setOnClickListener(this);
	}

	// Asks the server whether there are new messages
	public void checkNewMessages() {
		// The reply is handled by UnreadStatusResponseHandler, which holds this fragment.
		HttpUtils.get("https://gateway.example/f/service/checkNewMsgV2", null, new UnreadStatusResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			startPageForward(new Intent(activity, OwnerCenterUI.class));
			
			break;
		case R.id.layout_setting:
			startPageForward(new Intent(activity, SystemSettingActivity.class));
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|62");
			break;

		case R.id.layout_help:
			startPageForward(new Intent(activity, OnlineServiceActivity.class));
			break;
		case R.id.tv_login:
			// Login and register both pass MainFragmentActivity's class name as activity_name.
			Intent intentLogin = new Intent(activity, LoginActivity.class);
			intentLogin.putExtra("activity_name", MainFragmentActivity.class.getName());
			startPageForward(intentLogin);
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|56"); 
			break;
		case R.id.tv_reg:
			Intent intentRegister = new Intent(activity, NewRegisterActivity.class);
			intentRegister.putExtra("activity_name", MainFragmentActivity.class.getName());
			startPageForward(intentRegister);
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|57"); 
			break;
		case R.id.layout_msg:
			// Messages and family require login. Without it, LoginActivity is started through
			// startActivity with the target screen's class name as activity_name, and the event is
			// logged either way.
			if(!JDApplication.getInstance().hasLoginInfo(activity)){
				Intent intentMsg = new Intent(activity, LoginActivity.class);
				intentMsg.putExtra("activity_name", MsgCenterUI.class.getName());
				startActivity(intentMsg);
			}else{
				startPageForward(new Intent(activity, MsgCenterUI.class));
			}
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|59");  
			break;
		case R.id.layout_home:
			if(!JDApplication.getInstance().hasLoginInfo(activity)){
				Intent intentFamily = new Intent(activity, LoginActivity.class);
				intentFamily.putExtra("activity_name", FamilyUI.class.getName());
				startActivity(intentFamily);
			}else{
				startPageForward(new Intent(activity, FamilyUI.class));
			}
			MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|16");
			break;

		case R.id.layout_feedback:
			startPageForward(new Intent(activity, FeedbackActivity.class));
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|61"); 
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated. On reuse it is first
		// detached from its old parent, because Android throws when a view that already has a
		// parent is added to the new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_me, null);
			
			avatarView = (ImageView) findView(R.id.iv_avatar);
			nameView = (TextView) findView(R.id.tv_name);
			pointView = (ImageView) rootView.findViewById(R.id.iv_point);
			loginLayout = findView(R.id.layout_login);

			bindClick(R.id.layout_home);
			bindClick(R.id.layout_feedback);
			bindClick(R.id.layout_help);
			bindClick(R.id.layout_setting);
			bindClick(R.id.layout_msg);
			bindClick(R.id.iv_avatar);
			bindClick(R.id.tv_login);
			bindClick(R.id.tv_reg);

			MainFragmentActivity.initTitleBar(activity, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (JDApplication.getInstance().hasLoginInfo(activity)) {
			nameView.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			checkNewMessages();
			loadUserInfo();
		} else if (!JDApplication.getInstance().hasLoginInfo(activity)) {
			String avatar_url = PreferenceUtil.getValue(activity, "pref_user", "user_avatar", "");
			// A cached avatar URL is displayed even while logged out, and the name is cleared. The
			// message dot is hidden in this branch whatever the cache holds.
			if(!avatar_url.equals("")){
		
				nameView.setText("");
				ImageLoader.getInstance().displayImage(PreferenceUtil.getValue(activity, "pref_user", "user_avatar", ""), avatarView);
				
			}
			pointView.setVisibility(View.GONE);

			nameView.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}
		// Title-bar styling and the full-screen setting are applied on every resume, whatever the
		// login state.
		setTitleBarBackground(android.R.color.transparent);
		setTitleBarColor(3);
		setFullscreen(false);
	}

}
