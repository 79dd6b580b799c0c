/*
 * Pairs one sub-device (a door contact) with a gateway from a single screen. onCreate reads the
 * gateway, product and sub-device fields from the "gate" GateMsgModel extra, plus the sub-device
 * MAC and UUID extras, fills the views and requests the product manual. The add button hands a cmd
 * 2 JSON string to ScanDeviceTask. The public methods build the later requests for a
 * GetDeviceModel: a cmd 6 LAN command on a background thread, a cloud batch activation, a cmd 3
 * add-sub-device command that reads subDevices, and a batch bind of gateway and sub-device. The
 * screen ends by opening either the repeat-bind page or a fresh device detail page.
 */
package com.jd.smart.activity.gateaway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.gateaway.BamSuc;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDoorContactUI extends JDBaseActivity implements
		View.OnClickListener {

	private ImageView leftImage;
	private TextView titleView;
	private TextView doorContactView, subdevHintView;
	String TAG = "AddDoorContactUI";

	private Button addDoorButton;
	private RoundedImageView addDoorImage;
	private String productUuid;
	private String deviceId;
	private String deviceName;
	String feedId;
	private GateMsgModel gateMsg;
	private String subDeviceName, subDeviceImg;
	private long subProductId;
	Handler handler = new ProgressHandler(this);
	/**
	 * Sub-device records read by sendAddSubDevice and batchBind; it must hold at least one entry
	 * before either runs, since the first reads index 0 and the second builds one entry per
	 * element.
	 */
	List<BamSuc> subDevices;
	private String protocol;
	String subMac;
	String subUuid;

	/**
	 * Posts an AddResultRunnable carrying process to the handler, so the update runs on the
	 * handler's thread whichever thread calls this.
	 */
	void refreshView(String process, String status) {
		handler.post(new AddResultRunnable(this, process));
	}

	private void initViews() {
		leftImage = (ImageView) findViewById(R.id.iv_left);
		titleView = (TextView) findViewById(R.id.tv_title);
		addDoorImage = (RoundedImageView) findViewById(R.id.iv_add_door);
		doorContactView = (TextView) findViewById(R.id.tv_door_contact);
		subdevHintView = (TextView) findViewById(R.id.tv_subdev_hint);
		titleView.setText("");
		doorContactView.setText(subDeviceName);
		subdevHintView.setText("" + subMac);
		ImageLoader.getInstance().displayImage(subDeviceImg, addDoorImage);

		addDoorButton = (Button) findViewById(R.id.btn_add_door);

		// The manual request starts as soon as the views exist; its reply goes to
		// WebContentResponseHandler.
		loadProductManual(subProductId);
	}

	private void setListeners() {

		leftImage.setOnClickListener(this);
		addDoorButton.setOnClickListener(this);
	}

	private void submitDoorContact() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", 2);
		params.put("productuuid", productUuid);
		params.put("status", 2);
		String param = JsonUtil.toJson(params);
		// The pattern matches a backslash followed by a slash, so an escaped slash in the
		// serialized JSON, e.g. a\/b, reaches ScanDeviceTask as a/b.
		new ScanDeviceTask(this).execute(param.replaceAll("\\\\/", "/"));
	}

	/**
	 * Every getter below dereferences gateMsg, so the intent must carry a "gate" extra; the fields
	 * are read before initViews because it shows subDeviceName, subMac and subDeviceImg and
	 * requests the manual for subProductId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_add_door_contact);
		gateMsg = (GateMsgModel) getIntent()
				.getSerializableExtra("gate");
		subUuid = getIntent().getStringExtra("sub_uuid");
		subMac = getIntent().getStringExtra("sub_mac");
		protocol = gateMsg.getProtocol();
		productUuid = gateMsg.getProduct_uuid();
		deviceId = gateMsg.getDevice_id();
		deviceName = gateMsg.getDevice_name();
		feedId = gateMsg.getFeed_id();
		subDeviceName = gateMsg.getSub_device_name();
		subDeviceImg = gateMsg.getSub_device_img();
		subProductId = gateMsg.getSub_product_id();

		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;

		case R.id.btn_add_door:
			submitDoorContact();
			break;
		}
	}

	/**
	 * Sends the id as text, e.g. 42 becomes "42"; the reply goes to WebContentResponseHandler with
	 * this activity.
	 */
	public void loadProductManual(long productId) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", "" + productId);

		HttpUtils.post("https://gateway.example/c/service/getProductManual",
				HttpUtils.buildParams(map), new WebContentResponseHandler(
						this));
	}

	/**
	 * Passes the activation result to RepeatBindUI as the "data" extra and finishes this screen,
	 * so back does not return here.
	 */
	public void openRepeatBind(BatchActiveModel batchActiveModel) {
		Intent addSuccess = new Intent(this, RepeatBindUI.class);
		addSuccess.putExtra("data", batchActiveModel);
		startPage(addSuccess);
		finish();
	}

	/**
	 * Time in milliseconds of the last batchActivate call, accepted or rejected; it drives the
	 * one-second throttle there.
	 */
	public long lastClickTime;

	/**
	 * Builds a cmd 6 request: device holds the gateway's connection fields from getDeviceModel,
	 * data holds this screen's sub-device MAC, UUID and protocol, and localkey is the gateway
	 * access key. Version, port, lancon, trantype, devtype, protocol, state and the stored
	 * protocol go through Integer.parseInt, so null or non-decimal text throws
	 * NumberFormatException before anything is sent.
	 */
	public void sendLanCommand(GetDeviceModel getDeviceModel) {

		JSONObject tranData = new JSONObject();
		JSONObject opt = new JSONObject();

		Map<String, Object> tranParams = new HashMap<>();
		tranParams.put("version",
				Integer.parseInt(getDeviceModel.getVersion()));
		tranParams.put("mac", getDeviceModel.getMac());
		tranParams.put("", getDeviceModel.getIp());
		tranParams.put("port", Integer.parseInt(getDeviceModel.getPort()));
		tranParams.put("productuuid", getDeviceModel.getProductuuid());
		tranParams.put("lancon", Integer.parseInt(getDeviceModel.getLancon()));
		tranParams
				.put("trantype", Integer.parseInt(getDeviceModel.getTrantype()));
		tranParams.put("feedid", getDeviceModel.getFeedid());

		tranParams.put("devkey", getDeviceModel.getDevkey());
		tranParams.put("", tranData);
		tranParams.put("opt", opt);

		tranParams.put("devtype", Integer.parseInt(getDeviceModel.getDevtype()));
		tranParams
				.put("protocol", Integer.parseInt(getDeviceModel.getProtocol()));
		tranParams
				.put("parentmac", getDeviceModel.getParentmac());
		tranParams.put("state", Integer.parseInt(getDeviceModel.getState()));
		JSONObject transmitJo = new JSONObject(tranParams);

		Map<String, Object> transparentTranParams = new HashMap<>();
		transparentTranParams.put("mac", subMac);
		transparentTranParams.put("protocol", Integer.parseInt(protocol));
		transparentTranParams.put("productuuid", subUuid);
		JSONObject transparentJo = new JSONObject(transparentTranParams);

		Map<String, Object> params = new HashMap<>();
		params.put("cmd", 6);
		params.put("localkey", gateMsg.getmAccesskey());
		params.put("device", transmitJo);
		params.put("data", transparentJo);
		String param = JsonUtil.toJson(params);
		// The built string is handed to BindSubDeviceRunnable on a new thread instead of running
		// on the calling thread.
		new Thread(new BindSubDeviceRunnable(this, param,getDeviceModel)).start();
	}

	// POST: Batch Active(批量激活)
	public void batchActivate(GetDeviceModel getDeviceModel) {
		// Calls less than 1000 ms apart are refused with a toast, and a refused call still moves
		// lastClickTime, so steady tapping stays blocked. Example: accepted at 0 ms, refused at
		// 600 ms (lastClickTime becomes 600), refused at 1500 ms (900 ms after 600), accepted at
		// 2600 ms.
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastClickTime) < 1000) {
			Toast.makeText(AddDoorContactUI.this, "你的操作过于频繁，请稍后重试",
					Toast.LENGTH_SHORT).show();
			lastClickTime = nowTime;
		} else {
			lastClickTime = nowTime;
			Map<String, Object> params = new HashMap<String, Object>();

			List<JSONObject> list = new ArrayList<JSONObject>();

			// The request holds exactly one device, the sub-device, with feed_id 0 and a device id
			// derived from subMac; the reply goes to ActiveResponseHandler together with
			// getDeviceModel.
			Map<String, Object> bamDevicesparams = new HashMap<String, Object>();
			bamDevicesparams.put("product_uuid", subUuid);
			bamDevicesparams.put("device_id", NumberUtils.toDeviceId(subMac));
			bamDevicesparams.put("feed_id", 0);
			bamDevicesparams.put("device_add_info", "");
			list.add(new JSONObject(bamDevicesparams));
			JSONArray array = new JSONArray(list);
			params.put("devices", array);
			HttpUtils.post("https://gateway.example/f/service/batchActive",
					HttpUtils.buildParams(params), new ActiveResponseHandler(
							this,getDeviceModel));
		}
	}

	/**
	 * Builds a cmd 3 request that adds the sub-device through the gateway. device mixes the
	 * gateway's IP, port, key and parent MAC with the sub-device's MAC, UUID, fixed devtype 2 and
	 * state 1. data carries the first subDevices record's feed id, access key (plain and through
	 * AesKeyUtil.encrypt) and server addresses. Version, port, lancon and trantype go through
	 * Integer.parseInt and throw on non-numeric text.
	 */
	public void sendAddSubDevice(GetDeviceModel getDeviceModel) {
		JSONObject tranData = new JSONObject();
		JSONObject opt = new JSONObject();

		Map<String, Object> tranParams = new HashMap<>();
		tranParams.put("version",
				Integer.parseInt(getDeviceModel.getVersion()));
		tranParams.put("mac", subMac);
		tranParams.put("", getDeviceModel.getIp());
		tranParams.put("port", Integer.parseInt(getDeviceModel.getPort()));
		tranParams.put("productuuid", subUuid);
		tranParams.put("lancon", Integer.parseInt(getDeviceModel.getLancon()));
		tranParams
				.put("trantype", Integer.parseInt(getDeviceModel.getTrantype()));
		// Only the first subDevices record is used; an empty list throws IndexOutOfBoundsException
		// here.
		tranParams.put("feedid", subDevices.get(0).getFeed_id());

		tranParams.put("devkey", getDeviceModel.getDevkey());
		tranParams.put("", tranData);
		tranParams.put("opt", opt);

		tranParams.put("devtype", 2);
		tranParams.put("protocol", Integer.parseInt(protocol));
		tranParams
				.put("parentmac", getDeviceModel.getParentmac());
		tranParams.put("state", 1);
		JSONObject tran = new JSONObject(tranParams);
		Map<String, Object> dataParams = new HashMap<>();
		dataParams.put("feedid", subDevices.get(0).getFeed_id());
		dataParams.put("accesskey", subDevices.get(0).getAccess_key());
		dataParams.put("localkey", AesKeyUtil.encrypt(subDevices.get(0).getAccess_key()));
		dataParams.put("server", subDevices.get(0).getServer_ip());
		dataParams
				.put("joylink_server", subDevices.get(0).getJoylink_server());
		dataParams.put("", subDevices.get(0).getAes_server_ip());
		dataParams.put("lancon",
				Integer.parseInt(getDeviceModel.getLancon()));
		dataParams
				.put("trantype", Integer.parseInt(getDeviceModel.getTrantype()));
		dataParams.put("mac", subMac);
		dataParams.put("productuuid", subUuid);
		dataParams.put("opt", new JSONObject());
		JSONObject data = new JSONObject(dataParams);

		Map<String, Object> params = new HashMap<>();
		params.put("cmd", 3);
		params.put("device", tran);
		params.put("data", data);
		String param = JsonUtil.toJson(params);

		// Applies the same escaped-slash cleanup as submitDoorContact before DoorCheckTask sends
		// the command.
		new DoorCheckTask(this).execute(param.replaceAll("\\\\/", "/"));
	}

	// POST: Batch Bind(批量入库)
	public void batchBind() {

		// Sends the gateway as main_device with one sub_devices entry per subDevices record.
		// feedId and each record's feed id go through Long.parseLong, so they must be numeric
		// strings. Every entry shares subMac and subUuid and differs only in feed_id; the reply
		// goes to SubDeviceBindResponseHandler.
		Map<String, Object> params = new HashMap<String, Object>();

		Map<String, Object> gwParams = new HashMap<String, Object>();
		gwParams.put("feed_id", Long.parseLong(feedId));
		gwParams.put("device_id", deviceId);
		gwParams.put("device_name", deviceName);
		gwParams.put("product_uuid", productUuid);
		JSONObject mainJdv = new JSONObject(gwParams);

		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < subDevices.size(); i++) {
			Map<String, Object> subdevParams = new HashMap<String, Object>();
			subdevParams.put("feed_id",
					Long.parseLong(subDevices.get(i).getFeed_id()));
			subdevParams.put("device_id", subMac);
			subdevParams.put("device_name", "");
			subdevParams.put("product_uuid",
					subUuid);
			list.add(new JSONObject(subdevParams));
		}
		JSONArray array = new JSONArray(list);
		params.put("main_device", mainJdv);
		params.put("sub_devices", array);
		HttpUtils.post("https://gateway.example/f/service/batchBind", HttpUtils.buildParams(params),
				new SubDeviceBindResponseHandler(this));

	}

	/**
	 * Deletes the cached logs entry for this feed and then opens the device detail page for
	 * feedId. The entry's name is AesKeyUtil.encrypt applied to pin_feedId_ followed by the stream
	 * URL constant, with pin read from preferences and empty when absent; GWScanResultUI builds
	 * the same name.
	 */
	public void openDeviceDetail() {
		File file = new File(this.getCacheDir().getPath(), "logs");
		String pin = (String) PreferenceUtil.getValue(
				JDApplication.getInstance(), "pref_user", "pin", "");
		String link = pin + "_" + feedId + "_"
				+ ApiUrls.getStreamsAndH5InfoUrl;
		File dir = new File(file.getAbsolutePath() + File.separator
				+ AesKeyUtil.encrypt(link));
		if (dir.exists()) {
			dir.delete();
		}
		Intent addSuccess = new Intent(this, ModelDetailActivity.class);
		addSuccess.putExtra("feed_id", feedId);
		// An older detail page found on the stack is finished first, so the new one does not open
		// above it.
		Activity activity = ActivityStackManager.getInstance().findActivity(
				ModelDetailActivity.class);
		if (activity != null) {
			activity.finish();
		}
		startPageWithAnimation(addSuccess);
		finish();
	}

}
