/*
 * Shows one HTTP record that arrives as a JSON string in the "detail" intent extra. The "http"
 * value goes into one scrolling view. A second view lists the type, the method, four formatted
 * size fields and their sum, and any size field that is missing reads as 0 through getInt's
 * default.
 */
package com.jd.mobiledd.sdk.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.smart.R;

import java.text.DecimalFormat;

public class ActivityDebugMonitorHTTPDetail extends Activity {

	TextView urlView, detailView;

	public ActivityDebugMonitorHTTPDetail() {
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    View rootView = View.inflate(this, R.layout.jd_dongdong_sdk_activity_debug_monitor_http_detail, null);
	    setContentView(rootView);
		urlView = (TextView) findViewById(R.id.detail_text);
		urlView.setMovementMethod(new ScrollingMovementMethod());
		detailView = (TextView) findViewById(R.id.detail);
		detailView.setMovementMethod(new ScrollingMovementMethod());

		Intent intent = getIntent();
		// The extra is parsed as-is, and the keys read below must match the sender's, including
		// "postDateSize" for the POST data.
		String params = intent.getStringExtra("detail");

		JSONObjectProxy object = new JSONObjectProxy(params);
		String type = object.getStringOrNull("type");
		String method = object.getStringOrNull("method");
		int requestHeaderSize = object.getInt("requestHeaderSize",0);
		int postDataSize = object.getInt("postDateSize",0);
		int responseHeaderSize = object.getInt("responseHeaderSize",0);
		int responseContentSize = object.getInt("responseContentSize",0);
		String url = object.getStringOrNull("http");
		urlView.setText(url);

		StringBuffer sb = new StringBuffer();
		sb.append("业务类型:  ").append(type).append("\n");
		sb.append("协议方式:  ").append(method).append("\n");
		sb.append("请求头大小:  ").append(formatSize(requestHeaderSize)).append("\n");
		sb.append("POST数据大小:  ").append(formatSize(postDataSize)).append("\n");
		sb.append("回应头大小:  ").append(formatSize(responseHeaderSize)).append("\n");
		sb.append("回应数据大小:  ").append(formatSize(responseContentSize)).append("\n");
		// The total is the int sum of the four sizes. For example, 300 + 0 + 200 + 1024 bytes is
		// 1524, shown as "1.49 K".
		sb.append("协议总大小:  ").append(formatSize(requestHeaderSize + postDataSize + responseHeaderSize + responseContentSize));
		detailView.setText(sb);
	}

	/**
	 * Finishes on Up/Home and still passes the item on to the superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		default:
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

    /**
     * Private copy of the B/K/M formatter; the int sizes widen to long when passed in.
     */
    private static String formatSize(long len) {
        double kb = len / 1024.0;
        String result;
        if (kb < 1)
            result = String.valueOf(len) + " B";
        else {
            DecimalFormat dff = new DecimalFormat("#.##");
            double mb = kb / 1024.0;
            if (mb < 1)
                result = dff.format(kb) + " K";
            else
                result = dff.format(mb) + " M";
        }
        return result;
    }

}
