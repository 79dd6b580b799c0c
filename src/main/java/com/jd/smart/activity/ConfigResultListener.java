package com.jd.smart.activity;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;

import com.jd.smart.JDBaseActivity;

/**
 * 配置结果：在界面线程上提示设备是否已连上无线网络，之后可以再次开始配置。
 */
class ConfigResultListener implements BroadLinkConfig.ConfigListener {
	final LinkConfActivity activity;

	ConfigResultListener(LinkConfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfigResult(final boolean joined) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.configInProgress = false;
				JDBaseActivity.showToast(joined ? "配置成功" : "配置失败");
			}
		});
	}
}
