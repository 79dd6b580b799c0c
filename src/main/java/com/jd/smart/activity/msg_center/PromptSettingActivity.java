/*
 * Lets the user turn reminders on or off for each IFTTT item. initView takes the ids and names
 * from the Intent extras. If either is missing, it starts both empty and requests the list through
 * loadIftttList. loadSettings then posts the ids to fetch the saved settings. buildSettingViews
 * turns iftttIds, iftttNames, iftttSettings and a device-level value into one check-box row per
 * id, and updateSetting posts one item's new state, with the reply going to
 * PromptToggleSaveHandler.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.device_connection.DCOptions;
import com.jd.smart.model.pushMsg.IFTTTSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置消息提醒
 */
public class PromptSettingActivity extends JDBaseActivity implements View.OnClickListener {
	private ImageView leftButton;
	private LinearLayout container;
	/**
	 * iftttIds and iftttNames are parallel lists: index i of iftttNames labels index i of
	 * iftttIds, so iftttNames must be at least as long.
	 */
	ArrayList<Integer> iftttIds;
	ArrayList<String> iftttNames;
	TextView emptyTipView;
	List<DCOptions> dcOptions;
	List<IFTTTSetting> iftttSettings;

	private void loadIftttList() {
		HttpUtils.get(ApiUrls.iftttListUrl, (RequestParams2) null, (ResponseCallback) new PromptSettingDeviceHandler(this));
	}

	//是否开启提醒
	public void updateSetting(final boolean isOn, String type, View v) {
		// Sends {type: 1} when on and {type: 0} when off; for example, type "7" switched on gives
		// settings={"7":1}. If building the JSON fails, the post still goes out without settings.
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject();
				if (isOn) {
					object.put(type, 1);
				} else {
					object.put(type, 0);
				}
			params.put("settings", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils.post("https://api.example/f/service/setUserIFTTTTMsgSetting", HttpUtils.buildParams(params),
				new PromptToggleSaveHandler(this, v, isOn));
	}

	public void buildSettingViews(String deviceSettings) {

		// With saved settings, a row starts checked and changes only if a setting's IFTTT_ID
		// equals the id as text, so ids with no match stay checked. Example: ids [3,7], one
		// setting {IFTTT_ID "3", value "0"} and deviceSettings "1" give row 3 unchecked and row 7
		// checked.
		if (iftttSettings != null && iftttSettings.size() > 0) {
			for (int i = 0; i < iftttIds.size(); i++) {
				View view1 = View.inflate(this, R.layout.dynamic_setting, null);
				((TextView) view1.findViewById(R.id.condition_name)).setText(iftttNames
						.get(i));
				CheckBox btn = (CheckBox) view1.findViewById(R.id.status_checkbox);

				btn.setChecked(true);
				for (int j = 0; j < iftttSettings.size(); j++) {
					if (iftttSettings.get(j).getIFTTT_ID().equals("" + iftttIds.get(i))) {
					    // For a matched id, deviceSettings "0" overrides the saved value, and the
					    // box is left unchecked and unclickable.
					    if (deviceSettings != null && deviceSettings.equals("0")) {
							btn.setChecked(false);
							btn.setClickable(false);
						} else {
							if (iftttSettings.get(j).getValue() != null && iftttSettings.get(j).getValue().equals("1")) {
								btn.setChecked(true);
							} else {
								btn.setChecked(false);
							}
						}

					}
				}
				// The tag carries the id as text for the change listener. The listener is attached
				// after setChecked, so setting the first state does not fire it.
				btn.setTag("" + iftttIds.get(i));
				btn.setOnCheckedChangeListener(new PromptSwitchChangeListener(this));
				view1.setPadding(0, 20, 0, 0);
				container.addView(view1);
			}
		} else {
			// Without saved settings, every row is checked, unless deviceSettings is "0", which
			// makes all rows unchecked and unclickable.
			for (int i = 0; i < iftttIds.size(); i++) {
				View view1 = View.inflate(this, R.layout.dynamic_setting, null);
				((TextView) view1.findViewById(R.id.condition_name)).setText(iftttNames
						.get(i));
				CheckBox btn = (CheckBox) view1.findViewById(R.id.status_checkbox);

				if (deviceSettings != null && deviceSettings.equals("0")) {
					btn.setChecked(false);
					btn.setClickable(false);
				} else {
					btn.setChecked(true);
				}
				btn.setTag("" + iftttIds.get(i));
				btn.setOnCheckedChangeListener(new PromptSwitchCheckListener(this));
				view1.setPadding(0, 20, 0, 0);
				container.addView(view1);
			}
		}
	}

	public void initView() {
		leftButton = (ImageView) findViewById(R.id.iv_left);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("提醒设置");
		emptyTipView = (TextView) findViewById(R.id.ps_title);
		container = (LinearLayout) findViewById(R.id.ll_parent);

		if (getIntent().getExtras() != null) {
			iftttIds = getIntent().getExtras().getIntegerArrayList("ifttt_ids");
			iftttNames = getIntent().getExtras().getStringArrayList("ifttt_names");
		}
		// If either list is missing, both are reset to empty so they stay the same length before
		// the list request.
		if (iftttIds == null || iftttNames == null) {
			iftttIds = new ArrayList<Integer>();
			iftttNames = new ArrayList<String>();

			loadIftttList();
		}

		// loadSettings returns at once whenever either list is empty, so a request goes out only
		// when ids and names are both present.
		loadSettings();
	}

	public void loadSettings() {
		if (iftttIds.isEmpty() || iftttNames.isEmpty()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (iftttIds != null && iftttIds.size() > 0) {
			JSONArray array = new JSONArray();
			// Ids are sent as JSON strings; for example, ids [3,7] become ["3","7"].
			for (int i = 0; i < iftttIds.size(); i++) {
				array.put("" + iftttIds.get(i));
			}
			params.put("ifttt_ids", array.toString());
		} else {
			params.put("ifttt_ids", null);
		}

		if (!TextUtils.isEmpty(params.get("ifttt_ids"))) {
			HttpUtils.post("https://api.example/f/service/getUserIFTTTPushMsgSetting",
					HttpUtils.buildParams(params),
					new PromptSettingLoadHandler(this));
		} else {
			emptyTipView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prompt_setting);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
