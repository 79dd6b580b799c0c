/*
 * Runs the Wi-Fi setup step for one product: the user confirms the network name and password, and
 * the config button sends them to the device through the BroadLink plugin or EasyLink, chosen by
 * the product's config type, while a scan task is scheduled every 10 seconds. Resolved mDNS
 * services have their TXT records read as product ID, device ID and device name. A match with the
 * intent's device ID and the model's product ID stops both setup channels and the scan and posts a
 * success runnable to the UI thread. The configuring flag, scan timer, JmDNS instance and static
 * multicast lock are the state that the start and stop steps change.
 */
package com.jd.smart.activity.adddevice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.easylink.EasyLinkConfig;
import com.jd.smart.easylink.EasyLinkWifiManager;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.LogUtils;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.PreferenceUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.SharedPrefsHelper;
import com.jd.smart.utils.StringUtils2;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * Methods a to e are the mDNS listener callbacks; a, c and e act on the event, while b and d only
 * log a removal.
 */
public class Step2Activity extends JDBaseActivity implements View.OnClickListener, javax.jmdns.c, javax.jmdns.d {

	private RoundedImageView logoImage;

	private TextView productNameView;

	private TextView titleView;

	private Button configButton;

	private EditText wifiNameEdit;

	private EditText wifiPasswordEdit;

	private ImageView backButton;

	private ImageView stepImage;

	ProductModel productModel;

	String wifiName;

	String wifiPassword;

	private String configType;

	private EasyLinkWifiManager easyLinkManager = null;

	private EasyLinkConfig easyLinkConfig = null;

	/**
	 * Entries are only added, in e, and never removed in this class, so every resolved service
	 * stays in the list and is checked again on each later resolution.
	 */
	private List<ServiceInfo> discoveredServices = new ArrayList<ServiceInfo>();

	private Timer scanTimer;

	/**
	 * Tells a second press of the config button to cancel setup instead of starting it.
	 */
	private boolean configuring;

	CountDownTimer countDownTimer = new ConfigCountDownTimer(this);

	private String deviceName;

	String productId;

	String deviceId;

	private BroadLinkConfig broadLinkConfig;// 博联配置插件
	Handler handler = new ConfigStatusHandler(this);;

	JmDNS jmDNS;
	WifiManager wifiManager;
	InetAddress localAddress;
	/**
	 * Static, so one lock is shared by all instances; stopScan releases it and sets it to null.
	 */
	static WifiManager.MulticastLock multicastLock = null;

	/**
	 * Reads one unsigned length byte, then loops until that many bytes arrive, because one read
	 * may return fewer. For the bytes 0x09 followed by "pid=12345", the result is "pid=12345". A
	 * zero length gives an empty string, and end of stream throws IOException.
	 */
	private static String readLengthPrefixedString(InputStream paramInputStream) throws IOException {
		int i = paramInputStream.read();
		if (i < 0) {
			throw new IOException("Unexpected end of TXT record");
		}
		byte[] arrayOfByte = new byte[i];
		int offset = 0;
		while (offset < i) {
			int count = paramInputStream.read(arrayOfByte, offset, i - offset);
			if (count < 0) {
				throw new IOException("Truncated TXT record entry");
			}
			offset += count;
		}
		return new String(arrayOfByte);
	}

	/**
	 * Returns only the text between the first and second '=': "pid=12345" gives "12345". An entry
	 * without '=' throws IOException.
	 */
	private static String readTxtValue(InputStream paramInputStream) throws IOException {
		String[] parts = readLengthPrefixedString(paramInputStream).split("=");
		if (parts.length < 2) {
			throw new IOException("Malformed TXT record entry");
		}
		return parts[1];
	}

