/*
 * Collects a product number and a device ID from two text fields, checks that neither is empty,
 * and posts a product check request for the product number, with the reply handled by
 * ProductCheckCallback; the back icon closes the screen with an animation.
 */
package com.jd.smart.activity.adddevice;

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
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class InputActivity extends JDBaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private TextView titleView;

	private Button sureButton;

	private EditText productNumEdit;

	private EditText deviceIdEdit;

	private String productUuid;

	/**
	 * Set on each confirm press, but only the product number goes into the check request; the
	 * device ID stays in this package-visible field.
	 */
	String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);

		backButton = (ImageView) findViewById(R.id.iv_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.add_device);
		sureButton = (Button) findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(this);

		productNumEdit = (EditText) findViewById(R.id.et_product_num);
		deviceIdEdit = (EditText) findViewById(R.id.et_device_id);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;

		case R.id.btn_sure:
			// Both inputs are trimmed, so text made only of spaces fails the empty checks below.
			productUuid = productNumEdit.getText().toString().trim();
			deviceId = deviceIdEdit.getText().toString().trim();

			// The checks run in order and each returns, so only the first empty field gets focus
			// and an error.
			if (TextUtils.isEmpty(productUuid)) {
				productNumEdit.requestFocus();
				productNumEdit.setError(StringUtils2.toErrorText("产品编号不能为空"));
				return;
			}

			if (TextUtils.isEmpty(deviceId)) {
				deviceIdEdit.requestFocus();
				deviceIdEdit.setError(StringUtils2.toErrorText("产品ID不能为空"));
				return;
			}

			ProductCheckCallback productCheckCallback = new ProductCheckCallback(this);
			// The product number is used twice: formatted into the URL template and sent again as
			// the product_uuid form field.
			String url = String.format(ApiUrls.URL_CHECK_PRODUCT, productUuid);
			Map<String, String> params = new HashMap<String, String>();
			params.put("product_uuid", productUuid);
			HttpUtils.post(url, HttpUtils.buildParams(params), productCheckCallback);
			break;
		}
	}

}
