/*
 * Shows an introduction page for one device category. The "name" extra becomes both the title and
 * the key that picks a bundled HTML file from the app assets. The back button closes the page.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class DetailActivity extends JDBaseActivity implements View.OnClickListener {

	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		if (getIntent().getExtras() != null) {
			category = (String) getIntent().getExtras().get("name");
		}else {
			category="";
		}
		initViews();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(category);
		((ImageView) findViewById(R.id.iv_right)).setVisibility(View.INVISIBLE);
		WebView wv = (WebView) findViewById(R.id.wv_detail);
		wv.getSettings();
		// Only these four category strings have a page. Any other value leaves the WebView empty.
		if (category.equals("能源类")) {
			wv.loadUrl("file:///android_asset/intruduce_energy.html");
		} else if (category.equals("环境类")) {
			wv.loadUrl("file:///android_asset/intruduce_envir.html");
		} else if (category.equals("安防类")) {
			wv.loadUrl("file:///android_asset/intruduce_security.html");
		} else if (category.equals("家电类")) {
			wv.loadUrl("file:///android_asset/intruduce_elecric.html");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}
	}
}
