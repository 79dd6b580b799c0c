/*
 * Runs a timed scan for a gateway's sub-devices and shows the results in not-yet-added and added
 * lists. onCreate reads the "gate" GateMsgModel extra and starts a 21-second countdown together
 * with DeviceCache polling for the product UUID. Polling stops in onStop and resumes in onRestart.
 * If the countdown ends with both lists empty, the timeout page replaces this one. Otherwise, the
 * progress area opens the device detail page once all devices are added, and back cancels the
 * timer and clears the feed's cached log entry when a device was added.
 */
package com.jd.smart.activity.gateaway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.gateaway.util.DeviceActionListener;
import com.jd.smart.activity.gateaway.util.DeviceCache;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GWScanResultUI extends JDBaseActivity implements
		View.OnClickListener ,DeviceActionListener{

	private TextView unaddPrompt, addPrompt, progressPrompt;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private DeviceAddAdapter unaddAdapter;
	private AddedDeviceAdapter addedAdapter;
	private ListView unaddListView;
	private ListView addedListView;
	ArrayList<GetDeviceModel> unaddedDevices = new ArrayList<GetDeviceModel>();
	ArrayList<GetDeviceModel> addedDevices = new ArrayList<GetDeviceModel>();
	/**
	 * Emptied on each startScan; onRestart polls again while it is empty.
	 */
	ArrayList<GetDeviceModel> scanResults = new ArrayList<GetDeviceModel>();

	private ScanCountDownTimer scanTimer;
	/**
	 * Time of the last batchActivate call, accepted or refused; it drives the one-second throttle
	 * there.
	 */
	private long lastClickTime;
	GateMsgModel gateMsg;
	private String productUuid;
	private long subProductId;
	String feedId;

	Handler handler = new GWScanResultUiHandler(GWScanResultUI.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		gateMsg = (GateMsgModel) getIntent().getSerializableExtra(
				"gate");
		subProductId = gateMsg.getSub_product_id();
		productUuid = gateMsg.getProduct_uuid();
		feedId = gateMsg.getFeed_id();

		setContentView(R.layout.find_ui);
		((TextView) findViewById(R.id.tv_title)).setText("");
		findViewById(R.id.iv_left).setOnClickListener(this);
		unaddPrompt = (TextView) findViewById(R.id.unadd_prompt);
		addPrompt = (TextView) findViewById(R.id.add_prompt);
		unaddListView = (ListView) findViewById(R.id.lv_not_added);
		addedListView = (ListView) findViewById(R.id.lv_added);
		progressPrompt = (TextView) findViewById(R.id.progress_prompt);
		progressLayout = (RelativeLayout) findViewById(R.id.fu_progress_msg);
        progressLayout.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.fu_progressbar);

		// Both adapters start with no listener; refreshLists later sets this activity on the
		// unadded one.
		unaddAdapter = new DeviceAddAdapter(gateMsg, this,null);
		addedAdapter = new AddedDeviceAdapter(gateMsg, this,null);
		unaddListView.setAdapter(unaddAdapter);
		addedListView.setAdapter(addedAdapter);
		startScan(productUuid);
	}

	// 扫描设备
	private void startScan(String productUuid) {

		// Runs for 21000 ms with 1000 ms ticks; the ticks move the progress bar and the finish
		// runs the timeout check.
		scanTimer = new ScanCountDownTimer(21 * 1000, 1000);
		scanTimer.start();

		if (!scanResults.isEmpty()) {
			scanResults.clear();
		}

		DeviceCache.getInstance().startPolling(this,
				new DeviceListLoadListener(this), productUuid);

	}

	private class ScanCountDownTimer extends CountDownTimer {

		public ScanCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The cast applies before the division, so this is 21 minus the whole seconds left:
			// 15400 ms left gives 15 and progress 6, and the first tick, just under 21000 ms,
			// gives 20 and progress 1.
			progressBar.setProgress(21 - (int) millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {

			scanTimer.cancel();
			progressPrompt.setText("");
			progressBar.setProgress(20);
			// The bar ends at 20, and the timeout page appears only when neither list received a
			// device.
			if (addedDevices.isEmpty() && unaddedDevices.isEmpty()) {
				showTimeout();
			}
		}
	}


	/**
	 * Moves the matching device from unadded to added; the break right after remove keeps the
	 * for-each from throwing ConcurrentModificationException. It then shows each prompt and list
	 * only when its list has entries.
	 */
	@Override
	public void onDeviceAdded(GetDeviceModel device) {

		for (GetDeviceModel got : unaddedDevices) {
			if (got.equals(device)) {
				addedDevices.add(got);
				unaddedDevices.remove(got);
				break;
			}
		}
		if (unaddedDevices.isEmpty()) {
			unaddListView.setVisibility(View.GONE);
			unaddPrompt.setVisibility(View.GONE);
		} else {
			unaddPrompt.setVisibility(View.VISIBLE);
			unaddPrompt.setText(unaddedDevices.size() + "个可以连接的设备");
			unaddListView.setVisibility(View.VISIBLE);
		}

		if (addedDevices.isEmpty()) {
			addedListView.setVisibility(View.GONE);
			addPrompt.setVisibility(View.GONE);
		} else {
			addPrompt.setVisibility(View.VISIBLE);
			addPrompt.setText(addedDevices.size() + "个已添加的设备");
			addedListView.setVisibility(View.VISIBLE);
		}

		unaddAdapter.setList(unaddedDevices);
		addedAdapter.setList(addedDevices);
		unaddAdapter.notifyDataSetChanged();
		addedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			if (scanTimer != null) {
				scanTimer.cancel();
			}
			// isTransitioning is not declared in this class, and it is set and the cache entry
			// removed only when at least one device was added.
			if (!addedDevices.isEmpty()) {
				isTransitioning = true;
				deleteLogFile(feedId);
			}
			this.finish();
			break;
		case R.id.fu_progress_msg:
			// The detail page opens only when no scanned device is left unadded; otherwise a toast
			// says sub-devices remain.
			if(unaddedDevices.isEmpty()){
				openDetailAndFinish(feedId);
			}else{
				Toast.makeText(this,"您还有未添加的子设备",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		DeviceCache.getInstance().stopPolling();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// a search left before it found the sub-device polls again on return
		if (gateMsg.getDevicePara() == null || scanResults.isEmpty()) {
			DeviceCache.getInstance().startPolling(this, new DeviceListLoadListener(this), productUuid);
		}
	}

	public void batchActivate(ArrayList<GetDeviceModel> addedList) {
		// Calls less than 1000 ms apart are refused and still move lastClickTime. Each added
		// device becomes one entry whose feed_id is 0 when empty and otherwise parsed as a long,
		// so a non-numeric feed id throws NumberFormatException; an empty list sends an empty
		// devices array.
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastClickTime) < 1000) {
			Toast.makeText(this, "你的操作过于频繁，请稍后重试", Toast.LENGTH_SHORT)
					.show();
			lastClickTime = nowTime;
		} else {
			lastClickTime = nowTime;
			Map<String, Object> params = new HashMap<>();
			JSONArray array = new JSONArray();

			for (GetDeviceModel added : addedList) {
				Map<String, Object> bamDevicesparams = new HashMap<String, Object>();
				bamDevicesparams.put("product_uuid", added.getProductuuid());
				bamDevicesparams.put("device_id",
						NumberUtils.toDeviceId(added.getMac()));
				bamDevicesparams.put("feed_id", TextUtils.isEmpty(added
						.getFeedid()) ? 0L : Long.parseLong(added.getFeedid()));
				bamDevicesparams.put("device_add_info", "");
				array.put(new JSONObject(bamDevicesparams));
			}
			params.put("devices", array);
			HttpUtils.post("https://gateway.example/f/service/batchActive",
					HttpUtils.buildParams(params), new GWScanResultQueryHandler(
							this));
		}
	}

	/**
	 * Removes the cached logs entry named by AesKeyUtil.encrypt of pin, "_", feedId, "_" and the
	 * stream URL constant, where pin comes from preferences and defaults to empty.
	 */
	public void deleteLogFile(String feedId) {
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
	}

	/**
	 * Clears the same cached entry as deleteLogFile. It then finishes any open detail page and the
	 * search or key page, starts a new detail page for feedId and finishes this one.
	 */
	public void openDetailAndFinish(String feedId){
		File file = new File(getCacheDir().getPath(), "logs");
		String pin = (String) PreferenceUtil.getValue(
				JDApplication.getInstance(), "pref_user", "pin", "");
		String link = pin + "_" + feedId + "_"
				+ ApiUrls.getStreamsAndH5InfoUrl;

		File dir = new File(file.getAbsolutePath() + File.separator
				+ AesKeyUtil.encrypt(link));
		if (dir.exists()) {
			dir.delete();
		}
		Intent addSuccess = new Intent(this,
				ModelDetailActivity.class);
		addSuccess.putExtra("feed_id", feedId);
		Activity activity = ActivityStackManager.getInstance().findActivity(
				ModelDetailActivity.class);
		if (activity != null) {
			activity.finish();
		}
		// the search or key page it was opened from closes too, as the code scan does before its add page
		Class<? extends Activity> from = "1".equals(gateMsg.getProtocol()) ? PhysicsDirectionUI.class : SearchSubDeviceUI.class;
		Activity prompt = ActivityStackManager.getInstance().findActivity(from);
		if (prompt != null) {
			prompt.finish();
		}
		// Cancelling the timer stops onFinish from firing after this page has closed.
		GWScanResultUI.this.startPage(addSuccess);
		GWScanResultUI.this.finish();
		if (scanTimer != null) scanTimer.cancel(); // left before the search's time ran out
	}

	public void showTimeout() {

		Intent UI = new Intent(this, TimeOutUI.class);
		startPage(UI);
		this.finish();

		// The cancel matters only when this runs before the countdown ends, since onFinish already
		// cancels the timer before calling here.
		if (scanTimer != null) {
			scanTimer.cancel();
		}
	}

	public void refreshLists() {

		if (unaddedDevices == null || unaddedDevices.isEmpty()) {
			unaddPrompt.setVisibility(View.GONE);
			unaddListView.setVisibility(View.GONE);
		} else {
			unaddPrompt.setVisibility(View.VISIBLE);
			unaddPrompt.setText(unaddedDevices.size() + "个可以连接的设备");
			unaddListView.setVisibility(View.VISIBLE);
		}

		if (addedDevices == null || addedDevices.isEmpty()) {
			addPrompt.setVisibility(View.GONE);
			addedListView.setVisibility(View.GONE);
		} else {
			addPrompt.setVisibility(View.VISIBLE);
			addPrompt.setText(addedDevices.size() + "个已添加的设备");
			addedListView.setVisibility(View.VISIBLE);
		}
		unaddAdapter.setList(unaddedDevices);
		unaddAdapter.setListener(this);
		addedAdapter.setList(addedDevices);
		unaddAdapter.notifyDataSetChanged();
		addedAdapter.notifyDataSetChanged();
	}

	/**
	 * Back does the same as the left icon; every key, back included, is still passed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (scanTimer != null) {
				scanTimer.cancel();
			}
			if (!addedDevices.isEmpty()) {
				isTransitioning = true;
				deleteLogFile(feedId);
			}
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
