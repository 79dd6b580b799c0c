/*
 * Profile screen. It shows the cached user name at once and requests fresh user info through
 * OwnerInfoResponseHandler. It fills in device and scene counts passed by the launching intent and
 * opens the usage record or owner message page from its rows.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ownner_msg.OwnerMsgActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class OwnerCenterUI extends JDBaseActivity implements OnClickListener {
	private TextView nameView, deviceCountView, sceneCountView;
	ImageView avatarView;
	private ImageView leftButton;
	private RelativeLayout healthDataLayout;
	private RelativeLayout useRecordLayout;

	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_name);
		deviceCountView = (TextView) findViewById(R.id.device_count);
		sceneCountView = (TextView) findViewById(R.id.scene_count);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		leftButton = (ImageView) findViewById(R.id.ocu_left);
		leftButton.setOnClickListener(this);
		healthDataLayout = (RelativeLayout) findViewById(R.id.health_data);
		healthDataLayout.setOnClickListener(this);
		useRecordLayout = (RelativeLayout) findViewById(R.id.use_record);
		useRecordLayout.setOnClickListener(this);

		// On API 14 and up, the header grows by the status bar height and the title bar is pushed
		// down by the same amount, so the title stays clear of the status bar that onCreate makes
		// transparent. For example, a 24px status bar makes the header dpToPx(200) + 24 pixels
		// tall.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View layout = findViewById(R.id.layout_header);
			layout.getLayoutParams().height = ScreenUtils.dpToPx(this, 200.0F)
							+ ScreenUtils.getStatusBarHeight(this);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.main_title_tag)
					.getLayoutParams();
			lp.topMargin = ScreenUtils.getStatusBarHeight(this);
		}
	}

	private void showCounts() {
		// Counts arrive as string extras. A missing extra sets null text, which a TextView shows
		// as empty.
		Intent intent = getIntent();
		if (intent != null) {
			deviceCountView.setText(intent.getStringExtra("device_count"));
			sceneCountView.setText(intent.getStringExtra("scene_count"));
		}

	}

	private void loadUserInfo() {
		String userName = PreferenceUtil.getValue(activity,
				"pref_user", "user_name", "");
		// The stored name, empty if none, shows while the user info request is in flight.
		nameView.setText(userName);
		HttpUtils.get(ApiUrls.userInfoUrl, null,
				new OwnerInfoResponseHandler(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_record:
			MobJaAgentProxy.onEvent(OwnerCenterUI.this, "weilian_201607053|72");
			startPage(new Intent(this, UsageRecordUI.class));
			break;
		case R.id.ocu_left:
			this.finish();
			break;
		case R.id.health_data:			
			MobJaAgentProxy.onEvent(OwnerCenterUI.this, "weilian_201607053|71");
			Intent intent = new Intent(this, OwnerMsgActivity.class);
			startPage(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_center_ui);
		setStatusBarColor(android.R.color.transparent);
		// initViews must run before showCounts and loadUserInfo, which write to the views it looks
		// up.
		initViews();
		showCounts();
		loadUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
