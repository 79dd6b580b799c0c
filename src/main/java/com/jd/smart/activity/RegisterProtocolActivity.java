/*
 * Shows the registration service agreement in a WebView under a title bar whose back icon closes
 * the screen with an animation.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class RegisterProtocolActivity extends JDBaseActivity implements
		View.OnClickListener {
	private ImageView backButton;
	private ImageView rightButton;
	private WebView protocolWebView;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_left);
		backButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.register));
		rightButton = (ImageView) findViewById(R.id.iv_right);
		// INVISIBLE rather than GONE keeps the icon's space, so the title bar keeps its layout.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_protocol);
		initViews();
		// The page is loaded from a fixed web address each time the activity is created, after the
		// title bar is bound.
		protocolWebView = (WebView) findViewById(R.id.regiter_pro);
		protocolWebView
				.loadUrl("http://cloud.example/static/app_register_protocol.html");
	}

}
