/*
 * Logs each outcome of a cache deletion request made through the login SDK. None of the three
 * callbacks touches the UI or the stored LoginFragment.
 */
package com.jd.smart.activity;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import com.jd.smart.log.JdLog;

/**
 * 删除无线缓存回调
 */
class DeleteCacheCallback implements OnCommonCallback {
	final LoginFragment loginFragment;

	DeleteCacheCallback(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public void onError(String error) {
		JdLog.logDefault("删除无线缓存onError->" + error);
	}

	public void onFail(FailResult failResult) {
		JdLog.logDefault("删除无线缓存onFail->" + failResult.getMessage());
	}

	public void onSuccess() {
		JdLog.logDefault("删除无线缓存成功！");
	}
}
