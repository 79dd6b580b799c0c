/*
 * One step of the add-device flow: it reads the phone's current Wi-Fi network, shows its SSID,
 * prefills the password saved for that SSID, and decides whether setup may go on. updateWifiState
 * runs when this page becomes current (onPageShown with a matching index) and on resume while it
 * is the current page. It blocks with a dialog when Wi-Fi is not connected, and disables the
 * activity's tv_action view for SSIDs that look 5 GHz or contain Chinese. saveWifiInput copies the
 * typed values into the shared ConfigParams, stores the password under the SSID, and hands the
 * params to AddDeviceActivity. onViewCreated must run first, since it binds the views, the
 * manager, the index and the params.
 */
package com.jd.smart.fragment.addDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.WifiUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class WifiConfigFragment extends BindStepFragment implements View.OnClickListener, View.OnFocusChangeListener {
	private TextView ssidText;
	EditText passwordInput;

	/**
	 * This fragment's page position in the flow, read from the arguments; it is compared with the
	 * shown page to decide whether to refresh.
	 */
	private int index;
	private ConfigParams configParams;

	private WifiManager wifiManager;;

	/**
	 * Unquoted SSID last read by updateWifiState, empty when none could be read; it is also the
	 * preference key for the saved password.
	 */
	private String currentSsid = "";

	/**
	 * Arguments are read back in onViewCreated under the same keys "index" and "configParams".
	 */
	public static BindStepFragment newInstance(int index, ConfigParams params) {
		BindStepFragment fragment = new WifiConfigFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putSerializable("configParams", params);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void updateWifiState() {
		String shownSsid = currentSsid; // the network the password box was filled for ("" before the first showing)
		// Any exception while reading the connection info, such as a null WifiInfo or SSID, clears
		// currentSsid, which then leads to the Wi-Fi dialog below.
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String wifiInfoString = wifiInfo.toString() + "";
			String wifiSSID = wifiInfo.getSSID().toString() + "";
			// An SSID the system returns in quotes (every version since 4.2, whose toString
			// also shows it quoted) has them stripped; an unquoted one is kept as is.
			if (!wifiSSID.startsWith("\"")) {
				currentSsid = wifiSSID;
			} else {
				// 去掉 SSID 两端的引号
				wifiSSID = wifiSSID.replaceAll("^\"|\"$", "");
				currentSsid = wifiSSID + "";
			}
		} catch (Exception e) {
			currentSsid = "";
		}
		;
		// Not on Wi-Fi or no SSID: shows a non-cancelable dialog whose confirm button closes the
		// activity; setCancelVisibility receives 8, the value of View.GONE.
		if (!NetworkUtils.isWifiConnected() || TextUtils.isEmpty(currentSsid)) {
			PromptDialog pr = new PromptDialog(getActivity(), R.style.jdPromptDialog);
			pr.title = "提示";
			pr.message = "该设备的添加需在WiFi网络下";
			pr.setConfirmListener(new DialogCancelListener(this, pr));
			pr.show();
			pr.setCancelable(false);
			pr.setCancelVisibility(8);
		} else {
			ssidText.setText(currentSsid);
			String pwd = PreferenceUtil.getValue(getActivity(), "pref_user", currentSsid, "");
			// Refills the box when a password is saved for this SSID, or when the network changed
			// since the last showing (with the saved value or empty). On the first showing, or on
			// the same network, with nothing saved, the typed text is kept. E.g. shownSsid
			// "HomeNet", currentSsid "Office", nothing saved: the box is cleared.
			if (!pwd.equals("") || !shownSsid.isEmpty() && !shownSsid.equals(currentSsid)) {
				passwordInput.setText(pwd);
				passwordInput.setSelection(passwordInput.length());
			}
			final TextView desc = (TextView) findContentView(R.id.wifi_desc);

			// A network counts as 5 GHz if WifiUtil reports band "5G" or the SSID contains "5G" or
			// "5g". Such networks, and Chinese SSIDs, hide the password row and disable tv_action.
			if ("5G".equals(WifiUtil.getCurrentWifi(activity).band)
					|| currentSsid.contains("5G")
					|| currentSsid.contains("5g")) {
				desc.setText("请检查Wi-Fi是否为5G，如果是请切换到2.4G后配置设备");
				desc.setVisibility(View.VISIBLE);
				findContentView(R.id.layout_password).setVisibility(View.GONE);
				getActivity().findViewById(R.id.tv_action).setEnabled(false);
			} else if (NumberUtils.containsChinese(currentSsid)) {
				desc.setVisibility(View.VISIBLE);
				desc.setText("您的Wi-Fi名包含中文字符，可能会导致设备连接失败。");
				findContentView(R.id.layout_password).setVisibility(View.GONE);
				getActivity().findViewById(R.id.tv_action).setEnabled(false);
			} else {
				// For config type "1903" the password row is hidden while tv_action stays enabled;
				// other types show the row.
				if (configParams.productModel.getConfig_type()
						.equals("1903")) {
					findContentView(R.id.layout_password).setVisibility(View.GONE);
					desc.setVisibility(View.GONE);
					getActivity().findViewById(R.id.tv_action).setEnabled(true);
				} else {
					desc.setVisibility(View.GONE);
					findContentView(R.id.layout_password).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.tv_action).setEnabled(true);
				}
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_wificonfig_layout, null);
		return view;
	}

	/**
	 * The SSID comes from the label, while the password is stored under currentSsid; both match
	 * after a successful updateWifiState.
	 */
	public void saveWifiInput() {
		configParams.wifi_password = passwordInput.getText().toString();
		configParams.wifi_ssid = ssidText.getText().toString();
		// A different analytics event is sent for an empty and a non-empty password.
		if (TextUtils.isEmpty(configParams.wifi_password)) {
			MobJaAgentProxy.onEvent(activity, "weilian_201607053|36");
		} else {
			MobJaAgentProxy.onEvent(activity, "weilian_201607053|35");
		}
		// Stored in the "pref_user" preferences keyed by SSID, the same key updateWifiState reads
		// to prefill the box.
		PreferenceUtil.putValue(getActivity(), "pref_user", currentSsid, configParams.wifi_password);
		// Requires the host to be an AddDeviceActivity; the cast throws otherwise.
		AddDeviceActivity act = (AddDeviceActivity) getActivity();
		act.setConfigParams(configParams);
	}

	@Override
	public void onPageShown(int index) {
		// Notifications for other pages are ignored, so only the visible step re-reads the Wi-Fi
		// state.
		if (index == this.index) {
			updateWifiState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_changewifi:
				MobJaAgentProxy.onEvent(activity, "weilian_201607053|37");
				// Opens the system Wi-Fi settings; onResume re-reads the network when this step is
				// current on return.
				startPageForward(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Highlights the password row and its underline in blue while the box has focus, and turns
		// the underline grey otherwise.
		findContentView(R.id.layout_password).setSelected(hasFocus);
		findContentView(R.id.pwd_line).setBackgroundColor(
				hasFocus ? Color.parseColor("#46A1EC") : Color.parseColor("#E5E9ED"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume while this step is current, e.g. after coming back from the
		// Wi-Fi settings screen.
		if (getCurrentPage() == index) {
			updateWifiState();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ssidText = (TextView) findContentView(R.id.tv_ssid);
		findContentView(R.id.tv_changewifi).setOnClickListener(this);
		passwordInput = (EditText) findContentView(R.id.tv_pwd);
		passwordInput.setOnFocusChangeListener(this);
		wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		index = getArguments().getInt("index");
		// This is the object saveWifiInput later fills and passes to the activity.
		configParams = (ConfigParams) getArguments().getSerializable("configParams");
		((CheckBox) findContentView(R.id.cb_eye))
				.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
	}

}
