package com.jd.smart.activity;

import com.jd.smart.log.JdLog;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

/**
 * Result of clearing the sign-in helper's cached files when the register page opens; only logged.
 */
class DeleteFilesCallback implements OnCommonCallback {
	final RegisterFragment fragment;

	DeleteFilesCallback(RegisterFragment fragment) {
		this.fragment = fragment;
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
