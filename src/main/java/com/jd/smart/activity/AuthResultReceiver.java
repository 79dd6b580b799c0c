/*
 * Receives a broadcast that carries an authorization result and logs its type, error code and
 * state. It logs only whether a code is present, never the code itself. The code goes to the
 * owning LoginFragment only when type is 1 and errCode is 0.
 */
package com.jd.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.smart.log.JdLog;

class AuthResultReceiver extends BroadcastReceiver {
	final LoginFragment loginFragment;

	AuthResultReceiver(LoginFragment fragment) {
		super();
		loginFragment = fragment;
	}

	public void onReceive(Context context, Intent intent) {
		// Missing extras default to errCode 0 and type -1, so an intent with no type extra is
		// never accepted.
		int errCode = intent.getIntExtra("errCode", 0);
		int type = intent.getIntExtra("type", -1);
		String code = intent.getStringExtra("code");
		String state = intent.getStringExtra("state");
		JdLog.logAndPersist(loginFragment.className, "onReceive --> type = " + type);
		JdLog.logAndPersist(loginFragment.className, "onReceive --> errCode = " + errCode);
		JdLog.logAndPersist(loginFragment.className, "onReceive --> code present = " + !TextUtils.isEmpty(code));
		JdLog.logAndPersist(loginFragment.className, "onReceive --> state = " + state);

		if (type == 1 && errCode == 0) {
			loginFragment.loginWithWeixinCode(code);
		}
	}
}
