/*
 * Lets the user choose the trigger side of a device linkage: a gallery of devices, a list of the
 * selected device's data streams, and a bottom dialog of options for a tapped stream. One shared
 * Trigger collects every choice. onItemSelected fills its device fields and restores which stream
 * is checked, a stream tap opens showOptsDialog, and an option tap writes mode, value or id into
 * it and saves it with the response through the hosting AddDeviceActivity. onCreateView must run
 * before any callback, since it creates the trigger. The next button moves to
 * ResponseStatusFragment only once isTriggerComplete accepts the trigger.
 */
package com.jd.smart.fragment.device_linkage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.device_connect.AddDeviceActivity;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.activity.device_connect.DeviceOptsAdapter;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.device_connection.DeviceConnect;
import com.jd.smart.model.device_connection.DeviceDes;
import com.jd.smart.model.device_connection.DeviceStream;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;
import com.jd.smart.utils.JsonUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerList;
import com.jd.smart.view.PinnedHeaderListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备触发联动
 * 
 */
public class StrikeLinkageFragment extends JDBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {
	private ImageView leftImage;
	private ImageView stepImage;
	private Button nextButton;
	DeviceAdapter deviceAdapter;
	StreamAdapter streamAdapter;
	Trigger trigger;
	private Response response;
	List<Integer> positions;
	/**
	 * Read only by isTriggerComplete, where an empty list blocks the next step and a null list
	 * does not.
	 */
	List<DeviceConnect> deviceConnects;
	/**
	 * Keyed by stream index (boxed Integer) in the current device's stream list, true when that
	 * row shows the check icon; rebuilt on every gallery selection.
	 */
	Map<Object, Boolean> checkedStates;
	private TextView deviceNameView;
	TextView promptView;
	private CustomerList attrList;
	Gallery gallery;
	private AddDeviceActivity addDeviceActivity;
	DeviceOptsAdapter optsAdapter;
	/**
	 * Index of the stream row that StreamAdapter shows the trigger's chosen value description on;
	 * null means no row shows one.
	 */
	Integer selectedStreamIndex = null;
	ViewGroup pointContainer;
	/**
	 * One indicator dot per gallery item; updateDots indexes it directly, so it must be filled
	 * before the gallery reports a selection.
	 */
	ImageView[] dotViews;
	/**
	 * Image of the currently selected gallery device, copied onto the trigger each time an option
	 * is tapped.
	 */
	private String imageUrl;
	/**
	 * True only while editing a trigger taken from dcOptions, until the first gallery selection
	 * consumes it.
	 */
	private boolean skipInitialReset;

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		// The fragment depends on fields of AddDeviceActivity, so it can only be hosted by that
		// activity; any other host fails this cast.
		addDeviceActivity = (AddDeviceActivity) getActivity();
		// The back arrow and step image live in the activity's layout, not the fragment's, so they
		// are looked up on the activity.
		leftImage = (ImageView) getActivity().findViewById(R.id.iv_left);
		leftImage.setOnClickListener(this);
		stepImage = (ImageView) getActivity().findViewById(R.id.iv_step);
		stepImage.setBackgroundResource(R.drawable.img_step1);
		nextButton = (Button) view.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		gallery = (Gallery) view.findViewById(R.id.iKair_g);
		gallery.setOnItemSelectedListener(this);
		deviceAdapter = new DeviceAdapter(getActivity());
		gallery.setAdapter(deviceAdapter);
		gallery.setUnselectedAlpha(0.25f);
		pointContainer = (ViewGroup) view.findViewById(R.id.point);
		deviceNameView = (TextView) view.findViewById(R.id.air_name);
		promptView = (TextView) view.findViewById(R.id.sl_prompt);
		attrList = (CustomerList) view.findViewById(R.id.lv_attr_select);
		streamAdapter = new StreamAdapter(getActivity());
		attrList.setAdapter(streamAdapter);
		attrList.setOnItemClickListener(this);
		// Created here because StreamAdapter.getView reads it, so initViews must run before the
		// stream list renders.
		checkedStates = new HashMap<Object, Boolean>();
	}

	/**
	 * 点击流，弹出枚举项
	 */
	// 判断选中的打开弹框
	private void showOptsDialog(String streamName, DeviceStream stream,
			final TextView valueTextView, TextView tv,
			final int position) {
		// A new dialog is built on every stream tap, but optsAdapter is kept across dialogs, so
		// its check mode and selected value carry over between them.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialogTheme1);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dc_opts_dialog, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (optsAdapter == null) {
			optsAdapter = new DeviceOptsAdapter(getActivity());
		}
		PinnedHeaderListView opts = (PinnedHeaderListView) view
				.findViewById(R.id.dc_opts_plist);
		opts.setOnItemClickListener(this);
		opts.setAdapter(optsAdapter);
		Button sure = (Button) view.findViewById(R.id.dc_opts_sure);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.windowstyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ScreenUtils.getScreenWidth();
		// Height is three quarters of the screen, e.g. 1920 px high gives 1440 px.
		lp.height = ScreenUtils.getScreenHeight() * 3 / 4;
		window.setAttributes(lp);

		// Ends with one or two sections: a switch section only when the stream has deviceDes
		// entries, then the value section that is always added below.
		List<DeviceStream> streams = new ArrayList<DeviceStream>();
		// 开关量
		if (stream.getDeviceDes() != null && stream.getDeviceDes().size() > 0) {
			// 判断开关类列表项
			boolean matched = false;
			// In common mode the option whose id equals the trigger id is marked. setCheckMode
			// gets the running match flag, so it ends true if any option matched: with three
			// options and a match at index 1, the calls are false, true, true.
			for (int i = 0; i < stream.getDeviceDes().size(); i++) {
				DeviceDes deviceDes = stream.getDeviceDes().get(i);
				if (trigger.getMode() != null
						&& trigger.getMode().equals("common")&&trigger.getId()!=null&&deviceDes.getId()!=null&&trigger.getId().equals(deviceDes.getId())) {
					deviceDes.setStatus(true);
					matched = true;
					optsAdapter.setCheckMode(true);
				} else {
					deviceDes.setStatus(false);
					optsAdapter.setCheckMode(matched);
				}
			}
			// The switch section is a new stream carrying this stream's name, options, status and
			// symbol.
			DeviceStream model = new DeviceStream();
			model.setStream_name(streamName);
			model.setDeviceDes(stream.getDeviceDes());
			model.setStatus(stream.isStatus());
			model.setSymbol(stream.getSymbol());
			streams.add(model);
		}

		// 枚举量
		DeviceStream model = new DeviceStream();
		model.setStream_name(streamName);
		// Maps each value_des index to "key,value". When one entry's JSON holds several keys, each
		// overwrites the last, so only one pair per index is kept.
		Map<Integer, Object> valueMap = new HashMap<Integer, Object>();

		if (stream.getValue_des() != null) {
			for (int i = 0; i < (stream.getValue_des()).size(); i++) {
				@SuppressWarnings("static-access")
				Map<String, String> map = JsonUtils
						.jsonToMap(stream.getValue_des().get(i).toString());
				Set<String> set = map.keySet();
				for (String key : set) {
					valueMap.put(i, key + "," + map.get(key));
				}
			}

			List<DeviceDes> valueDeviceDes = new ArrayList<DeviceDes>();

			for (Integer key : valueMap.keySet()) {
				DeviceDes des = new DeviceDes();
				// Key and value are split on the first comma only, so a value may itself contain
				// commas or be empty.
				String[] values = valueMap.get(key).toString().split(",", 2);
				des.setKey(values[0]);
				des.setValue(values[1]);
				valueDeviceDes.add(des);
			}

			for (int i = 0; i < valueDeviceDes.size(); i++) {
				DeviceDes des = valueDeviceDes.get(i);

				// In advance mode the option whose key equals the trigger value is marked and
				// check mode is turned on.
				if (trigger.getMode() != null
						&& trigger.getMode().equals("advance")
						&& trigger.getValue() != null && des.getKey() != null
						&& trigger.getValue().equals(des.getKey())) {
					des.setStatus(true);
					optsAdapter.setCheckMode(true);
				} else {
					des.setStatus(false);
				}
			}

			model.setDeviceDes(valueDeviceDes);
			model.setValue_des(stream.getValue_des());
		} else {
			// 数值量
			if (optsAdapter.getSelectedValue() == null) {
				if (!addDeviceActivity.isFirstLaunch) {
					if (isNumeric(trigger.getEcho_value())) {
						addDeviceActivity.isFirstLaunch = true;
						if (trigger.getEcho_value() != null) {
							optsAdapter.setSelectedValue(trigger.getEcho_value());
							optsAdapter.setValueChecked(true);
							optsAdapter.setCheckMode(true);
						}
						if (trigger.getComparison_opt() != null) {
							optsAdapter.setComparison(trigger.getComparison_opt());
						}
					}
				}
			}

			model.setValue_des(stream.getValue_des());
			model.setComparison_opt(stream.getComparison_opt());
			model.setMax_value(stream.getMax_value());
			model.setMin_value(stream.getMin_value());
			model.setSymbol(stream.getSymbol());
			model.setValue_type(stream.getValue_type());
		}
		streams.add(model);
		optsAdapter.setDeviceStreams(streams);

		// Records the tapped row so StreamAdapter shows the chosen description on it.
		selectedStreamIndex = position;
		optsAdapter.setTitleView(valueTextView);
		optsAdapter.setSubtitleView(tv);
		optsAdapter.setSymbol(stream.getSymbol() == null ? "" : stream.getSymbol());
		optsAdapter.notifyDataSetChanged();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new StrikeCancelListener(this, position));
		sure.setOnClickListener(new StrikeConditionClickListener(this,dialog,position));
		dialog.show();
	}

	/**
	 * 判断字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// Integer.parseInt throws NumberFormatException for null, empty, decimal or out-of-range
		// text, e.g. "3000000000", and each of these yields false.
		boolean flag = false;
		try {
			Integer.parseInt(str);
			flag = true;
		} catch (NumberFormatException n) {
		}

		return flag;

	}

	/**
	 * 校验触发条件是否填写完整
	 */
	private boolean isTriggerComplete() {
		// Type, feed id, product id and mode must all be non-empty. Advance mode then also needs
		// stream id, comparison and value, common mode needs an id, and any other mode passes.
		if (trigger.getType() != null && !trigger.getType().equals("")
				&& trigger.getFeed_id() != null
				&& !trigger.getFeed_id().equals("")
				&& trigger.getProduct_id() != null
				&& !trigger.getProduct_id().equals("")
				&& trigger.getMode() != null && !trigger.getMode().equals("")) {
			boolean complete;
			if (trigger.getMode().equals("advance")) {
				complete = trigger.getStream_id() != null
						&& !trigger.getStream_id().equals("")
						&& trigger.getComparison_opt() != null
						&& !trigger.getComparison_opt().equals("")
						&& trigger.getValue() != null
						&& !trigger.getValue().equals("");
			} else if (trigger.getMode().equals("common")) {
				complete = trigger.getId() != null && !trigger.getId().equals("");
			} else {
				complete = true;
			}
			if (!complete) {
				return false;
			}
			// Reached only when the trigger fields pass, so this toast is the only message from
			// this method; the caller shows its own toast on every false.
			if (deviceConnects != null && deviceConnects.isEmpty()) {
				Toast.makeText(getActivity(), "请选择触发设备", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 请求触发设备列表
	 */
	private void loadDeviceList() {
		Map<String, String> map = new HashMap<String, String>();
		// Asks for the devices that can act as a trigger; the reply goes to StrikeListHandler,
		// which holds this fragment.
		map.put("part", "trigger");
		HttpUtils.post(ApiUrls.iftttDeviceListUrl, HttpUtils.buildParams(map),
				new StrikeListHandler(this));
	}

	/**
	 * 更新指示点
	 * 
	 */
	final void updateDots(int selection) {
		// Exactly one dot is lit: for selection 2 of four dots, dots 0, 1 and 3 get the off image.
		for (int i = 0; i < dotViews.length; i++) {
			if (selection == i) {
				dotViews[i].setBackgroundResource(R.drawable.icon_dot_on_h);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.icon_dot_h);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			if (getActivity() != null) {
				// busyCount is 0 while this step is active (set in onCreateView); any other value
				// makes the back arrow do nothing. On 0 the saved data is cleared, then the
				// activity finishes, first opening DeviceConnectActivity when mainSource is not
				// "main" and dcSource is non-empty.
				switch (addDeviceActivity.busyCount) {
				case 0:
					addDeviceActivity.clearSavedData();
					if (addDeviceActivity.mainSource != null
							&& addDeviceActivity.mainSource.equals("main")) {
						getActivity().finish();
					} else {
						if (!TextUtils.isEmpty(addDeviceActivity.dcSource)) {
							startPageBackward(new Intent(getActivity(),
									DeviceConnectActivity.class));
							getActivity().finish();
						} else {
							getActivity().finish();
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.next:
			// Only a complete trigger advances. The trigger and response are saved, busyCount
			// becomes 1 so this fragment's back arrow stops acting, and the step image shows step
			// two.
			boolean bool = isTriggerComplete();
			if (bool) {
				MobJaAgentProxy.onEvent(addDeviceActivity,"JDweilink_201506253|79");
				nextButton.setText(getActivity().getString(R.string.next));
				addDeviceActivity.clearSavedData();
				addDeviceActivity.saveTriggerAndResponse(trigger, response);
				addDeviceActivity.busyCount = 1;
				getActivity().findViewById(R.id.iv_step).setBackgroundResource(
						R.drawable.img_step2);

				ResponseStatusFragment responseFragment = new ResponseStatusFragment();
				addDeviceActivity.switchFragment("response", responseFragment);
			} else {
				Toast.makeText(getActivity(), "请选择参数", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_strike_linkage, null);
		initViews(view);
		// Resets busyCount so the back arrow works again whenever this step's view is created.
		addDeviceActivity.busyCount = 0;
		// Edits an existing linkage when addDeviceActivity supplies at least one trigger; only the first
		// trigger is used.
		if (addDeviceActivity.dcOptions != null && addDeviceActivity.dcOptions.getTrigger() != null && addDeviceActivity.dcOptions.getTrigger().size()>0) {
			trigger = addDeviceActivity.dcOptions.getTrigger().get(0);
			skipInitialReset = true;
		} else {
			trigger = new Trigger();
		}
		// Without a saved response the field keeps its prior value, which is null on a new
		// fragment.
		if (addDeviceActivity.getSavedResponse() != null) {
			response = addDeviceActivity.getSavedResponse();
		}
		positions = new ArrayList<Integer>();
		return view;
	}

	/**
	 * Gallery adapter showing only each device's image; it reuses convertView.
	 */
	class DeviceAdapter extends ModelListAdapter<DeviceConnect> {
		private LayoutInflater inflater;

		public DeviceAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.fragment_connect_item1, null);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.tv_test);
			DeviceConnect model = getModel(position);
			ImageLoader.getInstance().displayImage(
					model.getP_img_url(), imageView);
			return convertView;
		}
	}

	/**
	 * Builds a fresh row on every call, ignoring convertView. Each row shows the check icon from
	 * checkedStates and, only on the selectedStreamIndex row, the trigger's chosen description.
	 */
	class StreamAdapter extends ModelListAdapter<DeviceStream> {
		private LayoutInflater inflater;
		private Context context;

		public StreamAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.fragment_connect_item, null);
			TextView deviceNameView = (TextView) view
					.findViewById(R.id.item_name);
			final TextView stateView = (TextView) view
					.findViewById(R.id.item_choose);
			final TextView valueTextView = (TextView) view
					.findViewById(R.id.choose_options);

			DeviceStream model = getModel(position);
			deviceNameView.setText(model.getStream_name());
			// checkedStates needs an entry for every position, which onItemSelected puts in before
			// calling setList.
			if (checkedStates.get(position)) {
				stateView.setBackgroundResource(R.drawable.ico_ok_h);
				if (selectedStreamIndex != null) {
					if (selectedStreamIndex == position) {
						if (trigger.getChoose_value_description() != null) {
							valueTextView.setVisibility(View.VISIBLE);
							// Rendering the selected row also writes its stream name into the
							// trigger.
							trigger.setStream_name(model.getStream_name());
						valueTextView.setText(trigger
								.getChoose_value_description());
						}
					}
				}
				
			} else {
				stateView.setBackgroundResource(R.drawable.ico_goto_g_h);
				valueTextView.setText("");
				valueTextView.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * item点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// The stream list and the options dialog list share this listener and are told apart by
		// the parent's id.
		switch (parent.getId()) {
		case R.id.lv_attr_select:
			// The tapped stream's identity goes into the trigger before any option is chosen, so
			// later option taps belong to this stream.
			DeviceStream deviceStream = streamAdapter.getModel(position);
			trigger.setValue_type(deviceStream.getValue_type());
			trigger.setStream_id(deviceStream.getStream_id());
			trigger.setStream_name(deviceStream.getStream_name());
			trigger.setSymbol(deviceStream.getSymbol());
			final TextView tv = (TextView) view.findViewById(R.id.item_choose);
			final TextView valueTextView = (TextView) view
					.findViewById(R.id.choose_options);
			valueTextView.setText("");
			valueTextView.setVisibility(View.GONE);
			// 点击把optsAdapter中内容清空
			if (optsAdapter != null) {
				optsAdapter.getCachedSectionCount().setText("");
			}
			// On an already checked row: if the trigger holds a value or id the row stays checked
			// and all others are cleared, otherwise the row is unchecked and its description
			// dropped.
			if (checkedStates.get(position)) {
				if (trigger.getValue() != null || trigger.getId() != null) {
					for (int i = 0; i < streamAdapter.getCount(); i++) {
						checkedStates.put(i, false);
						streamAdapter.getView(i, view, parent).findViewById(R.id.item_choose)
						.setBackgroundResource(0);
					}
					checkedStates.put(position, true);
					if (optsAdapter != null) {
						optsAdapter.setCheckMode(true);
					}
					streamAdapter.getView(position, view, parent).setBackgroundResource(
							R.drawable.ico_ok_h);
				} else {
					checkedStates.put(position, false);
					trigger.setChoose_value_description(null);
					tv.setBackgroundResource(R.drawable.ico_goto_g_h);
				}
			} else {
				// On an unchecked row: every mark, the adapter's selection and the trigger value
				// are cleared, then only this row is checked.
				for (int i = 0; i < streamAdapter.getCount(); i++) {
					checkedStates.put(i, false);
					streamAdapter.getView(i, view, parent).findViewById(R.id.item_choose)
							.setBackgroundResource(R.drawable.ico_goto_g_h);
				}
				if (optsAdapter != null) {
					optsAdapter.setCheckMode(false);
					optsAdapter.setValueChecked(false);
					optsAdapter.setSelectedValue((String)null);
				}
				trigger.setValue(null);
				checkedStates.put(position, true);
				trigger.setChoose_value_description(null);
				tv.setBackgroundResource(R.drawable.ico_ok_h);
			}
			// The options dialog opens after either branch, so every tap on a stream shows it.
			showOptsDialog(deviceStream.getStream_name(),
					deviceStream, valueTextView, tv, position);
			streamAdapter.notifyDataSetChanged();
			break;
		case R.id.dc_opts_plist:
			// 点击流弹出列表项
			DeviceDes deviceDes = (DeviceDes) optsAdapter.getItem(position);
			if (deviceDes != null) {
				// Selection is single across all sections: a checked option is unchecked along
				// with all others, and an unchecked one clears all others before being checked.
				if (deviceDes.isStatus()) {
					deviceDes.setStatus(false);
					optsAdapter.setCheckMode(false);
					for (int i = 0; i < optsAdapter.getSectionCount(); i++) {
						for (int j = 0; j < optsAdapter.getRowCount(i); j++) {
							DeviceDes des = ((DeviceDes) optsAdapter.getChild(i, j));
							des.setStatus(false);
							optsAdapter.getChildView(i, j, view, parent).findViewById(R.id.item_choose)
									.setBackgroundResource(0);
						}
					}
				} else {
					// 判断状态数组中是否有true状态，如果有，先清空；再把当前改成true型
					for (int i = 0; i < optsAdapter.getSectionCount(); i++) {
						for (int j = 0; j < optsAdapter.getRowCount(i); j++) {
							DeviceDes des = ((DeviceDes) optsAdapter.getChild(i, j));
							des.setStatus(false);
							optsAdapter.getChildView(i, j, view, parent).findViewById(
									R.id.item_choose).setBackgroundResource(0);
						}
					}
					TextView choose = (TextView) view
							.findViewById(R.id.item_choose);
					choose.setBackgroundResource(R.drawable.ico_ok_h);
					deviceDes.setStatus(true);
					optsAdapter.setCheckMode(true);
				}
				
				// An option with a key makes an advance trigger. For key "1" and value "open" the
				// trigger gets value "1", keyValue and description "open", and comparison "==". An
				// option with an id instead makes a common trigger.
				if (deviceDes.getKey() != null) {
					if (trigger.getKeyValue() != null) {
						trigger.setKeyValue(null);
					}
					if (trigger.getValue() != null) {
						trigger.setValue(null);
					}

					trigger.setKeyValue(deviceDes.getValue());
					trigger.setValue(deviceDes.getKey());
					trigger.setComparison_opt("==");
					trigger.setMode("advance");
					trigger.setChoose_value_description(deviceDes.getValue());
					streamAdapter.notifyDataSetChanged();
				} else if (deviceDes.getId() != null) {
					trigger.setMode("common");
					trigger.setDescription(deviceDes.getDescription());
					trigger.setId(deviceDes.getId());
					trigger.setChoose_value_description(deviceDes
							.getDescription());
					streamAdapter.notifyDataSetChanged();
				}
				// After every option tap the trigger is saved to the activity and the adapter's
				// numeric selection is cleared.
				trigger.setP_img_url(imageUrl);
				addDeviceActivity.clearSavedData();
				addDeviceActivity.saveTriggerAndResponse(trigger, response);
				optsAdapter.setSelectedValue((String) null);
				optsAdapter.setValueChecked(false);
				optsAdapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * Spinner条目选中
	 */
	@SuppressWarnings("unused")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.iKair_g:
			// Each gallery selection clears the activity's saved data before the trigger is
			// refilled for the selected device.
			updateDots(position);
			addDeviceActivity.clearSavedData();
			// When the trigger came from addDeviceActivity.dcOptions, the first gallery selection keeps
			// its stream, value and mode so the saved condition can be shown again; every later
			// device change clears them, since they belong to the previous device.
			// The same device selected again (the restored selection, then the gallery's own) is no
			// device change and keeps its choices.
			if (skipInitialReset || TextUtils.equals(trigger.getFeed_id(), deviceAdapter.getModel(position).getFeed_id())) {
				skipInitialReset = false;
			} else {
				trigger.setKeyValue(null);
				trigger.setValue(null);
				trigger.setComparison_opt(null);
				trigger.setMode(null);
				trigger.setChoose_value_description(null);
				// The id is reset to null, so no option id matches until one is chosen.
				trigger.setId(null);
				trigger.setDescription(null);
				trigger.setValue_type(null);
				trigger.setStream_id(null);
				trigger.setStream_name(null);
			}

			// The trigger always takes the selected device's identity and image, whether or not
			// its stream choices were kept.
			DeviceConnect model = deviceAdapter.getModel(position);
			trigger.setFeed_id(model.getFeed_id());
			trigger.setProduct_id(model.getProduct_id());
			trigger.setType(model.getType());
			trigger.setP_img_url(model.getP_img_url());
			imageUrl = model.getP_img_url();
			trigger.setDevice_name(model.getDevice_name());
			deviceNameView.setText(model.getDevice_name());
			// 清空状态数组
			if (checkedStates.size() > 0) {
				checkedStates.clear();
			}
			selectedStreamIndex = null;

			for (int i = 0; i < (model.getStream()).size(); i++) {
				checkedStates.put(i, false);
			}

			// A stream is checked when one of its switch options has the trigger's id; if several
			// match, the last one becomes selectedStreamIndex.
			for (int i = 0; i < (model.getStream()).size(); i++) {
				for (int j = 0; model.getStream().get(i).getDeviceDes() != null
						&& j < model.getStream().get(i).getDeviceDes()
						.size(); j++) {

					if (trigger.getId() != null && trigger.getId()
							.equals(model.getStream().get(i).getDeviceDes().get(j).getId())) {
						checkedStates.put(i, true);
						selectedStreamIndex = i;
					}
				}
			}

			// With value_des and an echo value, the trigger's stream is checked when any entry's
			// value equals the echo value. Without them, it is checked when its value type is not
			// "string".
			for (int i = 0; i < (model.getStream()).size(); i++) {

				if (model.getStream().get(i).getValue_des() != null
						&& trigger.getEcho_value() != null) {
					for (int k = 0; k < model.getStream().get(i).getValue_des()
							.size(); k++) {

						// An entry that fails to parse leaves modelMap null and is skipped.
						Map<String, Object> modelMap = null;
						try {
							modelMap = JsonUtils.jsonToMap(model
									.getStream().get(i).getValue_des().get(k)
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (modelMap != null) {
							Set<String> modelSet = modelMap.keySet();
							for (String key : modelSet) {

								if (trigger.getStream_id() != null && trigger.getStream_id()
										.equals(model.getStream().get(i).getStream_id())) {
									if (trigger.getEcho_value().equals(modelMap.get(key))) {
										checkedStates.put(i, true);
										selectedStreamIndex = i;
									}
								}
							}
						}
					}
				} else {
					if (trigger.getStream_id() != null && trigger.getStream_id()
							.equals(model.getStream().get(i).getStream_id())) {
						if (!trigger.getValue_type().equals("string")) {
							checkedStates.put(i, true);
							selectedStreamIndex = i;
						}
					}
				}
			}

			// The stream list is replaced only after checkedStates is complete, so each row finds
			// its entry.
			streamAdapter.setList(model.getStream());
			streamAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Losing the gallery selection changes nothing; the trigger keeps the last device's fields.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onResume() {
		// The device list is requested again each time the fragment resumes, before the superclass
		// resume runs.
		loadDeviceList();
		super.onResume();
	}

}
