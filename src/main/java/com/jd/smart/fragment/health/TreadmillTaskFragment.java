/*
 * Shows one day's treadmill training plan as a list under a header that shows the device's BLE
 * connection state and has a send button. The list starts with built-in sample sub-tasks, and the
 * user plan for the given date is requested from the server. The send button works only on API 18
 * or above while the header reads connected, and it asks the server to run the current task.
 * parseBleCommands turns a hex command from a server response into 20-byte packets in bleCommands.
 * sendCommands hands a packet list to the hosting activity.
 */
package com.jd.smart.fragment.health;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.TreadmillTaskActivity;
import com.jd.smart.adapter.TreadmillTaskAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.treadmill.TreadmillBleCom;
import com.jd.smart.model.health.treadmill.TreadmillSubTasks;
import com.jd.smart.model.health.treadmill.TreadmillTask;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.HexUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreadmillTaskFragment extends HealthBaseFragment implements View.OnClickListener {

	/**
	 * The arguments mirror the fields, so onCreateView can restore them when the fragment is
	 * rebuilt with its fields unset.
	 */
	public static TreadmillTaskFragment newInstance(String deviceId, String action, Calendar cal) {
		TreadmillTaskFragment fragment = new TreadmillTaskFragment();
		fragment.deviceId = deviceId;
		fragment.action = action;
		fragment.date = cal;
		Bundle args = new Bundle();
		args.putString("deviceId", deviceId);
		args.putString("action", action);
		args.putSerializable("date", cal);
		fragment.setArguments(args);
		return fragment;
	}

	private String deviceId;

	private View contentView;
	private View headerView;
	private TextView statusText;
	private Calendar date;
	private ListView listView;
	TreadmillTaskAdapter adapter;
	List<TreadmillTask> tasks;
	String taskId;
	List<byte[]> bleCommands;
	private int sendCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read only when date is unset, which is how a rebuilt instance is told
		// apart from one made by newInstance.
		if (date == null && getArguments() != null) {
			deviceId = getArguments().getString("deviceId");
			if (action == null) {
				action = getArguments().getString("action");
			}
			date = (Calendar) getArguments().getSerializable("date");
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_treadmill_task, null);
			headerView = inflater.inflate(R.layout.treadmill_task_item_head, null);
			statusText = (TextView) headerView.findViewById(R.id.device_status);
			headerView.findViewById(R.id.task_send).setOnClickListener(this);
			listView = (ListView) contentView.findViewById(R.id.list_view);
			listView.addHeaderView(headerView);
			adapter = new TreadmillTaskAdapter(activity);
			// Sample sub-tasks fill the list until server data replaces them.
			adapter.setSubTasks(createSampleTasks());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			updateConnectionStatus();
			// The plan request sends the date as yyyy-MM-dd under "currentTime".
			loadUserPlan(DateUtils.formatDate("yyyy-MM-dd", date.getTime()));
		} else {
			ViewGroup p = (ViewGroup) contentView.getParent();
			if (null != p) {
				p.removeView(contentView);
			}
		}
		return contentView;
	}

	private void loadUserPlan(String date) {
		JdLog.logDevError(className, "getUserMotionPlan currentTime = " + date);
		Map<String, String> params = new HashMap<String , String>();
		params.put("currentTime", date);
		String signature = HttpUtils.buildParams(params);

		HttpUtils.post("https://gw.devicecloud.example/h/service/queryUserTask", signature,
				new TreadmillTaskResponseHandler(this));
	}

	private void executeTask(String feedId, String taskId, String column) {
		Map<String, String> params = new HashMap<String , String>();
		params.put("feed_id", feedId);
		params.put("task_id", taskId);
		params.put("type", column);
		String signature = HttpUtils.buildParams(params);
		HttpUtils.post("https://gw.devicecloud.example/h/service/executeUserTask", signature, new TreadmillTaskLoadHandler(this));
	}

	/**
	 * Runs on the calling thread and sleeps 100 ms after each packet, so 5 packets block for about
	 * half a second. Each packet goes to the activity's onDataReceived in list order, and a
	 * success toast follows the last one. Without a TreadmillTaskActivity host, or with an empty
	 * list, nothing is sent.
	 */
	void sendCommands(List<byte[]> byteList) {
		if (!byteList.isEmpty()) {

			TreadmillTaskActivity activity = (TreadmillTaskActivity) getActivity();

			if (activity != null) {
				int size;
				try {
					sendCount = 0;
					size = byteList.size();
					for (int i = 0; i < byteList.size(); i++) {
						activity.onDataReceived(byteList.get(i));
						Thread.sleep(100);

						if (i == 0) {
							JdLog.logDevError(className, "sendCommand2Ble: size = " + size);
						}
						JdLog.logDevError(className, HexUtils.bytesToHex(byteList.get(i), byteList.get(i).length));
						if (i == size-1) {
							sendCount = 0;
							Toast.makeText(this.activity, "发送成功", Toast.LENGTH_SHORT).show();
						}else if(i == size-1 && sendCount != size){
							sendCount = 0;
							JdLog.logDevError(className, "sendCommand2Ble: size = " + size + " sendCount = " + sendCount);
							Toast.makeText(this.activity, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Splits the hex command into 20-byte BLE packets: each packet starts with its index;
	 * the first one also carries the type byte 0x0B and the total length.
	 */
	void parseBleCommands(String str) {

		// The first two characters of bleCom are dropped before hex decoding. If bleCom is empty,
		// bleCommands keeps its previous value.
		Type type = new TreadmillBleComType(this).getType();
		Gson gson = new Gson();
		TreadmillBleCom plan = gson.fromJson(str, type);
		if (!TextUtils.isEmpty(plan.bleCom)) {
			byte[] bytes = HexUtils.hexToBytes(plan.bleCom.substring(2));
			int length = bytes.length;
			JdLog.logDevError(className, plan.bleCom);
			byte[] temp;

			bleCommands = new ArrayList<byte[]>();
			// The header takes 3 bytes of the first packet, leaving 17 for data; each later packet
			// has 1 index byte and 19 data bytes. Hence the count is (length + 2) divided by 19,
			// rounded up. For 40 bytes, 42 / 19 gives 3 packets carrying 17, 19 and 4 bytes, and
			// the unused tail of each 20-byte array stays zero.
			int packageCount = (length + 2) % 19 == 0 ? ((length + 2) / 19) : (((length + 2) / 19) + 1);
			for (int i = 0; i < packageCount; i++) {
				temp = new byte[20];
				temp[0] = (byte) i;
				if (i == 0) {
					temp[1] = 0x0B;
					temp[2] = (byte) length;
					System.arraycopy(bytes, 0, temp, 3, length < 20 - 3 ? length : 20 - 3);
				} else {
					// Packet i starts at source offset 17 + (i − 1) × 19; the last packet copies
					// only the bytes that remain.
					System.arraycopy(bytes, 17 + (i - 1) * 19, temp, 1, (17 + i * 19) > length ? (length - (17 + (i - 1) * 19))
							: 19);
				}
				bleCommands.add(temp);
				temp = null;
			}
		}
	}

	private List<TreadmillSubTasks> createSampleTasks() {
		List<TreadmillSubTasks> tasks = new ArrayList<TreadmillSubTasks>();

		TreadmillSubTasks task1 = new TreadmillSubTasks();
		task1.setStartTime("18:00");
		task1.setComplete("2");
		task1.setDesc("速度范围5KM/H，坡度0度，心率110bpm左右，匀速持续10分钟");
		task1.setTaskName("热身：有氧快走，加速血液循环，升高体温，略微出汗，注意保持鼻子均匀呼吸");
		tasks.add(task1);

		TreadmillSubTasks task2 = new TreadmillSubTasks();
		task2.setStartTime("18:10");
		task2.setComplete("2");
		task2.setDesc("速度范围8KM/H，坡度0度，心率130bpm左右，匀速持续30分钟");
		task2.setTaskName("心血管练习：慢跑，提高心肺功能，减少心脏病、高血压、糖尿病等健康问题，提高肌肉代谢能力起到减脂作用，注意保持鼻子均匀呼吸");
		tasks.add(task2);

		TreadmillSubTasks task3 = new TreadmillSubTasks();
		task3.setStartTime("18:40");
		task3.setComplete("2");
		task3.setDesc("速度范围5KM/H，坡度0度，心率110bpm左右，匀速持续10分钟");
		task3.setTaskName("放松：有氧快走，使心脏逐渐恢复到正常状态，注意保持鼻子均匀呼吸");
		tasks.add(task3);

		TreadmillSubTasks task4 = new TreadmillSubTasks();
		task4.setStartTime("18:50");
		task4.setComplete("2");
		task4.setDesc("放松：进行3-5次拉伸动作");
		task4.setTaskName("伸展练习：拉伸腿部肌肉（动作描述）提高身体灵活性和肌肉弹性，减轻剧烈运动产生的肌肉疼痛");
		tasks.add(task4);

		TreadmillSubTasks task5 = new TreadmillSubTasks();
		task5.setStartTime("19:00");
		task5.setComplete("2");
		task5.setDesc("休息，补水");
		task5.setTaskName("休息，补水");
		tasks.add(task5);

		return tasks;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.task_send:
			// BLE needs API 18 (Android 4.3); older systems get a dialog instead of a request.
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				String str = (String) statusText.getText();
				// Connection is judged from the header label text, which only
				// updateConnectionStatus writes.
				if (str == null || !str.equals("已连接")) {
					Toast.makeText(activity, "设备不在线", Toast.LENGTH_SHORT).show();
				} else {
					executeTask("-1", taskId, "1");
				}
			} else {
				showCompatibilityDialog();
			}
			break;
		}
	}

	@Override
	public void setAction(String action) {
		super.setAction(action);
		// Before the view exists statusText is null; onCreateView applies the stored action then.
		if (statusText != null) {
			updateConnectionStatus();
		}
	}

	private void updateConnectionStatus() {
		// Empty action or the GATT-disconnected broadcast means offline; any other action counts
		// as connected.
		if (TextUtils.isEmpty(action)) {
			statusText.setText("未连接");
		} else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
			statusText.setText("未连接");
		} else {
			statusText.setText("已连接");
		}
	}

	private void showCompatibilityDialog() {
		final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
		dialog.title = "提示";
		dialog.message = "手机系统需在安卓4.3及以上";
		dialog.setConfirmListener(new DismissDialogClickListener(this, dialog));
		dialog.show();
		// The cancel button is hidden after show, so the dialog has only the confirm button, which
		// dismisses it.
		dialog.setCancelVisibility(View.GONE);
	}
}