	/**
	 * WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so the bytes
	 * are taken low to high. The int 0x0501A8C0 becomes 192.168.1.5. The literal address is
	 * returned only if the conversion throws.
	 */
	private static InetAddress resolveLocalAddress(WifiManager paramWifiManager) {
		InetAddress localInetAddress = null;
		try {
			localInetAddress = InetAddress.getByName("10.0.0.2");
			int i = paramWifiManager.getConnectionInfo().getIpAddress();
			byte[] arrayOfByte = new byte[4];
			arrayOfByte[0] = ((byte) (0xFF & i));
			arrayOfByte[1] = ((byte) (0xFF & i >> 8));
			arrayOfByte[2] = ((byte) (0xFF & i >> 16));
			arrayOfByte[3] = ((byte) (0xFF & i >> 24));
			localInetAddress = InetAddress.getByAddress(arrayOfByte);
		} catch (UnknownHostException localUnknownHostException) {
			Log.w("Jmdns", String.format("getDeviceIpAddress Error: %s", new Object[] { localUnknownHostException.getMessage() }));
		}
		return localInetAddress;
	}

	// 绑定设备
	static void bindDevice(Step2Activity activity, String deviceId, String productId) {
		// The device name is sent empty, and the server reply goes to a BindDeviceCallback holding
		// this activity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("product_id", productId);
		params.put("device_name", "");
		HttpUtils.post(ApiUrls.bindDeviceUrl, HttpUtils.buildParams(params), new BindDeviceCallback(activity));
	}

	final void stopBroadLink() {
		// Does nothing if BroadLink setup was never started on this instance.
		if (broadLinkConfig != null) {
			broadLinkConfig.a();
		}
	}

