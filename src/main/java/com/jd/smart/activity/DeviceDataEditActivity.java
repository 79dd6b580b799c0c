/*
 * Lets the user set or change a device's name, identified by the "feed_id" extra, in one of two
 * modes. When the "from" extra equals "scan", the back and save buttons are hidden, the set-name
 * layout stays visible and the device streams are requested at start. Otherwise the set-name
 * layout is hidden and the incoming "device_name" is prefilled. Saving checks the trimmed name and
 * posts it through renameDevice with a DeviceEditSaveHandler. finish always returns result code
 * 103 with the deviceName field under "rename", which DeviceDetailActivity reads for request 100.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.KeyboardUtils;
import com.jd.smart.utils.NumberUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceDataEditActivity extends JDBaseActivity implements View.OnClickListener {

	boolean scanMode;

	EditText nameEdit;
	TextView nameView;
	String feedId = "";
	String hint = "";
	String deviceName = "";
	String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_edit);

		Intent intent = getIntent();

		if (intent != null) {
			// Assumes the intent carries extras. Without them, getExtras() returns null and this
			// call throws.
			feedId = intent.getExtras().getString("feed_id");
			// Calling equals on the literal means a missing "from" extra simply selects rename
			// mode.
			if ("scan".equals(intent.getStringExtra("from"))) {
				scanMode = true;
			} else {
				// deviceName becomes null when the extra is absent. initViews checks it with
				// TextUtils.isEmpty before prefilling.
				deviceName = intent.getExtras().getString("device_name");
			}
		}
		initViews();
		if (scanMode) {
			requestStreams();
		}
	}

	private boolean isNotEmpty(final String str) {
		if (!TextUtils.isEmpty(str)) {
			return true;
		} else {
			return false;
		}
	}

	private void requestStreams() {
		Map<String, Object> map = new HashMap<String, Object>();
		// feedId must be a decimal number: a null or non-numeric value makes Long.parseLong throw
		// NumberFormatException. Here the id is sent as a Long, whereas renameDevice sends it as
		// the raw string.
		map.put("feed_id", Long.parseLong(feedId));
		JdLog.logVerbose("getStreams==", ApiUrls.getStreamsAndH5InfoUrl + "feed_id" + feedId);

		HttpUtils.post(ApiUrls.getStreamsAndH5InfoUrl, HttpUtils.buildParams(map), new DeviceDataCallback(this));

	}

	private void initViews() {
		final ImageView finishBut = ((ImageView) findViewById(R.id.iv_left));

		if (scanMode) {
			finishBut.setVisibility(View.GONE);
		} else {
			findViewById(R.id.setname_layout).setVisibility(View.GONE);
		}
		finishBut.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(scanMode ? "设置名称" : "修改名称");
		((ImageView) findViewById(R.id.iv_right)).setVisibility(View.GONE);

		final Button button = (Button) findViewById(R.id.btn_cancel);

		button.setVisibility(scanMode ? View.GONE : View.VISIBLE);
		// btn_cancel is reused as the save button. In scan mode it is hidden.
		button.setText("保存");
		button.setOnClickListener(this);

		((ImageView) findViewById(R.id.clean_txt)).setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.et_device_name);
		nameView = (TextView) findViewById(R.id.tv_device_name);

		if (!TextUtils.isEmpty(deviceName)) {
			nameEdit.setText(deviceName);
			nameView.setText(deviceName);
		}
	}

	/**
	 * The cache key is the template url with "?productId=" appended, then AES-encrypted. On a
	 * cache hit, the head image url is parsed from the cached XML and preloaded with no listener.
	 * On a miss, product_id is posted to the template url and the encrypted key is handed to
	 * ProductTemplateHandler. Any Throwable along the way is only logged.
	 */
	protected void loadHeaderImage(String product_id){
		try {
			String url = ApiUrls.productTemplateUrl;
			url = url + "?productId=" + product_id;
			url = AesKeyUtil.encrypt(url);
			//判断xml文件是否存在
			if (DynamicLayoutManager.isCached(url)) {
				JdLog.logDefault("xml走的是缓存");
				File f = new File(DynamicLayoutManager.getCacheDir(activity), url);
				String xmlString = FileUtils2.readFile(f.getAbsolutePath());
				String headImage = ModelDetailActivity.parseHeadImage(xmlString);
				JdLog.logDefault("成功解析解析headimage=" + headImage);
				ImageLoader.getInstance().loadImage(headImage, null);
			} else {
				String templateUrl = ApiUrls.productTemplateUrl;
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", product_id);
				HttpUtils.post(templateUrl, HttpUtils.buildParams(map), new ProductTemplateHandler(this, url));
			}
		} catch (Throwable e) {
			JdLog.logThrowable(e);
		}
	}

	/**
	 * Every exit passes through here, including the back button and finishSaving. Each one returns
	 * code 103 with the current deviceName field, which is the code DeviceDetailActivity checks
	 * before reading "rename".
	 */
	@Override
	public void finish(){
		Intent intent=new Intent();
		intent.putExtra("rename",deviceName);
		setResult(103,intent);
		super.finishWithAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_config:
		case R.id.btn_cancel:
			KeyboardUtils.hideKeyboard(this, v);
			// Validation runs on the trimmed text. For example, "   " counts as empty, and a
			// 19-character name is rejected by the length check below.
			if (!isNotEmpty(nameEdit.getText().toString().trim())) {
				nameEdit.requestFocus();
				nameEdit.setError(NumberUtils.format(getString(R.string.empty_device_name)));
			} else {
				if (nameEdit.getText().toString().trim().length() > 18) {
					nameEdit.requestFocus();
					nameEdit.setError(NumberUtils.format(getString(R.string.name_limit)));
					return;
				}
				// The analytics event fires only after both checks pass, just before the rename
				// request.
				MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|8");
				// The name is sent as typed, without trimming.
				renameDevice(nameEdit.getText().toString());
			}
			break;
		case R.id.iv_left:
			finish();
			break;

		case R.id.clean_txt:
			nameEdit.setText("");
			break;

		default:
			break;
		}
	}

	/** 保存后离开本页 */
	void finishSaving() {
		finish();
	}

	/* 这里发送网络请求 */
	private void renameDevice(final String name) {

		// Both parameters go as strings, so no numeric parsing happens on this path.
		Map<String, String> map = new HashMap<String, String>();
		map.put("feed_id", feedId);
		map.put("device_name", name);
		JdLog.logDebug("", "" + ApiUrls.renameDeviceUrl);
		HttpUtils.post(ApiUrls.renameDeviceUrl, HttpUtils.buildParams(map), new DeviceEditSaveHandler(this, name));
	}

}
