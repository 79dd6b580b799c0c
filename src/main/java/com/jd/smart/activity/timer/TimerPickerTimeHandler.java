/*
 * Handles the picker's server time request, showing loading while it runs. A successful body goes
 * unchanged to checkServerTime, which does the interpreting. A failed request instead opens the
 * picker's prompt dialog with a fixed message.
 */
package com.jd.smart.activity.timer;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;

import org.apache.http.Header;

class TimerPickerTimeHandler extends TextResponseHandler {
	final TimerPickerActivty picker;

	TimerPickerTimeHandler(TimerPickerActivty picker) {
		this.picker = picker;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		picker.showPromptDialog("我们将按北京时间执行");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		JDBaseActivity.hideLoading(picker.activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		JDBaseActivity.showLoading(picker.activity);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		picker.checkServerTime(responseString);
	}
}
