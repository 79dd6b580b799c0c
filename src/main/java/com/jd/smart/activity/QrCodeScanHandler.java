/*
 * Routes a scanned QR text to the matching action for the host activity.
 * handleScanResultWithParams tries these checks in order: a login QR key, the vendor SDK URL
 * prefixes, a legal non-download web link, a "t:" feed token, and finally a two-letter query
 * prefix after "?". A query payload is decoded and split into a product id plus extra parts, which
 * are kept in this instance's fields. Most branches end in an HTTP post whose response handler
 * receives this instance. A rejected code shows a toast and sends restart_preview to the handler
 * after two seconds so scanning resumes.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.ble.BleScanActivity;
import com.jd.smart.activity.gateaway.AddDoorContactUI;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.model.FilterParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.utils.DecodeUtils;
import com.jd.smart.utils.LegalUrlUtil;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.zbar.lib.android.CaptureActivity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * 抽取二维码处理
 */
public class QrCodeScanHandler {
	/**
	 * The host's base class decides how loading is shown, how pages are started and whether the
	 * capture screen gets finished.
	 */
	Activity activity;
	/**
	 * Receives the delayed restart_preview messages; when none is given it becomes a new Handler
	 * on the constructing thread's looper.
	 */
	Handler handler;
	String url;
	/**
	 * keyPart, extraPayload, deviceSecret, subMac and tailPart are written while parsing a code.
	 * None is cleared when a new scan starts, so a branch that skips a field leaves the earlier
	 * value in place.
	 */
	String keyPart;
	String extraPayload;
	String deviceSecret;
	GateMsgModel gateMsg;
	String subMac;
	String tailPart;
	boolean useMideaLogin;
	WJLoginHelper loginHelper;
	String lastUrl;
	String mideaToken;
	public QrCodeScanHandler(Activity activity, Handler handler, GateMsgModel gateMsg) {
		this.activity = activity;
		this.handler = handler;
		this.gateMsg = gateMsg;
		if (this.handler == null) {
			this.handler = new Handler();
		}
	}
	
	/**
	 * Does nothing when the host is neither base activity type; hideLoading and startIntent follow
	 * the same rule.
	 */
	final void showLoading() {
		if (this.activity instanceof JDBaseActivity) {
			JDBaseActivity.showLoading(this.activity);
		} else if (this.activity instanceof JDBaseFragmentActivty) {
			JDBaseFragmentActivty.showLoading(this.activity);
		}
	}

	private void startIntent(Intent intent) {
		if (activity instanceof JDBaseActivity) {
			((JDBaseActivity) activity).startPage(intent);
		} else if (activity instanceof JDBaseFragmentActivty) {
			((JDBaseFragmentActivty) activity).startPageForward(intent);
		}
	}
	
	public static void requestProductInfo(String qr_string, Activity activity, int source_type) {
		requestProductInfoWithOptions(qr_string, activity, source_type, false, null, null, null);
	}
	
	/**
	 * 根据product_uuid请求产品信息
	 */
	public static void requestProductInfoWithOptions(String qr_string, Activity activity, int source_type, boolean autoCreateFeed, FilterParams oldFilter, String product_uuid, String deviceId) {
		// The same code goes both into the product_uuid form field and into the formatted
		// productByProdUuidUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_uuid", qr_string);
		String httpUrl = String.format(ApiUrls.productByProdUuidUrl, qr_string);
		HttpUtils.post(httpUrl, HttpUtils.buildParams(params), new ProductInfoResponseHandler(activity, product_uuid, qr_string, source_type, deviceId, autoCreateFeed, oldFilter));
	}
	
	/**
	 * 激活并绑定调试设备
	 */
	private void activateDebugDevice(String productId, String tokenStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_uuid", productId);
		params.put("device_id", tokenStr);
		HttpUtils.post("https://gw.smart.example/c/service/activeAndBindDebuggerDevice", HttpUtils.buildParams(params), new ActivateDebugDeviceResponseHandler(this));
	}
	
