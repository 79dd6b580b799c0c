package com.jd.smart.activity;

import android.view.View;

/**
 * 开始配置：收起键盘；不在配置中时，把无线名称和密码发给设备。
 */
class StartConfigClickListener implements View.OnClickListener {
	final LinkConfActivity activity;

	StartConfigClickListener(LinkConfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		if (!activity.configInProgress) {
			activity.configInProgress = true;
			LinkConfActivity.startConfig(activity);
		}
	}
}
