/*
 * Screen for choosing how a timer repeats: once, daily, or a set of weekdays numbered 1 (Monday)
 * to 7 (Sunday), each shown as a selected icon. The initial choice comes from the "content" extra,
 * an underscore-separated string whose second and third parts decide the mode. On confirm the
 * choice is returned as "*" for once, "**" for daily, or a comma list such as "1,3,5". Once, daily
 * and single days exclude each other, and selecting all seven days turns into daily.
 */
package com.jd.smart.activity.timer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

/**
 * 设置定时及倒计时时间重复周期
 */
public class TimerRepeatActivity extends JDBaseActivity implements
        View.OnClickListener {

    /**
     * The icons' selected states hold the whole choice; the layouts around them only receive taps.
     */
    private ImageView onceIcon;
    private RelativeLayout onceLayout;
    private ImageView dailyIcon;
    private RelativeLayout dailyLayout;

    private ImageView mondayIcon;
    private RelativeLayout mondayLayout;
    private ImageView tuesdayIcon;
    private RelativeLayout tuesdayLayout;
    private ImageView wednesdayIcon;
    private RelativeLayout wednesdayLayout;
    private ImageView thursdayIcon;
    private RelativeLayout thursdayLayout;
    private ImageView fridayIcon;
    private RelativeLayout fridayLayout;
    private ImageView saturdayIcon;
    private RelativeLayout saturdayLayout;
    private ImageView sundayIcon;
    private RelativeLayout sundayLayout;

    /**
     * For days 1–7, passing true toggles the icon (selected becomes unselected and the reverse)
     * and passing false leaves it as it is. Any other number, such as 0, sets all seven icons to
     * isChecked, which is how the week is cleared.
     */
    private void setDayChecked(int which, boolean isChecked) {
        switch (which) {
            case 1:
                mondayIcon.setSelected(mondayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 2:
                tuesdayIcon.setSelected(tuesdayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 3:
                wednesdayIcon.setSelected(wednesdayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 4:
                thursdayIcon.setSelected(thursdayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 5:
                fridayIcon.setSelected(fridayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 6:
                saturdayIcon.setSelected(saturdayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            case 7:
                sundayIcon.setSelected(sundayIcon.isSelected() ? !isChecked
                        : isChecked);
                break;
            default:
                mondayIcon.setSelected(isChecked);
                tuesdayIcon.setSelected(isChecked);
                wednesdayIcon.setSelected(isChecked);
                thursdayIcon.setSelected(isChecked);
                fridayIcon.setSelected(isChecked);
                saturdayIcon.setSelected(isChecked);
                sundayIcon.setSelected(isChecked);
                break;
        }
    }

    /**
     * Null or empty input means once. Otherwise the string needs at least three parts: a third
     * part of "*" means daily when the second is also "*" and once otherwise, and any other third
     * part is a comma list of day numbers. For example "x_*_1,3" selects Monday and Wednesday.
     */
    private void applyRepeatContent(String prevRepeatContent) {
        if (TextUtils.isEmpty(prevRepeatContent)) {
            setOnceChecked(true);
            setDailyChecked(false);

            setDayChecked(0, false);
            return;
        }
        String[] parts = prevRepeatContent.split("_");
        if (parts[2].equals("*")) {
            if (parts[1].equals("*")) {
                setDailyChecked(true);
                setOnceChecked(false);

                setDayChecked(0, false);
            } else {
                setOnceChecked(true);
                setDailyChecked(false);

                setDayChecked(0, false);
            }
        } else {
            setOnceChecked(false);
            setDailyChecked(false);
            String[] days = parts[2].split(",");
            for (String day : days) {
                // Each listed day is toggled, so a day listed twice, as in "1,1", ends up in its
                // starting state.
                setDayChecked(Integer.valueOf(day), true);
            }
        }
    }

    private void setOnceChecked(boolean isChecked) {
        onceIcon.setSelected(isChecked);
    }

    private void setDailyChecked(boolean isChecked) {
        dailyIcon.setSelected(isChecked);
    }

    /**
     * Switches to daily once all seven days are selected. With no day selected, splitting ""
     * yields one element, so nothing collapses.
     */
    private void collapseFullWeek() {
        String prevRepeatContent = getSelectedDays();

        String parts[] = prevRepeatContent.split(",");
        if (parts.length == 7) {
            setDailyChecked(true);
            setOnceChecked(false);

            setDayChecked(0, false);
        }
    }

    /**
     * Builds the selected days in ascending order and drops the trailing comma, for example Monday
     * and Friday give "1,5"; with none selected it returns "".
     */
    private String getSelectedDays() {
        StringBuffer stringBuffer = new StringBuffer();
        if (mondayIcon.isSelected()) {
            stringBuffer.append("1,");
        }
        if (tuesdayIcon.isSelected()) {
            stringBuffer.append("2,");
        }
        if (wednesdayIcon.isSelected()) {
            stringBuffer.append("3,");
        }
        if (thursdayIcon.isSelected()) {
            stringBuffer.append("4,");
        }
        if (fridayIcon.isSelected()) {
            stringBuffer.append("5,");
        }
        if (saturdayIcon.isSelected()) {
            stringBuffer.append("6,");
        }
        if (sundayIcon.isSelected()) {
            stringBuffer.append("7,");
        }
        if (stringBuffer != null && stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * Once wins over daily, which wins over the day list. If a day is toggled off so that nothing
     * is selected, the returned content is "".
     */
    private void returnRepeatContent() {
        Intent intent = new Intent();
        if (onceIcon.isSelected()) {
            intent.putExtra("content", "*");
        } else if (dailyIcon.isSelected()) {
            intent.putExtra("content", "**");
        } else {
            intent.putExtra("content", getSelectedDays());
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_once:
                setOnceChecked(true);
                setDailyChecked(false);

                setDayChecked(0, false);
                break;
            case R.id.layout_daily:
                setDailyChecked(true);
                setOnceChecked(false);

                setDayChecked(0, false);
                break;
            // Tapping a day toggles it and clears once and daily, then checks whether the full
            // week is now selected.
            case R.id.layout_monday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(1, true);

                collapseFullWeek();
                break;
            case R.id.layout_tuesday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(2, true);

                collapseFullWeek();
                break;
            case R.id.layout_wednesday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(3, true);

                collapseFullWeek();
                break;
            case R.id.layout_thursday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(4, true);

                collapseFullWeek();
                break;
            case R.id.layout_friday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(5, true);

                collapseFullWeek();
                break;
            case R.id.layout_saturday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(6, true);

                collapseFullWeek();
                break;
            case R.id.layout_sunday:
                setOnceChecked(false);
                setDailyChecked(false);

                setDayChecked(7, true);
                collapseFullWeek();
                break;
            case R.id.btn_confirm:
                returnRepeatContent();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_repeat);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("编辑重复周期");
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        onceIcon = (ImageView) findViewById(R.id.iv_once);
        onceLayout = (RelativeLayout) findViewById(R.id.layout_once);
        onceLayout.setOnClickListener(this);
        dailyIcon = (ImageView) findViewById(R.id.iv_daily);
        dailyLayout = (RelativeLayout) findViewById(R.id.layout_daily);
        dailyLayout.setOnClickListener(this);

        mondayIcon = (ImageView) findViewById(R.id.iv_monday);
        mondayLayout = (RelativeLayout) findViewById(R.id.layout_monday);
        mondayLayout.setOnClickListener(this);
        tuesdayIcon = (ImageView) findViewById(R.id.iv_tuesday);
        tuesdayLayout = (RelativeLayout) findViewById(R.id.layout_tuesday);
        tuesdayLayout.setOnClickListener(this);
        wednesdayIcon = (ImageView) findViewById(R.id.iv_wednesday);
        wednesdayLayout = (RelativeLayout) findViewById(R.id.layout_wednesday);
        wednesdayLayout.setOnClickListener(this);
        thursdayIcon = (ImageView) findViewById(R.id.iv_thursday);
        thursdayLayout = (RelativeLayout) findViewById(R.id.layout_thursday);
        thursdayLayout.setOnClickListener(this);
        fridayIcon = (ImageView) findViewById(R.id.iv_friday);
        fridayLayout = (RelativeLayout) findViewById(R.id.layout_friday);
        fridayLayout.setOnClickListener(this);
        saturdayIcon = (ImageView) findViewById(R.id.iv_saturday);
        saturdayLayout = (RelativeLayout) findViewById(R.id.layout_saturday);
        saturdayLayout.setOnClickListener(this);
        sundayIcon = (ImageView) findViewById(R.id.iv_sunday);
        sundayLayout = (RelativeLayout) findViewById(R.id.layout_sunday);
        sundayLayout.setOnClickListener(this);

        // Without an intent the screen starts as once, through the empty-content path.
        Intent intent = getIntent();
        if (intent != null) {
            String preRepeatContent = intent.getStringExtra("content");
            applyRepeatContent(preRepeatContent);
        } else {
            applyRepeatContent("");
        }
    }
}
