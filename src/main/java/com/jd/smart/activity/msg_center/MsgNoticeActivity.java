/*
 * Lets the user configure message notifications: sound, vibration and a do-not-disturb window. The
 * state is kept in the "pref_user" preferences. "voice" and "shock" hold "1" or "0", "disturb" is
 * non-empty while the window is on, and "start_time" and "end_time" are read as hour and minute
 * separated by "-". Each change is sent to JPush. applySilenceSettings chooses the notification
 * defaults or an all-day silence. applySilenceTime sends the window built from the four hour and
 * minute string fields. Because applySilenceSettings resets the silence period, callers send the
 * window again afterwards. A bottom-sheet wheel picker edits the start or end time through
 * QuietTimeConfirmListener.
 */
package com.jd.smart.activity.msg_center;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.WheelView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class MsgNoticeActivity extends JDBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox disturbCheckBox, voiceCheckBox, shockCheckBox;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout newMsgLayout, startTimeLayout, endTimeLayout;
    private TextView startTimeText, endTimeText;
    private LinearLayout timeLayout;
    TextView timeContentText;
    /**
     * Two-digit hour and minute strings for the window, converted with Integer.parseInt whenever
     * they are sent to JPush or compared; the picker uses the same values to preselect its wheels.
     */
    String startHour = "00", startMinute = "00", endHour = "00", endMinute = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notice);
        initViews();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("消息设置");
        disturbCheckBox = (CheckBox) findViewById(R.id.disturb_checkbox);
        // This listener is attached before the saved state is restored, so the setChecked calls on
        // this box further down can trigger onCheckedChanged.
        disturbCheckBox.setOnCheckedChangeListener(this);
        voiceCheckBox = (CheckBox) findViewById(R.id.voice_checkbox);
        voiceCheckBox.setChecked(true);
        shockCheckBox = (CheckBox) findViewById(R.id.shock_checkbox);
        shockCheckBox.setChecked(true);
        newMsgLayout = (RelativeLayout) findViewById(R.id.new_msg);
        newMsgLayout.setOnClickListener(this);
        startTimeLayout = (RelativeLayout) findViewById(R.id.msg_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.msg_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) findViewById(R.id.end_time);
        timeLayout = (LinearLayout) findViewById(R.id.show_time);
        timeContentText = (TextView) findViewById(R.id.time_content);

        // An empty "voice" value means no choice has been saved yet, so sound defaults to on and
        // "1" is stored. "0" means off, and any other value means on. The "shock" block below
        // follows the same rule.
        if (((String) PreferenceUtil.getValue(this, "pref_user", "voice", "")).equals("")) {
            voiceCheckBox.setChecked(true);
            PreferenceUtil.putValue(MsgNoticeActivity.this, "pref_user",
                    "voice", "1");
        } else if (((String) PreferenceUtil.getValue(this, "pref_user", "voice", "")).equals("0")) {
            voiceCheckBox.setChecked(false);
        } else {
            voiceCheckBox.setChecked(true);
        }
        if (((String) PreferenceUtil.getValue(this, "pref_user", "shock", "")).equals("")) {
            shockCheckBox.setChecked(true);
            PreferenceUtil.putValue(MsgNoticeActivity.this, "pref_user",
                    "shock", "1");
        } else if (((String) PreferenceUtil.getValue(this, "pref_user", "shock", "")).equals("0")) {
            shockCheckBox.setChecked(false);
        } else {
            shockCheckBox.setChecked(true);
        }
        // Pushes the restored sound and vibration choice to JPush every time the screen is built.
        applySilenceSettings(voiceCheckBox.isChecked(), shockCheckBox.isChecked());
        // Attached only after the restored values are set, so restoring them neither writes
        // preferences nor sends analytics events.
        voiceCheckBox.setOnCheckedChangeListener(this);
        shockCheckBox.setOnCheckedChangeListener(this);
        // If setChecked(true) changes the box's state, the listener attached earlier runs the
        // disturb branch of onCheckedChanged. That branch shows the time row, stores "1" and sends
        // the window.
        if (!((String) PreferenceUtil.getValue(this, "pref_user", "disturb", "")).equals("")) {
            disturbCheckBox.setChecked(true);
            if (!((String) PreferenceUtil.getValue(this, "pref_user", "start_time", "")).equals("")) {
                // A stored value such as "22-30" splits into hour "22" and minute "30" and is
                // shown as "22:30".
                String[] startTime = ((String) PreferenceUtil.getValue(this, "pref_user", "start_time", "")).split("-");
                startHour = startTime[0];
                startMinute = startTime[1];
                startTimeText.setText(startTime[0] + ":" + startTime[1]);
            } else {
                startTimeText.setText("");
            }
            if (!((String) PreferenceUtil.getValue(this, "pref_user", "end_time", "")).equals("")) {
                String[] endTime = ((String) PreferenceUtil.getValue(this, "pref_user", "end_time", "")).split("-");
                endHour = endTime[0];
                endMinute = endTime[1];
                endTimeText.setText(endTime[0] + ":" + endTime[1]);
            } else {
                endTimeText.setText("");
            }
            // The text says the end time falls on the next day, unless the end is later than the
            // start on the same day.
            timeContentText.setText(startHour + ":" + startMinute + "- "
                    + (Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute)
                    > Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute) ? "" : "次日")
                    + endHour + ":" + endMinute
                    + "微联进入勿扰模式，新消息通知不会响铃或振动");
        } else {
            disturbCheckBox.setChecked(false);
            timeContentText.setText("开启勿扰模式，在设置的时间段内，新消息通知时不会响铃或震动。");
        }

    }

    /**
     * Handles all three switches. Sound and vibration changes first reset the JPush notification
     * mode and then send the do-not-disturb window again when it is on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.disturb_checkbox:
                // With nothing saved, the window defaults to 22:00 to 07:00. Only "disturb" is
                // written here; the default times are not stored.
                if (isChecked) {
                    timeLayout.setVisibility(View.VISIBLE);
                    if (!((String) PreferenceUtil.getValue(this, "pref_user", "start_time", "")).equals("")) {
                        String[] startTime = ((String) PreferenceUtil.getValue(this, "pref_user", "start_time", "")).split("-");
                        startHour = startTime[0];
                        startMinute = startTime[1];
                    } else {
                        startHour = "22";
                        startMinute = "00";
                    }
                    if (!((String) PreferenceUtil.getValue(this, "pref_user", "end_time", "")).equals("")) {
                        String[] endTime = ((String) PreferenceUtil.getValue(this, "pref_user", "end_time", "")).split("-");
                        endHour = endTime[0];
                        endMinute = endTime[1];
                    } else {
                        endHour = "07";
                        endMinute = "00";
                    }
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "disturb", "1");
                    // The window is sent only while sound or vibration is on. When both are off,
                    // the all-day silence from applySilenceSettings stays in effect.
                    if (voiceCheckBox.isChecked() || shockCheckBox.isChecked()) {
                        applySilenceTime();
                    }
                    // Example: 22:00 to 07:00 compares 420 with 1320 minutes, so the end time gets
                    // the "次日" prefix. Equal start and end times get it too.
                    timeContentText.setText(startHour + ":" + startMinute + "- "
                            + (Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute)
                            > Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute) ? "" : "次日")
                            + endHour + ":" + endMinute
                            + "微联进入勿扰模式，新消息通知不会响铃或振动");
                    startTimeText.setText(startHour + ":" + startMinute);
                    endTimeText.setText(endHour + ":" + endMinute);

                } else {
                    timeLayout.setVisibility(View.GONE);
                    // An empty "disturb" value means off. The stored start and end times are kept,
                    // so switching back on restores them.
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "disturb", "");
                    // Switching do-not-disturb off clears the push quiet period, unless both
                    // sound and vibration are off. That keeps the all-day silence set by
                    // applySilenceSettings.
                    if (voiceCheckBox.isChecked() || shockCheckBox.isChecked()) {
                        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
                    }
                    startTimeText.setText("");
                    endTimeText.setText("");
                    timeContentText.setText("开启勿扰模式，在设置的时间段内，新消息通知时不会响铃或震动。");
                }
                break;
            case R.id.voice_checkbox:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|68");
                if (isChecked) {
                    // The order matters: applySilenceSettings clears the silence period first, and
                    // the block below then sends the window again if do-not-disturb is on.
                    applySilenceSettings(true, shockCheckBox.isChecked());
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "voice", "1");
                } else {
                    applySilenceSettings(false, shockCheckBox.isChecked());
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "voice", "0");
                }
                if (disturbCheckBox.isChecked() && (voiceCheckBox.isChecked() || shockCheckBox.isChecked())) {
                    applySilenceTime();
                }
                break;
            case R.id.shock_checkbox:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|69");
                if (isChecked) {
                    applySilenceSettings(voiceCheckBox.isChecked(), true);
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "shock", "1");
                } else {
                    applySilenceSettings(voiceCheckBox.isChecked(), false);
                    PreferenceUtil.putValue(MsgNoticeActivity.this,
                            "pref_user", "shock", "0");
                }
                if (disturbCheckBox.isChecked() && (voiceCheckBox.isChecked() || shockCheckBox.isChecked())) {
                    applySilenceTime();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Static and based on the application context, so it can be called without this activity. With
     * both switches off, it sets a 23:59–23:59 silence period. Otherwise it picks the defaults
     * from the two flags; for example, sound on and vibration off gives DEFAULT_SOUND.
     */
    public static void applySilenceSettings(boolean isVoiceEnabled, boolean isShockEnabled) {
        if (!isVoiceEnabled && !isShockEnabled) {
            JPushInterface.setSilenceTime(JDApplication.getInstance().getApplicationContext(), 23, 59, 23, 59);
        } else {
            // Turning sound or vibration on clears the quiet period to 0:00–0:00. This also wipes
            // a do-not-disturb window from applySilenceTime, so the caller re-applies the
            // window afterwards.
            JPushInterface.setSilenceTime(JDApplication.getInstance().getApplicationContext(), 0, 0, 0, 0);
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(JDApplication.getInstance().getApplicationContext());
            if (isVoiceEnabled && isShockEnabled) {
                builder.notificationDefaults = Notification.DEFAULT_ALL;
            } else if (isVoiceEnabled && !isShockEnabled) {
                builder.notificationDefaults = Notification.DEFAULT_SOUND;
            } else if (!isVoiceEnabled && isShockEnabled) {
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
            }
            // The builder is registered under id 1 and replaces whatever builder that id had
            // before.
            JPushInterface.setPushNotificationBuilder(1, builder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.msg_start_time:
                showTimePicker(startTimeText, true);
                break;
            case R.id.msg_end_time:
                showTimePicker(endTimeText, false);
                break;
            case R.id.new_msg:
                startPage(new Intent(MsgNoticeActivity.this, MsgSwitchUI.class));
                break;
            default:
                break;
        }
    }

    /**
     * This method sends the current start and end hour and minute fields to the
     * push service as the quiet period.
     */
    final void applySilenceTime() {
        // All four fields must be digit strings, since Integer.parseInt throws on anything else.
        JPushInterface.setSilenceTime(getApplicationContext(), Integer.parseInt(startHour), Integer.parseInt(startMinute),
                Integer.parseInt(endHour), Integer.parseInt(endMinute));
    }

    /**
     * Builds a bottom dialog with an hour wheel (00–23), a minute wheel (00–59) and two one-item
     * unit wheels. The hour and minute wheels start at the current start or end values, and
     * isStartTime tells the confirm listener which field and label to update.
     */
    private void showTimePicker(TextView time, boolean isStartTime) {
        final Dialog menuDialog = new Dialog(MsgNoticeActivity.this, R.style.dialogTheme1);
        View view = LayoutInflater.from(MsgNoticeActivity.this).inflate(R.layout.msg_time, null);
        menuDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final WheelView hours = (WheelView) view.findViewById(R.id.msg_choose_hour);

        WheelView hourText = (WheelView) view.findViewById(R.id.msg_hour);
        final WheelView minutes = (WheelView) view.findViewById(R.id.msg_choose_minute);
        WheelView minuteText = (WheelView) view.findViewById(R.id.msg_minute);
        // Each index equals its value, so setCurrentItem(Integer.parseInt("07")) selects index 7,
        // which reads "07"; the minute array below works the same way.
        final String[] chooseHours = new String[24];
        for (int i=0; i<=23; i++) {
            if (i < 10) {
                chooseHours[i] = "0"+i;
            } else {
                chooseHours[i] = ""+i;
            }
        }
        AbstractWheelAdapter<String> hourAdapter = new MsgNoticeLeftAdapter(MsgNoticeActivity.this, MsgNoticeActivity.this, chooseHours);
        hourAdapter.setTextColor(Color.parseColor("#000000"));
        hourAdapter.setTextSize(20);
        // Each unit wheel has only one item and always shows item 0.
        String[] hourStr = new String[]{"时"};
        AbstractWheelAdapter<String> hourUnitAdapter = new MsgNoticeRightAdapter(this, MsgNoticeActivity.this, hourStr);
        hourUnitAdapter.setTextColor(Color.parseColor("#000000"));
        hourUnitAdapter.setTextSize(20);
        hourText.setViewAdapter(hourUnitAdapter);
        hourText.setBeautyFlag(true);
        hourText.setCurrentItem(0);
        final String[] minuteStr = new String[]{"分钟"};
        AbstractWheelAdapter<String> minuteUnitAdapter = new MsgNoticeRightPaddedAdapter(MsgNoticeActivity.this, MsgNoticeActivity.this, minuteStr);
        minuteUnitAdapter.setTextColor(Color.parseColor("#000000"));
        minuteUnitAdapter.setTextSize(20);
        minuteText.setViewAdapter(minuteUnitAdapter);
        minuteText.setBeautyFlag(true);
        minuteText.setCurrentItem(0);

        String[] chooseMinutes = new String[60];
        for (int i=0; i<60; i++) {
            if (i < 10) {
                chooseMinutes[i] = "0"+i;
            } else {
                chooseMinutes[i] = ""+i;
            }
        }
        AbstractWheelAdapter<String> minuteAdapter = new MsgNoticeAdapter(MsgNoticeActivity.this, MsgNoticeActivity.this, chooseMinutes);
        minuteAdapter.setTextColor(Color.parseColor("#000000"));
        minuteAdapter.setTextSize(20);

        hours.setViewAdapter(hourAdapter);
        hours.setBeautyFlag(true);
        if (isStartTime) {
            hours.setCurrentItem(Integer.parseInt(startHour));
        } else {
            hours.setCurrentItem(Integer.parseInt(endHour));
        }
        minutes.setViewAdapter(minuteAdapter);
        minutes.setBeautyFlag(true);
        if (isStartTime) {
            minutes.setCurrentItem(Integer.parseInt(startMinute));
        } else {
            minutes.setCurrentItem(Integer.parseInt(endMinute));
        }
        Window window = menuDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.windowstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth();
        // Multiplying before dividing keeps the integer result close; for example, a
        // 1920-pixel-high screen gives 5760 / 7 = 822 pixels.
        params.height = ScreenUtils.getScreenHeight() * 3 / 7;
        window.setAttributes(params);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();

        // The confirm listener gets both wheels, the dialog and the target label, so it can read
        // the chosen values and close the dialog.
        view.findViewById(R.id.msg_sure).setOnClickListener(new QuietTimeConfirmListener(this, menuDialog, isStartTime, hours, minutes, time));
    }

}
