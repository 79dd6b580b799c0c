/*
 * Shows and edits a connected device's phone and SMS alerts, three alarms and a "site" reminder
 * window whose tag carries an hour or minute interval. Stored settings for connectionId are loaded
 * in the background into devFunction and shown by showFunction, which also rebuilds the day index
 * list of each alarm. Alarm and window changes are written into devFunction, packed into a byte
 * array and sent with sendData. Each of those groups is saved to the FunctionStore only when the
 * device answers with a success broadcast, while phone and SMS flags are saved at once. An
 * Edit/Done toggle switches row clicks between flipping checkboxes and opening the alarm or window
 * editor screens.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.ble.BleBaseActivity;
import com.jd.smart.db.FunctionStore;
import com.jd.smart.db.FunctionStoreImpl;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevFunction;
import com.jd.smart.ble.BleCommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SportDevFunctionActivity extends BleBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox phoneCheckBox;

	private CheckBox smsCheckBox;

	private CheckBox alarm1CheckBox;

	private CheckBox alarm2CheckBox;

	private CheckBox alarm3CheckBox;

	private CheckBox siteCheckBox;

	private TextView editTextView;

	/**
	 * Zero-based day indexes (0 to 6) chosen for alarm 3, filled by showFunction or by an editor
	 * result; while null, sendAlarm3Command sends every day flag as 0.
	 */
	private ArrayList<Integer> alarm3Indexes;

	/**
	 * Same as alarm3Indexes, for alarm 2.
	 */
	private ArrayList<Integer> alarm2Indexes;

	/**
	 * Same as alarm3Indexes, for alarm 1.
	 */
	private ArrayList<Integer> alarm1Indexes;

	/**
	 * In-memory copy of every setting for this device; the handlers read and write it, and
	 * handleIntent copies one group from it into the record it saves.
	 */
	DevFunction devFunction;

	/**
	 * Window times as text, kept so the next window edit opens with the current values; siteTag
	 * below is the interval tag picked in that editor.
	 */
	private String siteStartH;
	private String siteStartM;
	private String siteEndH;
	private String siteEndM;
	private String siteTag;

	/**
	 * Created in onCreate before loadFunction, so it exists before any handler calls saveFunction.
	 */
	FunctionStore functionStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sportfunction);

		// initViews must run first, because it assigns the checkbox fields that showFunction and
		// the handlers use.
		initViews();

		functionStore = new FunctionStoreImpl();
		loadFunction();

	}

	@Override
	protected void onDataUploaded() {

	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);

		// A success broadcast from the device confirms one command; only then is the matching
		// group persisted, so an edit the device never confirms stays only in memory.
		if ("com.example.bluetooth.le.ACTION_F4_SENDBACK".equals(intent.getAction())) {
			Bundle bundle = intent.getBundleExtra("_bundle");
			if (bundle != null) {
				// A missing _isSuccess reads as 1 and so as failure; a missing _clockNum reads as
				// 0, which picks the site branch.
				int isSuccess = bundle.getInt("_isSuccess",1);
				int clockNum = bundle.getInt("_clockNum", 0);
				if (isSuccess == 0) {
					// This local shadows the field, and this.devFunction is the source; the new
					// record carries only macAddress plus the confirmed group, so the store update
					// is given one group at a time.
					DevFunction devFunction = new DevFunction();
					devFunction.macAddress = connectionId;
					if (clockNum == 1) {

						devFunction.alarm1_alart = this.devFunction.alarm1_alart;
						devFunction.alarm1_h = this.devFunction.alarm1_h;
						devFunction.alarm1_m = this.devFunction.alarm1_m;
						devFunction.alarm1_period = this.devFunction.alarm1_period;

					} else if (clockNum == 2) {
						devFunction.alarm2_alart = this.devFunction.alarm2_alart;
						devFunction.alarm2_h = this.devFunction.alarm2_h;
						devFunction.alarm2_m = this.devFunction.alarm2_m;
						devFunction.alarm2_period = this.devFunction.alarm2_period;

					} else if (clockNum == 3) {
						devFunction.alarm3_alart = this.devFunction.alarm3_alart;
						devFunction.alarm3_h = this.devFunction.alarm3_h;
						devFunction.alarm3_m = this.devFunction.alarm3_m;
						devFunction.alarm3_period = this.devFunction.alarm3_period;

					} else if (clockNum == 0) {
						devFunction.site_alart = this.devFunction.site_alart;
						devFunction.site_startH = this.devFunction.site_startH;
						devFunction.site_startM = this.devFunction.site_startM;
						devFunction.site_endH = this.devFunction.site_endH;
						devFunction.site_endM = this.devFunction.site_endM;
						devFunction.site_time = this.devFunction.site_time;

					}

					saveFunction(devFunction);

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			TextView daysTextView = null;
			TextView timeTextView = null;

			switch (requestCode) {
			// Result of the alarm editor, opened from onClick with request code 10; "from" tells
			// which of the three alarms was edited.
			case 10:

				Bundle bundle = data.getBundleExtra("bundle");
				String from = bundle.getString("from");

				String h = bundle.getString("h");
				String m = bundle.getString("m");

				ArrayList<String> days = (ArrayList<String>) bundle
						.getSerializable("days");

				// The chosen days are joined with "_" and the trailing separator is removed, so
				// days ["3W", "1M"] become the period "3W_1M", the format showFunction splits
				// again.
				StringBuilder temp = new StringBuilder();
				for (String day : days) {
					temp.append(day + "_");
				}
				temp.deleteCharAt(temp.length() - 1);

				if ("alarm1".equals(from)) {
					// The index list is set before the command is sent, because sendAlarm1Command
					// reads alarm1Indexes for its day flags and devFunction for time and period.
					alarm1Indexes = (ArrayList<Integer>) bundle
							.getSerializable("indexes");
					timeTextView = (TextView) findViewById(R.id.tv_time1);
					daysTextView = (TextView) findViewById(R.id.tv_days1);

					devFunction.alarm1_h = h;
					devFunction.alarm1_m = m;
					devFunction.alarm1_period = temp.toString();

					sendAlarm1Command();

				} else if ("alarm2".equals(from)) {
					alarm2Indexes = (ArrayList<Integer>) bundle
							.getSerializable("indexes");
					timeTextView = (TextView) findViewById(R.id.tv_time2);
					daysTextView = (TextView) findViewById(R.id.tv_days2);

					devFunction.alarm2_h = h;
					devFunction.alarm2_m = m;
					devFunction.alarm2_period = temp.toString();

					sendAlarm2Command();

				} else if ("alarm3".equals(from)) {
					alarm3Indexes = (ArrayList<Integer>) bundle
							.getSerializable("indexes");
					timeTextView = (TextView) findViewById(R.id.tv_time3);
					daysTextView = (TextView) findViewById(R.id.tv_days3);

					devFunction.alarm3_h = h;
					devFunction.alarm3_m = m;
					devFunction.alarm3_period = temp.toString();

					sendAlarm3Command();

				}
				// Sorting by the leading index digit puts the labels in day order: "3W_1M" shows
				// as "M W ", since charAt(1) is the label.
				timeTextView.setText(h + ":" + m);

				Collections.sort(days);
				daysTextView.setText("");
				for (String day : days) {
					daysTextView.append(day.charAt(1) + " ");
				}

				break;

			// Result of the window editor, opened from onClick with request code 20.
			case 20:

				bundle = data.getBundleExtra("bundle");
				siteStartH = bundle.getString("sh");
				siteStartM = bundle.getString("sm");
				siteEndH = bundle.getString("eh");
				siteEndM = bundle.getString("em");

				TextView siteTextView = (TextView) findViewById(R.id.tv_site);
				siteTextView.setText(siteStartH + ":" + siteStartM + " - "
						+ siteEndH + ":" + siteEndM);

				siteTag = bundle.getString("selectedTag");

				// devFunction is updated before sendSiteCommand because the command is built only
				// from devFunction, not from the siteStart and siteEnd fields.
				devFunction.site_startH = siteStartH;
				devFunction.site_startM = siteStartM;
				devFunction.site_endH = siteEndH;
				devFunction.site_endM = siteEndM;
				devFunction.site_time = siteTag;

				sendSiteCommand();

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed()

	{
		// Back only leaves the screen outside edit mode. Inside edit mode it ends edit mode instead.
		if (outsideEditMode)
			super.onBackPressed();
		else {
			editTextView.setText("编辑");
			outsideEditMode = !outsideEditMode;
			exitEditMode();

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_phone:

			// The local declared on the next line is not yet in scope here, so this writes the
			// field.
			devFunction.phone_alart = isChecked;

			// Phone and SMS flags are saved at once with no device command, and both flags go into
			// the record so the update keeps the other one too.
			DevFunction devFunction = new DevFunction();
			devFunction.macAddress = connectionId;
			devFunction.phone_alart = isChecked;
			devFunction.sms_alart = this.devFunction.sms_alart;
			saveFunction(devFunction);

			break;
		case R.id.cb_sms:
			this.devFunction.sms_alart = isChecked;

			// This assigns the local declared in the cb_phone case, whose scope runs to the end of
			// the switch block.
			devFunction = new DevFunction();
			devFunction.macAddress = connectionId;
			devFunction.sms_alart = isChecked;
			devFunction.phone_alart = this.devFunction.phone_alart;
			saveFunction(devFunction);

			break;
		// Site and alarm toggles only send a command here; saving follows the device's success
		// broadcast in handleIntent.
		case R.id.cb_site:
			this.devFunction.site_alart = isChecked;

			sendSiteCommand();

			break;
		case R.id.cb_alarm1:
			this.devFunction.alarm1_alart = isChecked;

			sendAlarm1Command();

			break;
		case R.id.cb_alarm2:
			this.devFunction.alarm2_alart = isChecked;

			sendAlarm2Command();

			break;
		case R.id.cb_alarm3:
			this.devFunction.alarm3_alart = isChecked;

			sendAlarm3Command();

			break;

		default:
			break;
		}

	}

	/**
	 * This flag is true outside edit mode and is flipped on every switch.
	 */
	private boolean outsideEditMode = true;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		// Edit/Done button: entering edit mode hides the checkboxes and tags the alarm and site
		// rows "edit", so a row click then opens its editor.
		case R.id.tv_right:
			if (outsideEditMode) {
				editTextView.setText("完成");
				enterEditMode();
			} else {
				editTextView.setText("编辑");

				exitEditMode();
			}
			outsideEditMode = !outsideEditMode;
			break;
		// Phone and SMS rows are disabled in edit mode, so these clicks arrive only outside it.
		case R.id.layout_phone:
			phoneCheckBox.toggle();
			break;
		case R.id.layout_sms:
			smsCheckBox.toggle();
			break;
		case R.id.layout_site:

			// The row tag is "edit" in edit mode and "" or null outside it, so outside edit mode
			// the click toggles the checkbox, which reaches onCheckedChanged.
			if (!TextUtils.isEmpty((String) v.getTag())) {

				Intent intent = new Intent(SportDevFunctionActivity.this,
						LongSiteSettingActivity.class);

				// Blank window times are sent to the editor as "00"; siteTag is passed as it is,
				// even when null.
				if (TextUtils.isEmpty(siteStartH)) {
					siteStartH = "00";
				}
				if (TextUtils.isEmpty(siteStartM)) {
					siteStartM = "00";
				}
				if (TextUtils.isEmpty(siteEndH)) {
					siteEndH = "00";
				}
				if (TextUtils.isEmpty(siteEndM)) {
					siteEndM = "00";
				}

				intent.putExtra("defaltsH", siteStartH);
				intent.putExtra("defaltsM", siteStartM);
				intent.putExtra("defalteH", siteEndH);
				intent.putExtra("defalteM", siteEndM);
				intent.putExtra("defaltTag", siteTag);

				startPageForResult(intent, 20);
			} else
				siteCheckBox.toggle();

			break;
		case R.id.layout_alarm1:

			if (!TextUtils.isEmpty((String) v.getTag())) {
				TextView textView = (TextView) findViewById(R.id.tv_time1);
				String h = "07";
				String m = "00";
				// The shown text is "h:m" as set by showFunction or onActivityResult; an empty
				// view falls back to 07:00.
				if (!TextUtils.isEmpty(textView.getText())) {

					h = textView.getText().toString().split(":")[0];
					m = textView.getText().toString().split(":")[1];

				}
				Intent intent = new Intent(SportDevFunctionActivity.this,
						AlarmSetActivity.class);

				intent.putExtra("from", "alarm1");
				intent.putExtra("indexes", alarm1Indexes);
				intent.putExtra("defaltH", h);
				intent.putExtra("defaltM", m);

				// Code 10 is shared by all three alarms; the "from" extra lets onActivityResult
				// tell them apart.
				startPageForResult(intent, 10);
			} else
				alarm1CheckBox.toggle();

			break;
		case R.id.layout_alarm2:

			if (!TextUtils.isEmpty((String) v.getTag())) {
				TextView textView = (TextView) findViewById(R.id.tv_time2);
				String h = "07";
				String m = "00";
				if (!TextUtils.isEmpty(textView.getText())) {

					h = textView.getText().toString().split(":")[0];
					m = textView.getText().toString().split(":")[1];

				}
				Intent intent = new Intent(SportDevFunctionActivity.this,
						AlarmSetActivity.class);

				intent.putExtra("from", "alarm2");
				intent.putExtra("indexes", alarm2Indexes);
				intent.putExtra("defaltH", h);
				intent.putExtra("defaltM", m);

				startPageForResult(intent, 10);
			} else
				alarm2CheckBox.toggle();

			break;
		case R.id.layout_alarm3:
			if (!TextUtils.isEmpty((String) v.getTag())) {
				TextView textView = (TextView) findViewById(R.id.tv_time3);
				String h = "07";
				String m = "00";
				if (!TextUtils.isEmpty(textView.getText())) {

					h = textView.getText().toString().split(":")[0];
					m = textView.getText().toString().split(":")[1];

				}
				Intent intent = new Intent(SportDevFunctionActivity.this,
						AlarmSetActivity.class);

				intent.putExtra("from", "alarm3");
				intent.putExtra("indexes", alarm3Indexes);
				intent.putExtra("defaltH", h);
				intent.putExtra("defaltM", m);

				startPageForResult(intent, 10);

			} else
				alarm3CheckBox.toggle();

			break;
		default:
			break;
		}

	}

	/**
	 * A false result from updateFunction is only logged; devFunction and the checkboxes keep the
	 * new values.
	 */
	private void saveFunction(DevFunction devFunction) {
		if (!functionStore.updateFunction(connectionId, devFunction)) {
			JdLog.logDebug("SportDevFunctionActivity", "更新失败");
		}
	}

	/**
	 * This starts the background load of the stored settings for connectionId. devFunction is
	 * assumed to be filled and showFunction called from there before any handler reads it.
	 */
	private void loadFunction() {

		new SyncFunctionTask(this).execute(connectionId);

	}

	final void showFunction() {

		// The phone and SMS checkboxes already have listeners from initViews, so when a stored
		// flag changes their state, onCheckedChanged runs and saves both flags again.
		phoneCheckBox.setChecked(devFunction.phone_alart);
		smsCheckBox.setChecked(devFunction.sms_alart);
		alarm1CheckBox.setChecked(devFunction.alarm1_alart);
		alarm2CheckBox.setChecked(devFunction.alarm2_alart);
		alarm3CheckBox.setChecked(devFunction.alarm3_alart);
		siteCheckBox.setChecked(devFunction.site_alart);

		TextView dateTextView = (TextView) findViewById(R.id.tv_time1);

		if (!TextUtils.isEmpty(devFunction.alarm1_h)
				&& !TextUtils.isEmpty(devFunction.alarm1_m))
			dateTextView.setText(devFunction.alarm1_h + ":"
					+ devFunction.alarm1_m);

		TextView daysTextView = (TextView) findViewById(R.id.tv_days1);

		// Each entry of the "_"-joined period holds a one-digit index at position 0 and a label at
		// position 1; "3W_1M" sorts to ["1M", "3W"], shows "M W " and yields indexes [0, 2].
		if (!TextUtils.isEmpty(devFunction.alarm1_period)) {
			String[] strings = devFunction.alarm1_period.split("_");
			if (strings != null) {

				alarm1Indexes = new ArrayList<Integer>();

				daysTextView.setText("");
				String indexString;
				Arrays.sort(strings);

				// Each entry is "<1-based day index><day label>"
				for (String string : strings) {

					daysTextView.append(string.charAt(1) + " ");

					indexString = string.charAt(0) + "";
					alarm1Indexes.add(Integer.parseInt(indexString) - 1);
				}

			}
		}

		dateTextView = (TextView) findViewById(R.id.tv_time2);

		if (!TextUtils.isEmpty(devFunction.alarm2_h)
				&& !TextUtils.isEmpty(devFunction.alarm2_m))
			dateTextView.setText(devFunction.alarm2_h + ":"
					+ devFunction.alarm2_m);

		daysTextView = (TextView) findViewById(R.id.tv_days2);

		if (!TextUtils.isEmpty(devFunction.alarm2_period)) {
			String[] strings = devFunction.alarm2_period.split("_");
			if (strings != null) {
				alarm2Indexes = new ArrayList<Integer>();

				daysTextView.setText("");
				String indexString;
				Arrays.sort(strings);

				for (String string : strings) {

					daysTextView.append(string.charAt(1) + " ");

					indexString = string.charAt(0) + "";
					alarm2Indexes.add(Integer.parseInt(indexString) - 1);
				}

			}
		}

		dateTextView = (TextView) findViewById(R.id.tv_time3);

		if (!TextUtils.isEmpty(devFunction.alarm3_h)
				&& !TextUtils.isEmpty(devFunction.alarm3_m))
			dateTextView.setText(devFunction.alarm3_h + ":"
					+ devFunction.alarm3_m);

		daysTextView = (TextView) findViewById(R.id.tv_days3);

		if (!TextUtils.isEmpty(devFunction.alarm3_period)) {

			String[] strings = devFunction.alarm3_period.split("_");

			if (strings != null) {

				alarm3Indexes = new ArrayList<Integer>();

				daysTextView.setText("");
				String indexString;
				Arrays.sort(strings);

				for (String string : strings) {

					daysTextView.append(string.charAt(1) + " ");

					indexString = string.charAt(0) + "";
					alarm3Indexes.add(Integer.parseInt(indexString) - 1);
				}

			}
		}

		TextView siteTextView = (TextView) findViewById(R.id.tv_site);

		if (!TextUtils.isEmpty(devFunction.site_startH)
				&& !TextUtils.isEmpty(devFunction.site_startM)
				&& !TextUtils.isEmpty(devFunction.site_endH)
				&& !TextUtils.isEmpty(devFunction.site_endM)) {
			siteTextView.setText(devFunction.site_startH + ":"
					+ devFunction.site_startM + " - " + devFunction.site_endH
					+ ":" + devFunction.site_endM);

			// Editor defaults are copied only when all four window parts are present, while
			// siteTag is always copied, even when null.
			siteStartH = devFunction.site_startH;
			siteStartM = devFunction.site_startM;
			siteEndH = devFunction.site_endH;
			siteEndM = devFunction.site_endM;
		}
		siteTag = devFunction.site_time;

		// These listeners are attached only after setChecked above, so restoring stored state
		// sends no alarm or site commands to the device.
		alarm1CheckBox.setOnCheckedChangeListener(this);
		alarm2CheckBox.setOnCheckedChangeListener(this);
		alarm3CheckBox.setOnCheckedChangeListener(this);
		siteCheckBox.setOnCheckedChangeListener(this);

	}

	private void initViews() {

		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_sms).setOnClickListener(this);
		findViewById(R.id.layout_alarm1).setOnClickListener(this);
		findViewById(R.id.layout_alarm2).setOnClickListener(this);
		findViewById(R.id.layout_alarm3).setOnClickListener(this);
		findViewById(R.id.layout_site).setOnClickListener(this);

		phoneCheckBox = (CheckBox) findViewById(R.id.cb_phone);
		smsCheckBox = (CheckBox) findViewById(R.id.cb_sms);
		alarm1CheckBox = (CheckBox) findViewById(R.id.cb_alarm1);
		alarm2CheckBox = (CheckBox) findViewById(R.id.cb_alarm2);
		alarm3CheckBox = (CheckBox) findViewById(R.id.cb_alarm3);
		siteCheckBox = (CheckBox) findViewById(R.id.cb_site);

		// Only phone and SMS get listeners here; the alarm and site ones are attached at the end
		// of showFunction.
		phoneCheckBox.setOnCheckedChangeListener(this);
		smsCheckBox.setOnCheckedChangeListener(this);

		findViewById(R.id.iv_left).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("设备功能");

		editTextView = (TextView) findViewById(R.id.tv_right);
		editTextView.setText("编辑");
		editTextView.setOnClickListener(this);
		editTextView.setVisibility(View.VISIBLE);

	}

	private void exitEditMode() {

		TextView title = (TextView) findViewById(R.id.tv_phone);
		title.setTextColor(Color.parseColor("#2f3239"));
		title = (TextView) findViewById(R.id.tv_sms);
		title.setTextColor(Color.parseColor("#2f3239"));

		phoneCheckBox.setVisibility(View.VISIBLE);
		smsCheckBox.setVisibility(View.VISIBLE);
		alarm1CheckBox.setVisibility(View.VISIBLE);
		alarm2CheckBox.setVisibility(View.VISIBLE);
		alarm3CheckBox.setVisibility(View.VISIBLE);
		siteCheckBox.setVisibility(View.VISIBLE);

		findViewById(R.id.layout_phone).setEnabled(true);
		findViewById(R.id.layout_sms).setEnabled(true);

		findViewById(R.id.layout_alarm1).findViewById(R.id.iv_right)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_alarm2).findViewById(R.id.iv_right)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_alarm3).findViewById(R.id.iv_right)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_site).findViewById(R.id.iv_right)
				.setVisibility(View.GONE);
		// Clearing the tags makes onClick toggle the checkbox again instead of opening an editor.
		findViewById(R.id.layout_alarm1).setTag("");
		findViewById(R.id.layout_alarm2).setTag("");
		findViewById(R.id.layout_alarm3).setTag("");
		findViewById(R.id.layout_site).setTag("");

	}

	private void enterEditMode() {

		TextView title = (TextView) findViewById(R.id.tv_phone);
		title.setTextColor(Color.parseColor("#b9bcc3"));
		title = (TextView) findViewById(R.id.tv_sms);
		title.setTextColor(Color.parseColor("#b9bcc3"));

		phoneCheckBox.setVisibility(View.GONE);
		smsCheckBox.setVisibility(View.GONE);
		alarm1CheckBox.setVisibility(View.GONE);
		alarm2CheckBox.setVisibility(View.GONE);
		alarm3CheckBox.setVisibility(View.GONE);
		siteCheckBox.setVisibility(View.GONE);

		findViewById(R.id.layout_phone).setEnabled(false);
		findViewById(R.id.layout_sms).setEnabled(false);

		findViewById(R.id.layout_alarm1).findViewById(R.id.iv_right)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_alarm2).findViewById(R.id.iv_right)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_alarm3).findViewById(R.id.iv_right)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_site).findViewById(R.id.iv_right)
				.setVisibility(View.VISIBLE);
		// onClick reads this tag to open the alarm or window editor instead of toggling.
		findViewById(R.id.layout_alarm1).setTag("edit");
		findViewById(R.id.layout_alarm2).setTag("edit");
		findViewById(R.id.layout_alarm3).setTag("edit");
		findViewById(R.id.layout_site).setTag("edit");
	}

	
	
	/**
	 * Payload of 7 bytes: enabled flag, interval hours, interval minutes, start hour, start
	 * minute, end hour, end minute, wrapped by getParams3Test and sent with sendData.
	 */
	final void sendSiteCommand() {
		byte[] data = new byte[7];

		data[0] = (byte) (devFunction.site_alart ? 1 : 0);

		// site_time holds either an hour or a minute interval, told apart by its suffix
		data[1] = (byte) (TextUtils.isEmpty(devFunction.site_time) ? 0
				: devFunction.site_time.endsWith("小时") ? Integer
						.parseInt("" + devFunction.site_time.charAt(0)) : 0);

		// A tag ending in 分钟 gives its first two characters as minutes, so "30分钟" sets data[1] to
		// 0 and data[2] to 30.
		data[2] = (byte) (!TextUtils.isEmpty(devFunction.site_time)
				&& devFunction.site_time.endsWith("分钟") ? Integer
				.parseInt(""
						+ devFunction.site_time.charAt(0)
						+ devFunction.site_time.charAt(1))
				: 0);

		// Blank time parts are sent as 0; each is parsed as a decimal number and cast to a byte,
		// so "08" becomes 8.
		data[3] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.site_startH) ? "0"
						: devFunction.site_startH);
		data[4] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.site_startM) ? "0"
						: devFunction.site_startM);

		data[5] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.site_endH) ? "0"
						: devFunction.site_endH);

		data[6] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.site_endM) ? "0"
						: devFunction.site_endM);

		byte[] bytes = BleCommandBuilder.getParams3Test(data);

		sendData(bytes);

	}



	/**
	 * Payload of 11 bytes: alarm number 3, enabled flag, hour, minute, then one flag for each day
	 * index 0 to 6, wrapped by getParams1Test and sent.
	 */
	private void sendAlarm3Command() {

		byte[] data = new byte[11];
		data[0] = (byte) 3;
		data[1] = (byte) (devFunction.alarm3_alart ? 1 : 0);
		data[2] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm3_h) ? "0"
						: devFunction.alarm3_h);
		data[3] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm3_m) ? "0"
						: devFunction.alarm3_m);
		// Each day byte is 1 when its zero-based index is in the list, so indexes [0, 2] set
		// data[4] and data[6] to 1 and the rest to 0.
		data[4] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(0)) ? 1 : 0);
		data[5] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(1)) ? 1 : 0);
		data[6] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(2)) ? 1 : 0);
		data[7] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(3)) ? 1 : 0);
		data[8] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(4)) ? 1 : 0);
		data[9] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(5)) ? 1 : 0);
		data[10] = (byte) (alarm3Indexes != null
				&& alarm3Indexes.contains(Integer.valueOf(6)) ? 1 : 0);

		byte[] bytes = BleCommandBuilder.getParams1Test(data);

		sendData(bytes);
	}

	/**
	 * Same layout as sendAlarm3Command, with alarm number 2 and the alarm2 fields.
	 */
	private void sendAlarm2Command() {
		byte[] data = new byte[11];
		data[0] = (byte) 2;
		data[1] = (byte) (devFunction.alarm2_alart ? 1 : 0);
		data[2] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm2_h) ? "0"
						: devFunction.alarm2_h);
		data[3] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm2_m) ? "0"
						: devFunction.alarm2_m);
		data[4] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(0)) ? 1 : 0);
		data[5] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(1)) ? 1 : 0);
		data[6] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(2)) ? 1 : 0);
		data[7] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(3)) ? 1 : 0);
		data[8] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(4)) ? 1 : 0);
		data[9] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(5)) ? 1 : 0);
		data[10] = (byte) (alarm2Indexes != null
				&& alarm2Indexes.contains(Integer.valueOf(6)) ? 1 : 0);

		byte[] bytes = BleCommandBuilder.getParams1Test(data);

		sendData(bytes);
	}

	/**
	 * Same layout as sendAlarm3Command, with alarm number 1 and the alarm1 fields.
	 */
	private void sendAlarm1Command() {
		byte[] data = new byte[11];
		data[0] = (byte) 1;
		data[1] = (byte) (devFunction.alarm1_alart ? 1 : 0);
		data[2] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm1_h) ? "0"
						: devFunction.alarm1_h);
		data[3] = (byte) Integer
				.parseInt(TextUtils.isEmpty(devFunction.alarm1_m) ? "0"
						: devFunction.alarm1_m);
		data[4] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(0)) ? 1 : 0);
		data[5] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(1)) ? 1 : 0);
		data[6] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(2)) ? 1 : 0);
		data[7] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(3)) ? 1 : 0);
		data[8] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(4)) ? 1 : 0);
		data[9] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(5)) ? 1 : 0);
		data[10] = (byte) (alarm1Indexes != null
				&& alarm1Indexes.contains(Integer.valueOf(6)) ? 1 : 0);

		byte[] bytes = BleCommandBuilder.getParams1Test(data);

		sendData(bytes);
	}

}
