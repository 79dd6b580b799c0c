/*
 * Screen for picking either a clock time (timing tab) or a countdown duration on hour and minute
 * wheels, returning the choice with the server time to the caller. Confirm does not return at
 * once: it posts a server-time request whose reply goes to TimerPickerTimeHandler. checkServerTime
 * parses such a reply and either returns the selection or first shows a notice about the clock
 * gap. The selected tab and the wheel positions decide what confirmSelection returns, and
 * updateConfirmButton keeps the button disabled for a zero countdown.
 */
package com.jd.smart.activity.timer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提供定时/倒计时时间配置
 */
public class TimerPickerActivty extends JDBaseActivity implements
        View.OnClickListener {

    /**
     * The selected state of these tabs, not timerType, is what confirmSelection reads to pick the
     * wheels.
     */
    private TextView timingTab;
    private TextView countdownTab;

    private WheelView timingHourWheel;
    private WheelView timingMinuteWheel;
    private LinearLayout timingLayout;

    private WheelView countdownHourWheel;
    private WheelView countdownMinuteWheel;
    private LinearLayout countdownLayout;

    private Button confirmButton;

    /**
     * server_time from the last parsed reply, sent back to the caller in the result intent.
     */
    private String serverTime;

    /**
     * Created on first use by showPromptDialog and reused afterwards; dismissed in onDestroy.
     */
    private PromptDialog promptDialog;

    // 0: 定时, 1: 倒计时
    private int timerType = 0;

    /**
     * Parses the server-time reply, which nests the result as a JSON string that must be parsed a
     * second time. If the local clock differs from server_time by more than gap_second minutes, a
     * notice is shown first; otherwise the selection is returned at once. Any parse failure is
     * printed and reported with a toast, so nothing is returned and the picker stays open.
     */
    void checkServerTime(String responseString) {
        try {
            JSONObject root = new JSONObject(responseString);
            String resultString = root.getString("result");
            JSONObject result = new JSONObject(resultString);
            serverTime = result.optString("server_time");

            // Defaults to "0", in which case any gap of a whole minute or more triggers the
            // notice.
            String maxGapMinute = result.optString("gap_second", "0");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date currentDate = Calendar.getInstance().getTime();
            String current = sdf.format(currentDate);
            // Formatting and re-parsing drops the seconds, so local and server times are compared
            // at minute precision.
            long longOfToday = sdf.parse(current).getTime();
            // server_time must match yyyy-MM-dd HH:mm; anything else, including an empty value,
            // throws into the catch.
            long longOfServer = sdf.parse(serverTime).getTime();
            int maxMinute = Integer.valueOf(maxGapMinute);
            // Despite its name this holds seconds: local 10:05 against server 10:02 gives 180, and
            // 180 / 60 = 3 minutes, which exceeds a limit of 2.
            int gapMinute = (int) ((longOfToday - longOfServer) / 1000);
            if (Math.abs(gapMinute / 60) > maxMinute) {
                StringBuffer promptText = new StringBuffer();
                promptText.append("检测到您的手机时间比北京时间");
                // A positive gap means the phone's clock is ahead of the server.
                if (gapMinute > 0) {
                    promptText.append("快" + Math.abs(gapMinute / 60));
                } else {
                    promptText.append("慢" + Math.abs(gapMinute / 60));
                }
                promptText.append("分钟，我们将按北京时间执行。");
                // The selection is not returned on this path; what follows depends on the
                // listeners set on the dialog.
                showPromptDialog(promptText.toString());
            } else {
                confirmSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("获取服务器时间失败，请重试");
        }
    }

    /**
     * Reuses one dialog: the title text is set before show(), then the title view is looked up and
     * the button text, listeners and flags are applied again on every call.
     */
    void showPromptDialog(String prompt) {
        if (promptDialog == null) {
            promptDialog = new PromptDialog(activity,
                    R.style.jdPromptDialog);
        }
        promptDialog.title = prompt;
        promptDialog.show();

        TextView tv = (TextView) promptDialog.findViewById(R.id.title);
        // Lets TextGravityListener act on the title once the new text has been laid out.
        tv.getViewTreeObserver().addOnGlobalLayoutListener(
                new TextGravityListener(this, tv));
        promptDialog.setConfirmText("我知道了");
        // Outside taps do not close the notice and the cancel button is hidden, leaving the
        // confirm button as the way to acknowledge it.
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setCancelVisibility(View.GONE);
        promptDialog.setConfirmListener(new TimerPickerClickListener(this));
        promptDialog
                .setOnDismissListener(new TimerPickerDismissListener(this));
    }

    /**
     * Labels are zero-padded "00".."23" and "00".."59", so a wheel's item index equals the value
     * it shows. The start position comes from the timingH/timingM extras when they are all digits,
     * for example "07" selects item 7; otherwise it is the current local time.
     */
    private void initTimingWheels() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = i + "";
            }
        }

        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = i + "";
            }
        }

        AbstractWheelAdapter<String> hourAdapter = new HourPickerAdapter(
                TimerPickerActivty.this, TimerPickerActivty.this, hours);
        hourAdapter.setTextSize(20);
        hourAdapter.setTextColor(0xFF1DB2F0);
        timingHourWheel.setViewAdapter(hourAdapter);
        timingHourWheel.setBeautyFlag(true);
        // Cyclic, so scrolling past 23 wraps back to 00.
        timingHourWheel.setCyclic(true);
        timingHourWheel.setCenterStyle(R.drawable.wheel_center1, 0);

        AbstractWheelAdapter<String> minuteAdapter = new MinutePickerAdapter(
                TimerPickerActivty.this, TimerPickerActivty.this, minutes);
        minuteAdapter.setTextSize(20);
        minuteAdapter.setTextColor(0xFF1DB2F0);
        timingMinuteWheel.setViewAdapter(minuteAdapter);
        timingMinuteWheel.setBeautyFlag(true);
        timingMinuteWheel.setCyclic(true);
        timingMinuteWheel.setCenterStyle(R.drawable.wheel_center1, 0);

        String timingH = getIntent().getStringExtra("timingH");
        if ((timingH != null) && TextUtils.isDigitsOnly(timingH)) {
            timingHourWheel.setCurrentItem(Integer.parseInt(timingH));
        } else {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            timingHourWheel.setCurrentItem(hour);
        }

        String timingM = getIntent().getStringExtra("timingM");
        if ((timingM != null) && TextUtils.isDigitsOnly(timingM)) {
            timingMinuteWheel.setCurrentItem(Integer.parseInt(timingM));
        } else {
            Calendar calendar = Calendar.getInstance();
            int minuteOfHour = calendar.get(Calendar.MINUTE);
            timingMinuteWheel.setCurrentItem(minuteOfHour);
        }
    }

    /**
     * Same labels as the timing wheels, but the start position defaults to 0 when the
     * countdownH/countdownM extras are absent or not all digits. Both wheels also get change
     * listeners.
     */
    private void initCountdownWheels() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = i + "";
            }

        }

        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = i + "";
            }
        }

        AbstractWheelAdapter<String> hourAdapter = new RepeatPickerAdapter(
                TimerPickerActivty.this, TimerPickerActivty.this, hours);
        hourAdapter.setTextSize(20);
        hourAdapter.setTextColor(0xFF1DB2F0);
        countdownHourWheel.setViewAdapter(hourAdapter);
        countdownHourWheel.setBeautyFlag(true);
        countdownHourWheel.setCyclic(true);
        countdownHourWheel.setCenterStyle(R.drawable.wheel_center1, 0);
        countdownHourWheel.addChangeListener(new HourWheelListener(this));

        AbstractWheelAdapter<String> minuteAdapter = new WeekPickerAdapter(
                TimerPickerActivty.this, TimerPickerActivty.this, minutes);
        minuteAdapter.setTextSize(20);
        minuteAdapter.setTextColor(0xFF1DB2F0);
        countdownMinuteWheel.setViewAdapter(minuteAdapter);
        countdownMinuteWheel.setBeautyFlag(true);
        countdownMinuteWheel.setCyclic(true);
        countdownMinuteWheel.setCenterStyle(R.drawable.wheel_center1, 0);
        countdownMinuteWheel.addChangeListener(new MinuteWheelListener(this));

        String timingH = getIntent().getStringExtra("countdownH");
        if ((timingH != null) && TextUtils.isDigitsOnly(timingH)) {
            countdownHourWheel.setCurrentItem(Integer.parseInt(timingH));
        } else {
            countdownHourWheel.setCurrentItem(0);
        }

        String timingM = getIntent().getStringExtra("countdownM");
        if ((timingM != null) && TextUtils.isDigitsOnly(timingM)) {
            countdownMinuteWheel.setCurrentItem(Integer.parseInt(timingM));
        } else {
            countdownMinuteWheel.setCurrentItem(0);
        }
    }

    /**
     * Timing values are always valid, so the button is enabled on that tab; on the countdown tab
     * 00:00 is a zero duration and disables it.
     */
    final void updateConfirmButton() {
        if (timerType == 0) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.timer_shape_bg);
        } else if (timerType == 1) {
            int hour = countdownHourWheel.getCurrentItem();
            int minute = countdownMinuteWheel.getCurrentItem();
            if (hour == 0 && minute == 0) {
                confirmButton.setEnabled(false);
                confirmButton
                        .setBackgroundResource(R.drawable.timer_shape_bg_unchecked);
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.timer_shape_bg);
            }
        }
    }

    /**
     * timerType and the tab states are changed together so that updateConfirmButton checks the
     * right tab.
     */
    private void selectTimingTab() {
        timerType = 0;
        timingTab.setSelected(true);
        countdownTab.setSelected(false);
        timingLayout.setVisibility(View.VISIBLE);
        countdownLayout.setVisibility(View.GONE);
        updateConfirmButton();
    }

    private void selectCountdownTab() {
        timerType = 1;
        timingTab.setSelected(false);
        countdownTab.setSelected(true);
        timingLayout.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.VISIBLE);
        updateConfirmButton();
    }

    /**
     * Returns the selection as "HH:mm", for example hour 7 and minute 5 give "07:05". A countdown
     * of 00:00 is refused with a toast even though the button is disabled for it, because this
     * method can also be reached from checkServerTime. If neither tab is selected, "00:00" is
     * returned with the current timerType.
     */
    final void confirmSelection() {
        String content = "00:00";
        if (timingTab.isSelected()) {
            timerType = 0;
            int hour = timingHourWheel.getCurrentItem();
            int minute = timingMinuteWheel.getCurrentItem();
            content = String.format(Locale.CHINA, "%02d:%02d", hour, minute);
        } else if (countdownTab.isSelected()) {
            timerType = 1;
            int hour = countdownHourWheel.getCurrentItem();
            int minute = countdownMinuteWheel.getCurrentItem();
            if (hour == 0 && minute == 0) {
                showToast("请选择有效时间");
                return;
            }
            content = String.format(Locale.CHINA, "%02d:%02d", hour, minute);
        }
        Intent intent = new Intent();
        intent.putExtra("server_time", serverTime);
        intent.putExtra("content", content);
        intent.putExtra("timerType", timerType);
        // The caller receives server_time, content and timerType as extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * POST with no body; TimerPickerTimeHandler receives the reply together with this activity.
     */
    private void requestServerTime() {
        String url = "https://api.example/f/service/getServerTime";
        HttpUtils.post(url, (StringEntity) null,
                (ResponseCallback) new TimerPickerTimeHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timing:
                selectTimingTab();
                break;
            case R.id.tv_countdown:
                selectCountdownTab();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Confirm starts the server-time check instead of returning the selection directly.
            case R.id.btn_confirm:
                requestServerTime();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_picker);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("编辑定时时间");

        timingTab = (TextView) findViewById(R.id.tv_timing);
        countdownTab = (TextView) findViewById(R.id.tv_countdown);

        timingTab.setOnClickListener(this);
        countdownTab.setOnClickListener(this);

        timingHourWheel = (WheelView) findViewById(R.id.wv_timing_hour);
        timingMinuteWheel = (WheelView) findViewById(R.id.wv_timing_minute);
        timingLayout = (LinearLayout) findViewById(R.id.layout_timing);

        countdownHourWheel = (WheelView) findViewById(R.id.wv_countdown_hour);
        countdownMinuteWheel = (WheelView) findViewById(R.id.wv_countdown_minute);
        countdownLayout = (LinearLayout) findViewById(R.id.layout_countdown);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // The timing tab is shown first, matching timerType's initial value of 0.
        timingTab.setSelected(true);
        countdownTab.setSelected(false);
        timingLayout.setVisibility(View.VISIBLE);
        countdownLayout.setVisibility(View.GONE);

        // Both wheel sets are built now, so switching tabs later needs no setup.
        initTimingWheels();
        initCountdownWheels();

        // Runs last, once the wheels and the tab state exist.
        updateConfirmButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing an open dialog here keeps it from outliving the activity's window.
        dismissPromptDialog();
    }

    final void dismissPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }
}