	final void stopEasyLink() {
		// Exceptions are caught here so callers still go on to stopBroadLink and stopScan.
		try {
			if (easyLinkConfig != null) {
				easyLinkConfig.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startScan() {
		// An existing timer is reused. The first task runs at once and then repeats every 10000 ms
		// until stopScan cancels the timer.
		if (scanTimer == null) {
			scanTimer = new Timer();
		}
		scanTimer.schedule(new ScanTimerTask(this), 0L, 10000L);
	}

	final void stopScan() {
		try {
			// The timer is cancelled first so no new scan task starts while JmDNS is shut down.
			// Any exception is logged and skips the steps after it.
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
			}
			if (jmDNS != null) {
				Log.i("stopScan", "Stopping ZeroConf probe....");
				jmDNS.b();
				jmDNS.b(this);
				jmDNS.close();
				jmDNS = null;
			}
			if (multicastLock != null) {
				Log.i("multicastLock", "Releasing Mutlicast Lock...");
				multicastLock.release();
				multicastLock = null;
			}
		} catch (Exception localException) {
			Log.e("stopScan", localException.getMessage(), localException);
		}
	}

	private void showConfiguring() {
		configButton.setBackgroundResource(R.drawable.btn_gray_selector);
		configButton.setText(R.string.configging);
	}

	final void showNextButton() {
		// Also called from onResume, so each return to the screen shows the idle button.
		configButton.setBackgroundResource(R.drawable.device_btn);
		configButton.setText(R.string.next);
	}

	@Override
	public final void a(ServiceEvent paramServiceEvent) {
		Log.i("serviceTypeAdded", String.format("ZeroConf serviceAdded(event=\n%s\n)", new Object[] { paramServiceEvent.toString() }));
		// Only the _jdsmart._tcp.local. service type is passed on to jmDNS with this activity as
		// listener; other types are only logged.
		if ("_jdsmart._tcp.local.".equals(paramServiceEvent.getType()))
			jmDNS.a(paramServiceEvent.getType(), this);
	}

	@Override
	public final void b(ServiceEvent paramServiceEvent) {
		Log.w("subTypeForServiceTypeAdded", String.format("ZeroConf serviceRemoved(event=\n%s\n)", new Object[] { paramServiceEvent.toString() }));
	}

	@Override
	public final void c(ServiceEvent paramServiceEvent) {
		Log.i("serviceAdded", String.format("ZeroConf serviceAdded(event=\n%s\n)", new Object[] { paramServiceEvent.toString() }) + "\nniceTextString=" + new String(paramServiceEvent.getInfo().getTextBytes()) + "\n" + paramServiceEvent.getInfo().getNiceTextString());
		// Asks JmDNS to resolve the named service instead of reading it from the event.
		jmDNS.requestServiceInfo(paramServiceEvent.getType(), paramServiceEvent.getName());
	}

	@Override
	public final void d(ServiceEvent paramServiceEvent) {
		Log.w("serviceAdded", String.format("ZeroConf serviceRemoved(event=\n%s\n)", new Object[] { paramServiceEvent.toString() }));
	}

	@Override
	public final void e(ServiceEvent paramServiceEvent) {
		Log.i("serviceResolved", String.format("ZeroConf serviceResolved(event=\n%s\n)", new Object[] { paramServiceEvent.toString() }));
		ServiceInfo serviceInfo = jmDNS.getServiceInfo(paramServiceEvent.getType(), paramServiceEvent.getName());
		// The contains check relies on ServiceInfo equality, so the same service resolved twice is
		// kept once.
		if (!discoveredServices.contains(serviceInfo)) {
			discoveredServices.add(serviceInfo);
		}
		if (discoveredServices == null || discoveredServices.size() == 0) {
			return;
		}

		// The shared fields productId, deviceId and deviceName are overwritten by each service in
		// turn, so after the loop they hold the last service that parsed.
		Iterator<ServiceInfo> iter = discoveredServices.iterator();
		while (iter.hasNext()) {
			ServiceInfo serviceInfo1 = iter.next();
			byte[] bytes = serviceInfo1.getTextBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try {
				// TXT entries are expected in this order: product ID, then device ID, then device
				// name. A bad entry throws, gets logged, and the loop goes on to the next service.
				productId = readTxtValue(bais);
				deviceId = readTxtValue(bais);
				deviceName = readTxtValue(bais);

				// A match needs both IDs to agree: the device ID from the intent and the product
				// ID from the product model.
				if ("" != intentDeviceId && deviceId.equals(intentDeviceId) && productId.equals(productModel.getProduct_id())) {
					LogUtils.log("MDNS获取成功", "==================================");
					stopEasyLink();
					stopBroadLink();
					stopScan();
					runOnUiThread(new ConfigSuccessRunnable(this));
				}
			} catch (IOException e) {
				LogUtils.logException(e);
			}
		}
		System.out.println("Service info: " + new String(serviceInfo.getTextBytes()));
	}

	/**
	 * Taken from the intent's device_id extra in onCreate.
	 */
	private String intentDeviceId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishForold();
			break;

		case R.id.btn_config:
			LogUtils.log("配置开始", "======================");
			wifiName = wifiNameEdit.getText().toString().trim();
			wifiPassword = wifiPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(wifiName)) {
				wifiNameEdit.requestFocus();
				wifiNameEdit.setError(StringUtils2.toErrorText("无线名称不能为空"));
				return;
			}
			if (TextUtils.isEmpty(wifiPassword)) {
				wifiPasswordEdit.requestFocus();
				wifiPasswordEdit.setError(StringUtils2.toErrorText(getString(R.string.empty_password)));
				return;
			}
			TextUtils.isEmpty(configType);
			// 配置方式:1001 博联;1002 EasyLink
			if (!configuring) {
				// The flag turns true before the type is checked, so for any config type the next
				// press takes the stop branch.
				configuring = true;
				if ("1001".equals(configType)) {
					String ssid = wifiName;
					String pwd = wifiPassword;
					if (broadLinkConfig == null) {
						broadLinkConfig = new BroadLinkConfig(this);
					}

					try {
						// The SSID and password go to the plugin as GB2312 bytes; if that encoding
						// is missing, the error is only printed and the steps below still run.
						broadLinkConfig.a(ssid.getBytes("gb2312"), pwd.getBytes("gb2312"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					BroadLinkConfig.a(new BroadLinkResultListener(this));
					showConfiguring();
					countDownTimer.start();
					// Each start path runs the same three steps: grey button, countdown, then the
					// repeating scan.
					startScan();
				} else if ("1002".equals(configType)) {
					String ssid = wifiName;
					String pwd = wifiPassword;
					if (easyLinkManager == null) {
						easyLinkManager = new EasyLinkWifiManager(this);
					}
					try {
						// EasyLink is given the password, the gateway IP from EasyLinkWifiManager,
						// the SSID and an empty string. Any failure is printed and setup still
						// shows as running.
						easyLinkConfig = new EasyLinkConfig(pwd, easyLinkManager.getGatewayIpAddress(), ssid, "");
						easyLinkConfig.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					showConfiguring();
					countDownTimer.start();
					startScan();
				} else {
					// For a missing or unknown config type, the only effect is writing false to
					// the type4 preference.
					SharedPrefsHelper.putBoolean(this, "smart_", "type4", false);
				}
			} else {
				configuring = false;
				countDownTimer.cancel();
				// The stop work runs on a new thread, so the click handler returns without waiting
				// for it.
				new Thread(new StopConfigTask(this)).start();
				showNextButton();
			}
			// The dialog is built and shown after either branch, on starting and on cancelling.
			Dialog dialog = new Dialog(this, R.style.dialogTheme);
			View view = View.inflate(this, R.layout.activity_about, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(view, layoutParams);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.windowstyle);
			WindowManager.LayoutParams lp = window.getAttributes();

			lp.width = ScreenUtils.getScreenWidth(); // 设置宽度
			// Height is the screen height minus 200 px minus 160 dp. A 1920 px screen at density 3
			// gives 1920 - 200 - 480 = 1240 px.
			lp.height = ScreenUtils.getScreenHeight() - 200 - ScreenUtils.dpToPx(this, 160.0F); // 设置高度
			window.setAttributes(lp);

			dialog.show();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step2);
		// If the extra is missing, productModel stays null, configType stays null, and neither
		// setup branch can run.
		productModel = (ProductModel) getIntent().getSerializableExtra("product_model");
		intentDeviceId = getIntent().getStringExtra("device_id");
		wifiNameEdit = (EditText) findViewById(R.id.et_wifi_name);
		wifiPasswordEdit = (EditText) findViewById(R.id.et_wifi_passwd);

		logoImage = (RoundedImageView) findViewById(R.id.riv_logo);
		productNameView = (TextView) findViewById(R.id.tv_product_name);
		backButton = (ImageView) findViewById(R.id.iv_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.add_device);
		if (productModel != null) {
			ImageLoader.getInstance().displayImage(URLDecoder.decode(productModel.getImg_url()), logoImage);
			productNameView.setText(productModel.getName());
			configType = productModel.getConfig_type();
		}

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The local address is worked out once here and is not refreshed if the network changes
		// later.
		localAddress = Step2Activity.resolveLocalAddress(wifiManager);
		configButton = (Button) findViewById(R.id.btn_config);
		stepImage = (ImageView) findViewById(R.id.iv_step);
		configButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		showNextButton();
		String ssid = "";
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String wifiInfoStr = wifiInfo.toString() + "";
			String ssidStr = wifiInfo.getSSID().toString() + "";
			// The SSID is kept as returned when WifiInfo's text contains it unchanged; otherwise
			// its double quotes are removed. An exception leaves ssid empty.
			if (wifiInfoStr.contains(ssidStr)) {
				ssid = ssidStr;
			} else {
				ssid = ssidStr.replaceAll("\"", "") + "";
			}
		} catch (Exception e) {
		}
		ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The fields are filled only when Wi-Fi is connected and an SSID was read; otherwise the
		// user is sent to Step3Activity.
		if (conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && !TextUtils.isEmpty(ssid)) {
			wifiNameEdit.setText(ssid);
			// Saved passwords are looked up in the pref_user preferences under the SSID as key,
			// with an empty default.
			String pwd = PreferenceUtils.getString(this, "pref_user", ssid, "");
			wifiPasswordEdit.setText(pwd);
		} else {
			Intent intent = new Intent(Step2Activity.this, Step3Activity.class);
			intent.putExtra("bind_code", 10001);
			startActivityForNew(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The release work runs on a separate thread, so onStop returns at once.
		new Thread(new ReleaseTask(this)).start();
	}
}
