/*
 * Shows a QR code for sharing one device. onCreate reads feed_id, binds the views and posts a
 * token request with the loading indicator on. QrCodeCallback receives this activity to handle the
 * reply. createQrCodeBitmap turns a string into an opaque-black, otherwise transparent, bitmap,
 * and onDestroy recycles qrBitmap when it is set.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DeviceShareActivity extends JDBaseActivity implements View.OnClickListener {

	public Context context;
	public String feedId;
	public TextView expireDesc;
	public Bitmap qrBitmap;
	public ImageView qrImage;

	/**
	 * ZXing encodes the text as UTF-8 into a bit matrix, and the pixel array is filled row by row
	 * at index y*matrixWidth+x. Cells left unset keep the int default 0, which is fully
	 * transparent in ARGB_8888. For a 300x300 matrix the array holds 90000 ints.
	 */
	public static Bitmap createQrCodeBitmap(String url, int width)
			throws WriterException {
		Hashtable hashtable = new Hashtable();
		hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix md = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, width, hashtable);
		int matrixWidth = md.getWidth();
		int matrixHeigh = md.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeigh];
		for (int y = 0; y < matrixHeigh; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				if (md.get(x, y)) {
					pixels[y * matrixWidth + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeigh,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeigh);
		return bitmap;
	}

	/**
	 * feedId must parse as a long, or NumberFormatException is thrown before the request goes out;
	 * the loading indicator is shown first.
	 */
	private void requestShareToken() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feed_id", Long.parseLong(feedId));
		JDBaseActivity.showLoading(activity);

		HttpUtils.post(ApiUrls.generateTokenUrl, HttpUtils.buildParams(params), new QrCodeCallback(this));
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("设置分享二维码");
		((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
		qrImage = (ImageView) findViewById(R.id.qcode);
		expireDesc = (TextView) findViewById(R.id.qcode_expire_desc);
		((TextView) findViewById(R.id.device_name)).setText(getIntent()
				.getStringExtra("device_name"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.dialog_deviceshare_layout);
		Bundle extras = getIntent().getExtras();
		feedId = extras.getString("feed_id");
		initViews();
		requestShareToken();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (qrBitmap != null) {
			qrBitmap.recycle();
		}
	}
}
