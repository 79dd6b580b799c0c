/*
 * Lets the user pick a birthday on three wheels (year, month and day) and posts it to the profile
 * endpoint. onCreate reads the title, the current value and a request code from the extras.
 * initViews splits that value into the selected year, month and day, shows the age and calls
 * setupWheels. The submit button reads the wheels back through getSelectedBirthday and passes that
 * string to submitBirthday, which hands it and the activity to BirthdaySaveCallback. The
 * submitting flag, saveBirthday and returnResult are package-visible, so that callback can reach
 * them.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.view.WheelTimmerView;
import com.jd.smart.view.wheel.NumericWheelAdapter;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerBirthdayActivity extends JDBaseActivity implements
        View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView rightIcon;
    private String title;
    private String currentValue;
    private int requestCode;

    private TextView subTitleView;
    TextView valueView;
    private TextView typeView;
    private TextView promptView;
    private Button submitButton;

	private int selectedMonth;
	private int selectedYear;
	private int selectedDay;

    /**
     * Lowest year on the year wheel. A wheel index is the year minus this value, so 1990 sits at
     * index 90.
     */
    int minYear =1900;
	private int maxYear = 2100;

    WheelTimmerView yearWheel;
	WheelTimmerView monthWheel;
	WheelTimmerView dayWheel;
	private LinearLayout timerLayout;
    /**
     * Read once in initViews. Its current year is both the top of the year wheel and the base for
     * the shown age.
     */
    Calendar calendar;
    //防止重复提交
    boolean submitting;
    /**
     * Year, then month counted from 1, then day. Any part that is missing falls back to today's
     * value, field by field.
     */
    private String[] currentParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_birthday_detail);
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("name");
            currentValue = getIntent().getExtras().getString("current");
            // A value such as "1990-03-07" gives the parts "1990", "03" and "07".
            currentParts = currentValue.split("-");
            requestCode = getIntent().getExtras().getInt("requestCode");

		}
        initViews();
    }

    private void initViews() {
        calendar = Calendar.getInstance();
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.GONE);
        titleView.setText(title);
        subTitleView = (TextView) findViewById(R.id.od_sub_title);
        subTitleView.setVisibility(View.GONE);
        valueView = (TextView) findViewById(R.id.od_text);
        valueView.setTypeface(FontLoader.loadFont(this, 0));
        // The age is the current year minus the birth year, with month and day ignored, so a birth
        // year 30 years back shows 30. With no parts, the current year itself is shown.
        if(currentParts!=null && currentParts.length>0){
            valueView.setText(calendar.get(Calendar.YEAR)-Integer.parseInt(currentParts[0])+"");
		}else {
            valueView.setText(calendar.get(Calendar.YEAR)+"");
        }


        typeView = (TextView) findViewById(R.id.od_type);
        typeView.setText("周岁");
        promptView = (TextView) findViewById(R.id.od_prompt);
        promptView.setText("上下滑动设置你的生日");
        timerLayout = (LinearLayout) findViewById(R.id.l_timmer);
        if(currentParts!=null && currentParts.length>0){
            selectedYear =Integer.parseInt(currentParts[0]);
        }else {
            selectedYear = calendar.get(Calendar.YEAR);
        }
        if(currentParts!=null && currentParts.length>1){
            // 日期字符串中的月份从1开始，滚轮下标从0开始
            selectedMonth =Integer.parseInt(currentParts[1]) - 1;
        }else {
            selectedMonth = calendar.get(Calendar.MONTH);
        }
        if(currentParts!=null && currentParts.length>2){
            selectedDay =Integer.parseInt(currentParts[2]);
        }else {
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
		yearWheel = (WheelTimmerView) findViewById(R.id.owner_birthday_year);
		monthWheel = (WheelTimmerView) findViewById(R.id.owner_birthday_month);
		dayWheel = (WheelTimmerView) findViewById(R.id.owner_birthday_day);
        setupWheels(selectedYear, selectedMonth,selectedDay);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    public void setupWheels(final int year, final int month, final int day) {
        String[] thirtyOneDay = new  String[] {"1","3","5","7","8","10","12"};
        String[] thirty = new String[] {"4","6","9","11"};
        List<String> thirtyOneDayList = Arrays.asList(thirtyOneDay);
        List<String> thirtyList = Arrays.asList(thirty);
        // The year wheel runs from minYear to the current year, so setCurrentItem(year - minYear)
        // expects year to lie in that range.
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, calendar.get(Calendar.YEAR)));
        yearWheel.setCyclic(true);
        yearWheel.setLabel("年");
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        monthWheel.setLabel("月");
        // month is zero-based here, the same as the wheel index, so 2 means March.
        monthWheel.setCurrentItem(month);
	    dayWheel.setCyclic(true);
        // The day count is chosen by month + 1. Months in the first list get 31 days, months in
        // the second get 30, and the remaining month (February) gets 29 in a leap year and 28
        // otherwise.
        if (thirtyOneDayList.contains(String.valueOf(month + 1))) {
	    	dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
	    } else if (thirtyList.contains(String.valueOf(month + 1))) {
    		dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
    	} else {
    		// Gregorian leap rule: 1996 is a leap year, 2000 is one because it divides by 400, and
    		// 1900 is not because it divides by 100 but not by 400.
    		if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) // 闰年
    			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        	else
            	dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
    	}
        dayWheel.setLabel("日");
        // The day wheel starts at 1, so day 7 is index 6.
        dayWheel.setCurrentItem(day - 1);
        // The year and month listeners are given the same two month lists that chose the day count
        // above.
        BirthdayYearListener wheelListener_year = new BirthdayYearListener(this, thirtyOneDayList, thirtyList);
        BirthdayMonthListener wheelListener_month = new BirthdayMonthListener(this, thirtyOneDayList, thirtyList);
        yearWheel.addChangingListener(wheelListener_year);
        monthWheel.addChangingListener(wheelListener_month);
        int width = ScreenUtils.getScreenWidth();
        float textSize;
        // Text size scales with screen width: 1080 gives 1080 × 0.035 = 37.8, and 1440 gives 1440
        // × 0.03 = 43.2.
        if(width>=1280){
            textSize = width * 0.03f;
        }else {
            textSize = width * 0.035f;
        }
        dayWheel.setTextSize(textSize);
        monthWheel.setTextSize(textSize);
        yearWheel.setTextSize(textSize);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.finishWithAnimation();
                break;
            case R.id.submit:
                // The flag blocks repeat submits until the request ends or is not sent.
                if (!submitting) {
                submitting = true;
                submitBirthday(getSelectedBirthday());
                }
                break;
            default:
                break;
        }

    }

    /**
     * 根据年月日获取生日日期
     */
    public String getSelectedBirthday() {
        StringBuffer Birthdaydate = new StringBuffer();
        // Builds year-month-day from the wheel indexes with no zero padding, so indexes 90, 2 and
        // 6 give "1990-3-7".
        Birthdaydate.append(yearWheel.getCurrentItem()+minYear).append("-").append((monthWheel.getCurrentItem() + 1)).append("-").append((dayWheel.getCurrentItem() + 1));
        return Birthdaydate.toString();
    }

    private void submitBirthday(String member)
    {
        // With no network the request is skipped and the button may be used again.
        if (!NetUtils.checkNetWork()) {
            submitting = false;
            showToast(getString(R.string.warn_no_net_work));
        } else {
            Map<String, String>  params = new HashMap<String, String>();
            params.put("birthday",member);
            String finalParams =HttpUtils.buildParams(params);
            // The same birthday string goes to BirthdaySaveCallback along with the activity.
            HttpUtils.post(ApiUrls.addUserDetailUrl,finalParams,new BirthdaySaveCallback(this,member));
        }
    }

    /**
     * Reads the cached profile object from shared preferences, or creates one marked as existing
     * if none is stored. It sets the birthday only when the title equals the birthday string, then
     * writes the object back. With an empty title nothing is read or written.
     */
    void saveBirthday(Context context,String value){
        if(!TextUtils.isEmpty(title)){
            OwnerMsgModel msg = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg", "owner_profile");

            if (msg == null) {
                msg = new OwnerMsgModel();
                msg.setExist(true);
            }
            if (title.equals(getString(R.string.birthday))) {
                msg.setBirthday(value);
            }
            SerializedPrefUtil.putObject(context, msg, "owner_msg", "owner_profile");
        }
    }

    void returnResult(String value) {
        Intent intent = new Intent();
        intent.putExtra("data", value);
        // The request code taken from the extras is returned as the result code.
        setResult(requestCode, intent);
        finishWithAnimation();
    }

}
