/*
 * Lists the user's devices in a drag-sortable list and remembers the order the user gives them.
 * onCreate wires the views and starts LoadDevicesTask. onStart posts a device-list request
 * whenever the network is up, and DeviceListResponseHandler receives the reply. updateDevices
 * flattens a response into devices and reorders it by the order cached for this user.
 * updateDeviceCountViews then switches between the list, the empty layout and the first-run guide.
 * A long press selects a row and enables dragging; a later click, touch or back press clears the
 * selection and disables dragging again.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ble.BleDetailActivity;
import com.jd.smart.home.MyDeviceAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.jd.smart.view.dslv.DragSortListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MyDeviceActivity extends JDBaseActivity implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener {

	DragSortListView listView;

	MyDeviceAdapter adapter;

	List<DevDetailModel> devices;

	private TextView describeView;

	String deviceCount;

	private View guideLayout;

	private View deviceLayout;

	private View noDeviceLayout;

	private DragSortListView.DropListener dropListener = new DeviceDragListener(this);

	private DragSortListView.RemoveListener removeListener = new DeviceRemoveListener(this);

	/**
	 * The total shown comes from the first model's count alone, while devices gathers the inner
	 * lists of every model and skips null ones. A null or empty list sets the count to "0" and
	 * returns before devices is touched, so devices keeps whatever it held.
	 */
	void updateDevices(List<DeviceModel> list) {
		if (list == null || list.isEmpty()) {
			deviceCount = "0";
			return;
		}
		deviceCount = String.valueOf(list.get(0).getCount());
		// The same list object is cleared and refilled rather than replaced, so any holder of this
		// reference sees the new contents.
		if (devices == null) {
			devices = new ArrayList<>();
		} else if (!devices.isEmpty()) {
			devices.clear();
		}
		for (DeviceModel model : list) {
			if (model.getList() == null) {
				continue;
			}
			devices.addAll(model.getList());
		}
		applySavedOrder(devices);
	}

	/** Cache name of the order the user dragged the devices into (their feed ids). */
	private static final String ORDER_KEY = "my_device_order";

	/** Keeps the order the list shows now, so the next load shows the devices the same way. */
	void saveOrder() {
		// Reads the adapter's list rather than devices, so what gets saved is the order on screen
		// at the moment of the call.
		ArrayList<String> feedIds = new ArrayList<>();
		for (DevDetailModel device : adapter.getList()) {
			feedIds.add(device.getFeed_id());
		}
		saveCachedData(feedIds, ORDER_KEY);
	}

	/**
	 * Puts the devices in the saved order; devices the saved order does not name (newly added
	 * ones) follow in the server's order.
	 */
	private void applySavedOrder(List<DevDetailModel> list) {
		Serializable saved = loadCachedData(ORDER_KEY);
		// A missing cache, or one that is not a List, leaves the server's order as it is, and an
		// empty list needs no work.
		if (!(saved instanceof List) || list.isEmpty()) {
			return;
		}
		List<DevDetailModel> rest = new ArrayList<>(list);
		List<DevDetailModel> ordered = new ArrayList<>();
		// Example: with saved ids [B, A] and devices [A, B, C], B moves out of rest first, then A,
		// and C is appended, giving [B, A, C]. Saved ids that match no device are skipped, each id
		// takes only the first device with that feed id, and devices with a null feed id always
		// land in the tail.
		for (Object feedId : (List<?>) saved) {
			for (int i = 0; i < rest.size(); i++) {
				if (rest.get(i).getFeed_id() != null && rest.get(i).getFeed_id().equals(feedId)) {
					ordered.add(rest.remove(i));
					break;
				}
			}
		}
		ordered.addAll(rest);
		// Rewrites the caller's list in place, so updateDevices needs no return value.
		list.clear();
		list.addAll(ordered);
	}

	private void updateGuideVisibility(boolean visible) {
		// A true argument only asks for the guide; the stored "isShowGuide" flag has the final
		// say, and it stays true until iv_guide_know sets it false. A false argument hides the
		// guide regardless, and the status bar color follows whichever state results.
		if (visible) {
			visible = PreferenceUtil.getValue(activity, "guide_my_device",
					"isShowGuide", Boolean.TRUE);
		}
		if (visible) {
			guideLayout.setVisibility(View.VISIBLE);
			setStatusBarColor(R.color.guide_bg);
		} else {
			guideLayout.setVisibility(View.GONE);
			setStatusBarColor(R.color.titile_bar_bg);
		}
	}

	private void startRefreshTask() {
		// A task is built only when none exists or the last one was cancelled. A task that
		// finished without being cancelled still blocks a new one, so a repeat call does nothing.
		if (refreshTask == null || refreshTask.isCancelled()) {
			refreshTask = new LoadDevicesTask(this);
			refreshTask.executeOnExecutor(AsyncTaskCompat.threadPool);
		}
	}

	private AsyncTaskCompat<Void, Void, Void> refreshTask;

	final void updateDeviceCountViews() {
		// Null or empty counts as "0". The test is a string compare, so only exactly "0" shows the
		// empty layout; for example, "3" fills the placeholder in my_devices_describe and shows
		// the list.
		if (TextUtils.isEmpty(deviceCount)) {
			deviceCount = "0";
		}
		if ("0".equals(deviceCount)) {
			deviceLayout.setVisibility(View.GONE);
			noDeviceLayout.setVisibility(View.VISIBLE);
			describeView.setVisibility(View.GONE);
			updateGuideVisibility(false);
		} else {
			deviceLayout.setVisibility(View.VISIBLE);
			noDeviceLayout.setVisibility(View.GONE);
			describeView.setVisibility(View.VISIBLE);
			String fmt = getString(R.string.my_devices_describe);
			describeView.setText(String.format(fmt, deviceCount));
			updateGuideVisibility(true);
		}
	}

	@Override
	public void onClick(View v) {
		// While a row is selected, any click, the title's back button included, only clears the
		// selection and turns dragging off; the click's usual action is dropped.
		if (adapter.hasSelection()) {
			adapter.clearSelection();
			listView.setDragEnabled(false);
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_guide_know:
			updateGuideVisibility(false);
			PreferenceUtil.putValue(activity, "guide_my_device",
					"isShowGuide", false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.my_devices));
		guideLayout = findViewById(R.id.layout_guide);
		findViewById(R.id.iv_guide_know).setOnClickListener(this);
		deviceLayout = findViewById(R.id.layout_device);
		noDeviceLayout = findViewById(R.id.layout_no_device);
		describeView = (TextView) findViewById(R.id.tv_describe);

		listView = (DragSortListView) findViewById(R.id.list_view);
		adapter = new MyDeviceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);

		startRefreshTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.hasSelection()) {
			adapter.clearSelection();
			listView.setDragEnabled(false);
			return;
		}
		DevDetailModel device = (DevDetailModel) parent.getItemAtPosition(position);
		MobJaAgentProxy.onEvent(activity, "weilian_201607053|26", device.getProduct_uuid());
		// The order of these tests decides the page. A ble_protocol of "2.0" wins, then any
		// non-empty stream type list goes to health details. Only the remaining devices may
		// restart DeviceService when authRequired is set, before opening the video player or the
		// model detail page.
		if ("2.0".equals(device.getBle_protocol())) {
			Intent intent = new Intent();
			intent.setClass(activity, BleDetailActivity.class);
			intent.putExtra("feed_id", device.getFeed_id());
			intent.putExtra("device_ble", device.getDeviceId_ble());
			intent.putExtra("ble_protocol", device.getBle_protocol());
			startPage(intent);
		} else if (device.getStream_type_list() != null && device.getStream_type_list().length > 0) {
			HealthDetailsActivity.start(activity, device);
		} else {
			if (DeviceService.authRequired) {
				restartDeviceService();
			}
			// Devices with this cid open the video player with the product image URL as "url". All
			// others pass the whole model as an extra, so it travels as Serializable or
			// Parcelable.
			if ("105001".equals(device.getCid())) {
				Intent intent = new Intent();
				intent.setClass(activity, VideoPlayerActivity.class);
				intent.putExtra("url", device.getP_img_url());
				intent.putExtra("title", device.getDevice_name());
				intent.putExtra("feed_id", device.getFeed_id());
				startPage(intent);
			} else {
				Intent intent = new Intent(activity, ModelDetailActivity.class);
				intent.putExtra("list_model", device);
				intent.putExtra("url", device.getP_img_url());
				intent.putExtra("feed_id", device.getFeed_id());
				startPage(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// Converts a list position to an adapter index by subtracting header rows: with one
		// header, position 3 selects item 2. Returning true consumes the press, so onItemClick
		// does not fire as well.
		int selectedPos = position - listView.getHeaderViewsCount();
		adapter.setSelectedPosition(selectedPos);

		listView.setDragEnabled(true);
		listView.setDragPosition(selectedPos);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first ends a selection; only a back press with nothing selected reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter.hasSelection()) {
			adapter.clearSelection();
			listView.setDragEnabled(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void requestDeviceList() {
		HttpUtils.post("https://gw.homehub.example/f/service/listAllUserDevices", (StringEntity) null,
				new DeviceListResponseHandler(this));
	}

	private void restartDeviceService() {
		Intent intent = new Intent();
		intent.setClass(activity, DeviceService.class);
		intent.setAction("restart_service");
		activity.startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Runs on every start, so returning to this screen fetches the list again; with no
			// network nothing is requested.
			requestDeviceList();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed arrive here. They end the selection but still
		// get the default handling.
		if (adapter.hasSelection()) {
			listView.setDragEnabled(false);
			adapter.clearSelection();
		}
		return super.onTouchEvent(event);
	}

	void saveCachedData(Serializable data, String fileName) {
		// Each file name is joined with the user's pin before AesKeyUtil.encrypt, so every user
		// gets a separate cache; with no stored pin that part is empty.
		String user = PreferenceUtil.getValue(activity, "pref_user", "pin", "");
		JsonParser.saveObject(activity, data, AesKeyUtil.encrypt(fileName + user));
	}

	Serializable loadCachedData(String fileName) {
		String user = PreferenceUtil.getValue(activity, "pref_user", "pin", "");
		return (Serializable) JsonParser.loadObject(activity, AesKeyUtil.encrypt(fileName + user));
	}
}
