/*
 * On click, closes the prompt dialog and opens LoginWebActivity on the given URL with request code
 * 113. LoginWebViewClient sets this same code as its result when the page reports success.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;

class OpenLoginWebClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;
	final PromptDialog dialog;
	final String url;

	OpenLoginWebClickListener(LoginFragment fragment, PromptDialog promptDialog, String s) {
		loginFragment = fragment;
		dialog = promptDialog;
		url = s;
	}

	public void onClick(View view) {
		dialog.dismiss();
		Intent localIntent = new Intent(loginFragment.activity, LoginWebActivity.class);
		localIntent.putExtra("url", url);
		loginFragment.startPageForResult(localIntent, 113);
	}
}
