/*
 * Shows a message's detail page in a WebView. It loads the address from the Intent's "url" extra
 * with JavaScript enabled, and SystemMsgWebViewClient handles the page events. The back arrow
 * closes the page.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class SystemMsgUrlActivity extends JDBaseActivity implements View.OnClickListener {
	
	private WebView webView;
	private ImageView leftButton;
	private TextView titleView;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sys_msg_url);
		
		leftButton = (ImageView) findViewById(R.id.iv_left);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("消息详情");
		leftButton.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.smu_content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SystemMsgWebViewClient(this));
		// Without extras, nothing is loaded and the WebView stays empty.
		if (getIntent().getExtras() != null) {
			webView.loadUrl(getIntent().getExtras().getString("url"));
		}
	}
}
