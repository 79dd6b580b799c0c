/*
 * Shows a device's push-reminder settings as one checkbox per setting and saves each change to the
 * server. onCreate reads the feed id, and onResume requests the settings every time the page comes
 * to the foreground. A handler built around this activity receives the response. renderSettings
 * rebuilds the rows from the settings field, and each checkbox carries its IFTTTSetting as its
 * tag. saveSetting posts the new value of a single condition, handing the chosen state to the
 * toggle handler.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.IFTTTSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备提醒设置
 * 
 * 
 */
public class DevicePromptSettingActivity extends JDBaseActivity implements
		View.OnClickListener {

	/**
	 * 设备提醒设置项
	 */
	List<IFTTTSetting> settings = null;

	/**
	 * 设置项容器
	 */
	private LinearLayout settingsContainer;

	/**
	 * 开关
	 */
	CheckBox checkBox;

	/**
	 * 设置项标题
	 */
	TextView settingsTitle;

	/**
	 * 设备的 feed_id
	 */
	private String feedId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 设置设置
	 */
	public void saveSetting(final boolean isOn, final IFTTTSetting model) {
		{
			Map<String, String> params = new HashMap<String, String>();
			// The payload is an array with one object. For example, condition id "7" turned on
			// becomes [{"condition_id":7,"value":1}]; the id is parsed from its string form into
			// an int.
			JSONArray array = new JSONArray();
            try {
				JSONObject object = new JSONObject();
				object.put("condition_id",
						Integer.parseInt(model.getCondition_id()));
				if (isOn) {
					object.put("value", 1);
				} else {
					object.put("value", 0);
				}
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("settings", array.toString());
            params.put("feed_id", feedId);
			String url = "https://gateway.example/f/service/setUserDevicePushMsgSetting";
			// isOn goes to the toggle handler along with this activity.
			HttpUtils.post(url, HttpUtils.buildParams(params),
					new DevicePromptSettingToggleHandler(
                            DevicePromptSettingActivity.this, isOn));
		}
	}

	/*
	 * 获取设置
	 */
	public void loadSettings(String feedId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feed_id", feedId);
		String url = "https://gateway.example/f/service/getUserDevicePushMsgSetting";
		HttpUtils.post(url, HttpUtils.buildParams(params), new DevicePromptSettingHandler(
				DevicePromptSettingActivity.this));
	}

    /**
     * 渲染设置
     * @param status
     */
	public void renderSettings(String status) {
		// When settings is null, nothing is removed or added, so any rows already shown stay.
		if (settings != null) {
			// Clearing first keeps the repeated loads from onResume from stacking duplicate rows.
			settingsContainer.removeAllViews();
			for (int i = 0; i < settings.size(); i++) {
				View item = View.inflate(DevicePromptSettingActivity.this,
						R.layout.dynamic_setting, null);
				TextView settingName = (TextView) item
						.findViewById(R.id.condition_name);
				settingName.setText(settings.get(i).getCondition_name());

				CheckBox checkbox = (CheckBox) item
						.findViewById(R.id.status_checkbox);

				// A status of "0" forces every box unchecked and unclickable, whatever the stored
				// values. Any other status, including null, checks a box only when its value is
				// exactly "1".
				if (status != null && status.equals("0")) {
					checkbox.setChecked(false);
					checkbox.setClickable(false);
				} else {

					if (settings.get(i).getValue() != null
							&& settings.get(i).getValue().equals("1")) {
						checkbox.setChecked(true);
					} else {
						checkbox.setChecked(false);
					}

				}
				// setChecked runs before the listener is attached, so drawing the initial state
				// does not trigger a save. The tag lets the listener find which setting its box
				// belongs to.
				checkbox.setTag(settings.get(i));
				checkbox.setOnCheckedChangeListener(new DevicePromptSettingCheckListener(DevicePromptSettingActivity.this));
				settingsContainer.addView(item);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dp_setting);
		findViewById(R.id.iv_left).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title)).setText("提醒设置");

		settingsTitle = (TextView) findViewById(R.id.ds_title);
		settingsContainer = (LinearLayout) findViewById(R.id.ll_parent);
		// feedId is left null when the intent has no extras.
		if (getIntent().getExtras() != null) {
			feedId = getIntent().getExtras().getString(
					"feed_id");
		}
	}

	@Override
	protected void onResume() {
		// The settings are reloaded on every resume, so a change made elsewhere shows up when the
		// user returns.
		loadSettings(feedId);
		super.onResume();
	}
}
