/*
 * Shows a bound device's details and lets the user switch it, rename it, reload its streams or
 * unbind it. onCreate takes the feed id from the "feed_id" extra, or takes the feed id and stream
 * id from a DevDetailModel "device" extra. Each onResume shows a loading state and starts a
 * DeviceDetailCountDownTimer (4000 ms total, 1000 ms tick). Control, unbind and stream requests
 * are posted through HttpUtils with handler objects that receive this activity. The rename page is
 * started with request code 100, and its 103 result updates the shown name. revertSwitch,
 * unbindDevice and loadStreams are package-private, so other classes in this package can call
 * them.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ManageDevice;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.Result;
import com.weltetia.cloud.jbox.utils.DialogUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class DeviceDetailActivity extends JDBaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView editButton;
	private DevDetailModel detailModel;

	String feedId;
	String streamId;

	TextView devNameView;

	CheckBox switchBox;
	TextView statusView;

	TextView deviceNumberView;
	TextView registerTimeView;
	TextView productNameView;
	TextView productDescView;

	Button unbindButton;
	private ImageView logoView;

	List<Stream> streams;
	Stream stream;
	Gson gson = new Gson();
	Result result;

	private ManageDevice manageDevice;

	boolean switchOn;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Handles the rename screen's return for request 100 only when its result code is 103.
		case 100:
			if (resultCode == 103) {
				// The name can be null when the edit page had no device name; setText then clears
				// the label.
				String name = data.getStringExtra("rename");
				devNameView.setText(name);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);

		feedId = getIntent().getStringExtra("feed_id");
		manageDevice = (ManageDevice) getIntent().getSerializableExtra("ManageDevice");
		// Requires the intent to carry extras. When a "device" model is present, its feed id
		// overrides the "feed_id" extra.
		detailModel = (DevDetailModel) getIntent().getExtras().get("device");

		if (detailModel != null) {
			feedId = detailModel.getFeed_id();
			// The model must carry a stream. streamId stays null when no model was passed, and the
			// control body below then contains the text "null".
			streamId = detailModel.getStream().getStream_id();
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.iv_left);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.dev_info);
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);

		editButton = (ImageView) findViewById(R.id.iv_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);

		devNameView = (TextView) findViewById(R.id.tv_dev_name);

		statusView = (TextView) findViewById(R.id.tv_status);
		switchBox = (CheckBox) findViewById(R.id.cb_switch);

		switchBox.setOnClickListener(this);

		statusView = (TextView) findViewById(R.id.tv_status);

		unbindButton = (Button) findViewById(R.id.btn_unbind);
		unbindButton.setOnClickListener(this);

		logoView = (ImageView) findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);

		deviceNumberView = (TextView) findViewById(R.id.device_number);
		registerTimeView = (TextView) findViewById(R.id.register_time);
		productNameView = (TextView) findViewById(R.id.product_name);
		productDescView = (TextView) findViewById(R.id.product_description);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoading(this);
		// A new timer starts on every resume, including the return from the rename page.
		new DeviceDetailCountDownTimer(this, 4000L, 1000L).start();
	}

	/**
	 * Undoes the optimistic flip made in onClick and makes the checkbox clickable again. It does
	 * not change the checkbox's checked state.
	 */
	final void revertSwitch() {
		Toast.makeText(this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
		switchOn = !switchOn;
		switchBox.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		case R.id.cb_switch:

			// The pattern yields local time followed by a numeric offset such as +0800.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String timeNow = sdf.format(new Date());

			String jsonString = null;
			// Flips switchOn before the request is sent; revertSwitch reverts it on
			// error.
			if (switchOn) {
				// The body is a one-element array for the single stream. For example, with
				// streamId "power" and switchOn true, it sends
				// [{"stream_id":"power","current_value":"0","at":<timeNow>}] and switchOn becomes
				// false.
				switchOn = false;
				jsonString = "[{\"stream_id\":\"" + streamId + "\",\"current_value\":\"0\",\"at\":\"" + timeNow + "\"}]";

			} else {
				switchOn = true;
				jsonString = "[{\"stream_id\":\"" + streamId + "\",\"current_value\":\"1\",\"at\":\"" + timeNow + "\"}]";
			}
			sendControl(jsonString);
			break;

		case R.id.iv_logo:
			showLoading(this);
			loadStreams(feedId);
			break;

		case R.id.btn_unbind:
			DialogUtils.showDialog(this, "确定要解除绑定吗？", new DeviceDetailDialogClickListener(this));
			break;

		case R.id.iv_edit:
			Intent intent = new Intent(DeviceDetailActivity.this, DeviceDataEditActivity.class);
			intent.putExtra("feed_id", feedId);

			// The current name is forwarded only when result and its device name are both set.
			// Otherwise the edit page opens with an empty field.
			if (result != null && result.getDevice().getDevice_name() != null) {
				intent.putExtra("device_name", result.getDevice().getDevice_name());
			}
			startPageForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	private void sendControl(String jsonString) {
		JdLog.logAndPersist("jsonString===", jsonString);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonString, "utf-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// feedsBaseUrl is a format string, and the feed id fills its placeholder to form the
		// per-device control url.
		final String url = String.format(ApiUrls.feedsBaseUrl, feedId);
		JdLog.logAndPersist("控制===", url);

		// The raw JSON goes out as the request entity rather than as form parameters.
		HttpUtils.post(url, entity, new DeviceSwitchResponseHandler(this));
	}

	/**
	 * Posts to the unbind url.
	 */
	void unbindDevice(String feed_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("feed_id", feed_id);

		HttpUtils.post(ApiUrls.unbindDeviceUrl, HttpUtils.buildParams(map), new UnbindResponseHandler(this));
	}

	// 这里添加url请求
	void loadStreams(String feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// feed_id must parse as a long, otherwise NumberFormatException is thrown before any
		// request is made.
		map.put("feed_id", Long.parseLong(feed_id));
		JdLog.logAndPersist("getStreams==", ApiUrls.getStreamsUrl + "feed_id" + feed_id);

		HttpUtils.post(ApiUrls.getStreamsUrl, HttpUtils.buildParams(map), new DeviceInfoResponseHandler(this));
	}
}