	private void requestScanResult(String qr_string, String url, FilterParams oldFilter) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_uuid", qr_string);
		int sourceType;
		JdLog.logAndPersist("captureActivity", qr_string);
		// From the capture screen the lookup uses source type 1 and also sends the full scanned
		// URL as qr_string. From any other host it uses 3 and sends only the id.
		if (activity instanceof CaptureActivity) {
			sourceType = 1;
			params.put("qr_string", url);
		} else {
			sourceType = 3;
		}
		String httpUrl = String.format(ApiUrls.productByProdUuidUrl, qr_string);
		HttpUtils.post(httpUrl, HttpUtils.buildParams(params), new ScanProductResponseHandler(this, qr_string, sourceType, url, oldFilter));
	}
	
	final void hideLoading() {
		if (this.activity instanceof JDBaseActivity) {
			JDBaseActivity.hideLoading(this.activity);
		} else if (this.activity instanceof JDBaseFragmentActivty) {
			JDBaseFragmentActivty.hideLoading(this.activity);
		}
	}

	private void submitFeedToken(String feedId, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("feed_id", feedId);
		JDBaseActivity.showLoading(this.activity);
		// Used for "t:" codes; FeedTokenResponseHandler receives this instance to handle the
		// reply.
		HttpUtils.post(ApiUrls.feedTokenUrl, HttpUtils.buildParams(params), new FeedTokenResponseHandler(this));

	}
	
	final void requestVendorModel(String accessToken, String url, FilterParams oldFilter) {
		// Shows loading, then asks the vendor SDK for the model behind the scanned URL with the
		// given access token; the callback gets this instance, the URL and the filter.
		showLoading();
		MSmartSDK.getInstance().getThirdManager().requestModel(url, accessToken, new MideaModelCallback(this, url, oldFilter));
	}

	/**
	 * Only the capture screen is closed, so other hosts stay open after a code is handled.
	 */
	final void finishCaptureActivity() {
		if (this.activity instanceof CaptureActivity) {
			this.activity.finish();
		}
	}

	/**
	 * 按类型获得产品信息
	 */
	final void requestProductByType(String productType, String url, FilterParams oldFilter) {
		// Looks up a product by vendor product type; the reply goes to
		// ProductByTypeResponseHandler along with the URL and filter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mideaProType", productType);
		HttpUtils.post("https://gw.smart.example/c/service/getProductByType", HttpUtils.buildParams(params), new ProductByTypeResponseHandler(this, url, oldFilter));
	}
	
	public void handleScanResult(String url) {
		handleScanResultWithParams(url, null);
	}
	
	/**
	 * A code that matches more than one format takes the first branch. A login key beats
	 * everything, and vendor and legal links are checked before the "t:" and query formats.
	 */
	public void handleScanResultWithParams(String url, FilterParams oldFilter) {
		try {
			this.url = url;
			loginHelper = new WJLoginHelper(activity, JDApplication.getClientInfo());
			loginHelper.SetDevleop(false);
			// A non-empty login key opens ScanLoginActivity and closes the capture screen.
			String qrKey = loginHelper.getQRCodeKeyFromUrl(url);
			if (!TextUtils.isEmpty(qrKey)) {
				Intent intent = new Intent(activity, ScanLoginActivity.class);
				intent.putExtra("qrCodeKey", qrKey);
				startIntent(intent);
				finishCaptureActivity();
			} else {
				if (url.startsWith("http://www.branoro.com/") || url.startsWith("http://qrcode.branoro.com")) {
					// The matched URL is kept, the SDK is initialised and loading is shown. Then a
					// vendor token is requested with no form params, and its handler continues
					// with oldFilter.
					lastUrl = url;
					MSmartSDK.getInstance().enableLog(JdLog.consoleEnabled);
					MSmartSDK.getInstance().initSDKWithAppID(activity.getApplicationContext(), "1001", "YOUR_APP_KEY", "1");
					showLoading();
					HttpUtils.post("https://gw.smart.example/c/service/getMideaToken", HttpUtils.buildParams((Map) null), new MideaTokenResponseHandler(this, oldFilter));
				} else if (LegalUrlUtil.isLegalUrl(url) && !url.startsWith("http://smart.example/download") && !url.startsWith("https://smart.example/download")) {// 非下载页的合法链接，跳转H5
					Intent intent = new Intent(activity, SmartShopActivity.class);
					intent.putExtra("buy_url", url);
					startIntent(intent);
				} else if(url.startsWith("t:")) {
					// For "t:123--abc" the feed id is "123" and the token "abc"; without "--",
					// s[1] throws and the catch below rejects the code.
					String[] s = url.substring(2).split("--");
					submitFeedToken(s[0], s[1]);
				} else {
					// Only the text between the first and second "?" is examined. Each branch
					// strips its two-letter prefix, URL-decodes the rest and passes it through
					// DecodeUtils.decode.
					String[] params = url.split("[?]");
					if (params.length >= 2) {
						if (params[1].startsWith("s=")) {
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							// The first six characters are the product id and the rest is the
							// device secret, so a decoded "ABC123xyz" gives "ABC123" and "xyz".
							// Fewer than six characters throws into the catch.
							String qr_string = code.substring(0, 6);
							this.deviceSecret = code.substring(6);
							requestScanResult(qr_string, url, oldFilter);
							
						} else if (params[1].startsWith("p=")) {						
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));							
							requestScanResult(code, url, oldFilter);
							
						} else if (params[1].startsWith("j=")) {
							String json = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							requestScanResult(json, url, oldFilter);
							
						} else if (params[1].startsWith("k=")) {
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							String qr_string = code.substring(0, 6);
							this.deviceSecret = code.substring(6);
							requestScanResult(qr_string, url, oldFilter);
							
						} else if (params[1].startsWith("b=")) {
							// Opens BLE scanning directly; the capture screen is not finished on
							// this path.
							final Intent intent = new Intent(activity, BleScanActivity.class);
							startIntent(intent);
						} else if (params[1].startsWith("c=")) {
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							// An optional "$$$" separates extra data. If nothing follows it, split
							// drops the empty tail and codes[1] throws into the catch.
							if (code.contains("$$$")) {
								String[] codes = code.split("\\$\\$\\$");
								code = codes[0];
								this.extraPayload = codes[1];
							}
							// The layout is fixed: characters 0–5 are the id, 6–37 the
							// 32-character keyPart, and 38 onward the tailPart. A code shorter
							// than 38 characters is rejected by the catch.
							String qr_string = code.substring(0, 6);
							this.keyPart = code.substring(6, 38);
							this.tailPart = code.substring(38);
							requestScanResult(qr_string, url, oldFilter);
						} else if(params[1].startsWith("h=")){//打开H5调试页面
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							// The id and debug URL are split at the first comma; with no comma,
							// indexOf returns -1 and substring throws into the catch.
							int index = code.indexOf(",");
							String product_uuid = code.substring(0, index);
							String test_url = code.substring(index + 1);
							Intent intent=new Intent(activity,  ModelDetailActivity.class);
							intent.putExtra("feed_id", product_uuid);
							intent.putExtra("h5_debug_url", test_url);
							startIntent(intent);
							finishCaptureActivity();
						} else if(params[1].startsWith("d=")){
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							String product_uuid = code.substring(0, 6);
							String token = code.substring(6);							
							activateDebugDevice(product_uuid, token);
						} else if (params[1].startsWith("g=")) {//智能门磁opcode
							String code = new String(DecodeUtils.decode(URLDecoder.decode(params[1].substring(2))));
							String gate_uuid = code.substring(0, 6);
							subMac = code.substring(6);
							// When the host supplied gate info, the code must name that gate's
							// sub-product and the protocol must be "3" before AddDoorContactUI
							// opens; otherwise the code is rejected. Without gate info the code is
							// looked up as a normal product.
							if(gateMsg!=null){
								if(gate_uuid.equals(gateMsg.getSub_product_uuid())&&gateMsg.getProtocol().equals("3")){
									Intent intent = new Intent(activity, AddDoorContactUI.class);
									intent.putExtra("gate", gateMsg);
									intent.putExtra("sub_uuid", gate_uuid);
									intent.putExtra("sub_mac", subMac);
									startIntent(intent);
									finishCaptureActivity();
								}else{
									handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
									Toast.makeText(activity, "当前二维码信息不正确，请重新扫描", Toast.LENGTH_LONG).show();
								}
							}else{
								requestScanResult(gate_uuid, url, oldFilter);
							}
						} else {
							handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
							Toast.makeText(activity, "请检查是否为星辰产品二维码", Toast.LENGTH_LONG).show();
						}
					} else {
						handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
						Toast.makeText(activity, "请检查是否为星辰产品二维码", Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (IOException | IndexOutOfBoundsException e) {
			// A payload that does not decode, or lacks the parts its prefix promises, is no code of ours.
			JdLog.logThrowable(e);
			// Both StringIndexOutOfBoundsException from short substrings and
			// ArrayIndexOutOfBoundsException from missing split parts arrive here as
			// IndexOutOfBoundsException.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
			Toast.makeText(activity, "请检查是否为星辰产品二维码", Toast.LENGTH_LONG).show();
		}
	}
}
