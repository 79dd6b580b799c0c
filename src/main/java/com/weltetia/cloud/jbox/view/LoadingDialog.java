/*
 * Shows a progress dialog whose content is a LoadingView spinning the loading drawable. While the
 * shared JDBaseActivity.loadingDialog is set, pressing back closes it through
 * JDBaseActivity.hideLoading.
 */
package com.weltetia.cloud.jbox.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.view.LoadingView;

/**
 * 等待对话框
 */
public class LoadingDialog extends ProgressDialog {

	private JDBaseActivity activity;
	public LoadingDialog(JDBaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoadingView loadingView = new LoadingView(getContext());
		loadingView.setDrawableResId(R.drawable.loading);
		setContentView(loadingView);

		// Non-cancelable, so onKeyDown is the only back-key path to close it.
		setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (JDBaseActivity.loadingDialog != null) {
				JDBaseActivity.hideLoading(activity);
				return true;
			}
			return super.onKeyDown(keyCode, event);

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
