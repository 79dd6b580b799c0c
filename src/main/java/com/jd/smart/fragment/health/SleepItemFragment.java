/*
 * Main sleep screen. It fetches a device's sleep records around a chosen day and shows each record
 * as a ViewPager page built from SleepCommonFragmentItem. Summary texts show the total, light,
 * deep, falling-asleep and awake time, plus the date and weekday, for the selected page. initData
 * seeds the pager with an empty placeholder and asks for today's data. New records are inserted at
 * the front of the adapter, so index 0 is the oldest day and the last index the newest. Previous
 * and next buttons move through the pages, and the previous button fetches the day before
 * currentDate when it is already on the first page. A static helper merges several records of one
 * night into one.
 */
package com.jd.smart.fragment.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.activity.health_program.HealthProgramDetailActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.health.HealthMoreCtrler;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.SleepDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.CustomerToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠主页面
 */
public class SleepItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * deviceId is set only on the field, not in the arguments, so onCreate has nothing to restore
     * if the system recreates this instance.
     */
    public static Fragment createFragment(String action, String deviceId) {
        SleepItemFragment sleepItemFragment =  new SleepItemFragment();
        sleepItemFragment.deviceId = deviceId;
        return sleepItemFragment;
    }
    /**
     * deviceId goes both on the field and into the arguments, so onCreate can recover it after the
     * fragment is recreated.
     */
    public static SleepItemFragment newInstanceWithDevice(String deviceId) {
        SleepItemFragment fragment = new SleepItemFragment();
        fragment.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // showSleepDetail ignores its argument and reads pager.getCurrentItem() itself.
        showSleepDetail(position);
    }
    
    SleepItemPagerAdapter pagerAdapter;
    GestureDetector gestureDetector;
    View rootView;
    PullToRefreshScrollView refreshScrollView;

    GridView descGrid;
    View articleList;
    public String deviceId;

    /**
     * merges several sleep records into one, counting the gaps between them as awake time
     */
    public static SleepDetailInfo mergeSleepDetails(List<SleepDetailInfo> sleepInfoList) {
        // A null or empty list yields null.
        SleepDetailInfo result = null;
        List<Integer> tmpData = new ArrayList<Integer>();
        if (sleepInfoList != null && sleepInfoList.size() > 0) {
            // sort by start time
            Collections.sort(sleepInfoList, new SleepStartTimeComparator());
            result = new SleepDetailInfo();
            int totalSleepTime = 0;
            int deepSleepTime = 0;
            int lightSleepTime = 0;
            int beforeSleepTime = 0;
            int wakeSleepTime = 0;
            for (int i = 0; i < sleepInfoList.size(); i++) {
                SleepDetailInfo detail = sleepInfoList.get(i);

                int deep = (int) NumberUtils.parseNumber(detail.sleep_deep_minutes);
                int befor = (int) NumberUtils.parseNumber(detail.sleep_drop_minutes);
                int wake = (int) NumberUtils.parseNumber(detail.sleep_awake_minutes);
                int total = (int) NumberUtils.parseNumber(detail.sleep_total_minutes);
                int lighe = (int) NumberUtils.parseNumber(detail.sleep_light_minutes);
                long interval = detail.metric_interval;

                totalSleepTime += total;
                deepSleepTime += deep;
                beforeSleepTime += befor;
                wakeSleepTime += wake;
                lightSleepTime += lighe;

                // begining sleep time
                if (i == 0) {
                    result.sleep_start_time = detail.sleep_start_time;
                }
                // end sleep time
                if (i == sleepInfoList.size() - 1) {
                    result.sleep_end_time = detail.sleep_end_time;
                }
                // Each pass overwrites the interval, so the result carries the last record's
                // interval, while each record's own slots and gap are sized with its own interval.
                result.metric_interval = interval;
                // A record with no per-slot array gets one built from its minute totals, as blocks
                // in this order: falling asleep (3), light (1), awake (0), deep (2). Example with
                // interval 300 s and 10 falling-asleep minutes: 10*60/300 = 2 slots of state 3.
                // The interval must be non-zero, because long division by zero throws.
                if (detail.sleep_detail == null || detail.sleep_detail.length == 0) {
                    long beforesize = befor * 60 / interval;
                    long lightsize = lighe * 60 / interval;
                    long wakesize = wake * 60 / interval;
                    long deepsize = deep * 60 / interval;
                    tmpData.addAll(buildStateList(beforesize, 3));
                    tmpData.addAll(buildStateList(lightsize, 1));
                    tmpData.addAll(buildStateList(wakesize, 0));
                    tmpData.addAll(buildStateList(deepsize, 2));
                } else {
                    tmpData.addAll(toIntegerList(detail.sleep_detail));
                }

                // Between two records the gap counts as awake time. Example: one ends at 01:00 and
                // the next starts at 01:30, so during = 1800 s. That adds 30 awake minutes and
                // 1800/300 = 6 slots of state 0. If the records overlap, during is negative: awake
                // minutes shrink and no slots are added. The total minutes are not raised by the
                // gap.
                if (i < sleepInfoList.size() - 1) {
                    // 不是最后一条,算出经过时间把该时间段设置为清醒模式（count for wake
                    // time）
                    long endTime = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ",
                            detail.sleep_end_time).getTime();
                    long startNextTime = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ",
                            sleepInfoList.get(i + 1).sleep_start_time).getTime();
                    long during = (startNextTime - endTime) / 1000;
                    wakeSleepTime += during / 60;
                    tmpData.addAll(buildStateList(during / interval, 0));
                }
            }
            // toIntArray gives null when no slots were gathered.
            result.sleep_detail = toIntArray(tmpData);
            result.sleep_total_minutes = "" + totalSleepTime;
            result.sleep_deep_minutes = "" + deepSleepTime;
            result.sleep_drop_minutes = "" + beforeSleepTime;
            result.sleep_awake_minutes = "" + wakeSleepTime;
            result.sleep_light_minutes = "" + lightSleepTime;

        }
        return result;
    }

    /**
     * A size of zero or less returns an empty list.
     */
    public static List<Integer> buildStateList(long size, int state) {
        List<Integer> result = new ArrayList<Integer>();
        for (long i = 0; i < size; i++) {
            result.add(state);
        }
        return result;
    }

    /**
     * data must be non-null, because the enhanced for loop dereferences it. The only caller passes
     * a non-empty array.
     */
    public static List<Integer> toIntegerList(int[] data) {

        List<Integer> result = new ArrayList<Integer>();
        for (int i : data) {
            result.add(i);
        }
        return result;
    }

    public static int[] toIntArray(List<Integer> list) {
        // Null or empty input returns null, not a zero-length array.
        if (list == null || list.size() <= 0) {
            return null;
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Converts minutes to hours for display. Whole hours print without decimals, for example 120
     * gives "2". Other values get one decimal, for example 90 gives "1.5" and 100 gives "1.7".
     */
    private void setHourText(int total, TextView textView) {
        float hour = (float) total / (float) 60;
        int hour_int = (int) hour;
        boolean equal = hour == hour_int;
        textView.setText(equal ? "" + hour_int : new DecimalFormat("##0.0").format(hour));
        textView.setTypeface(FontLoader.loadFont(activity, 0));
    }
    
    private void requestSleepData(long timeMiles,boolean backSleepData,boolean animate) {
        // Without a device, no request is made; the root view, hidden in onCreateView, is just
        // made visible.
        if (TextUtils.isEmpty(deviceId)) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            long rangeSize = 12; // 查询前6小时到后12小时的数据
            // rangeSize / 2 is evaluated first, so the window runs from 6 hours before timeMiles
            // to 12 hours after it. From midnight, that is 18:00 of the previous day to 12:00.
            long startDateNum = timeMiles - rangeSize / 2 * DateUtils.ONE_HOUR_MILLIS;
            String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", startDateNum);
            String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", timeMiles
                    + rangeSize * DateUtils.ONE_HOUR_MILLIS);
            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("deviceId", deviceId );
            // The window is kept in fields and also handed to the callback with the animate and
            // backSleepData flags.
            this.endDate = endDate;
            urlParams.put("end_date", endDate);
            this.startDate = startDate;
            urlParams.put("start_date", startDate);
            HttpUtils.post(ApiUrls.sleepDeviceDataUrl,
                    HttpUtils.buildParams(urlParams), new SleepDataCallback(this, animate, timeMiles,startDate, endDate, backSleepData));
        }
    }

    public String startDate;
    public String endDate;
    /**
     * Null or non-numeric text gives 0 and the exception is logged, so summary texts show zero
     * rather than crashing.
     */
    private int parseIntSafe(String data) {
        int result = 0;
        try {
            result = Integer.parseInt(data);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        return result;
    }


    private void setSleepDurationText(int durationMinutes, TextView textView) {
        // Example: 135 minutes gives h = 2 and mi = 15, both shown in the accent colour. When
        // minutes are 0, the minutes part is left out.
        int h = durationMinutes / 60;
        int mi = durationMinutes % 60;
        textView.setText(Html.fromHtml("已睡眠" + "<font color='#694fb7'>" + h + "</font>"
                + "小时" + (mi > 0 ? "<font color='#694fb7'>" + mi + "</font>" + "分钟" : "")));
    }
    
    private void initData() {
        ArrayList<SleepDescModel> list = new ArrayList<SleepDescModel>();
        String [] descTexts = new String [] {
                "要睡多少","要怎样睡","不良睡法","优质睡眠"
        };
        int [] descIcons = new int [] {
                R.drawable.sleep_desc_1,R.drawable.sleep_desc_2,R.drawable.sleep_desc_3,R.drawable.sleep_desc_4
        };
        String [] desc_article_ids = new String [] {
                "496","497","498","499"
        };
        // The three arrays are read in parallel by index and must have the same length as
        // descTexts.
        for(int i = 0; i < descTexts.length; i++) {
            list.add(new SleepDescModel(descTexts[i], descIcons[i], desc_article_ids[i]));
        }
        SleepDescAdapter descAdapter = new SleepDescAdapter(activity,list);
        descGrid.setAdapter(descAdapter);
        descGrid.setOnItemClickListener(this);


        healthMoreCtrler = new HealthMoreCtrler(articleList,getChildFragmentManager());
        // The same code string is sent as the "data" extra when moreInfo is clicked.
        healthMoreCtrler.loadData("02");
        // Formatting to a date-only string and parsing it back cuts the current time down to local
        // midnight.
        long time = DateUtils.parseDate("yyyy-MM-dd",
                DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis())).getTime();
        pagerAdapter.getItems().clear();
        // The placeholder spans 22:00 of the previous day to 06:00 today, so a page exists before
        // any response arrives.
        SleepDetailInfo detailInfo = new SleepDetailInfo();
        detailInfo.sleep_start_time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
                 time - 2*DateUtils.ONE_HOUR_MILLIS);
        detailInfo.sleep_end_time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
                time + 6*DateUtils.ONE_HOUR_MILLIS);
        pagerAdapter.addItem(detailInfo);
        pagerAdapter.notifyDataSetChanged();
        // The placeholder's minute fields are unset, so parseIntSafe turns them into zeros for the
        // first display.
        showSleepDetail(0);
        // currentDate must be set before the request, since loadPreviousDay counts back from it.
        currentDate = time;
        requestSleepData(currentDate,true,false);
    }
    
    final void showSleepDetail(int pos) {
        // The adapter must not be empty here, or get throws. If the end time cannot be parsed, the
        // date and weekday texts keep their old values.
        SleepDetailInfo detailInfo = pagerAdapter.getItems().get(pager.getCurrentItem());
        int totalSleepTime = parseIntSafe(detailInfo.sleep_total_minutes);
        int lightSleepTime = parseIntSafe(detailInfo.sleep_light_minutes);
        int deepSleepTime = parseIntSafe(detailInfo.sleep_deep_minutes);
        int beforeSleepTime = parseIntSafe(detailInfo.sleep_drop_minutes);
        int wakeSleepTime = parseIntSafe(detailInfo.sleep_awake_minutes);
        setSleepDurationText(totalSleepTime, totalSleepText);
        Calendar calendar = Calendar.getInstance();
        Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", detailInfo.sleep_end_time);
        if(date != null) {
            calendar.setTime(date);
            dateText.setText(DateUtils.formatMillis("MM-dd",date.getTime()));
            weekText.setText(DateUtils.getWeekdayName(date.getTime()));
        }

        setHourText(lightSleepTime, lightHourText);
        setHourText(deepSleepTime, deepHourText);
        setHourText(beforeSleepTime, beforeSleepText);
        setHourText(wakeSleepTime, wakeHourText);
    
    }
    
    /**
     * Every record is inserted at index 0, so older days push newer ones to higher positions.
     */
    class SleepItemPagerAdapter extends FragmentStatePagerAdapter {

        private List<SleepDetailInfo> items = new ArrayList<SleepDetailInfo>();
        public SleepItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<SleepDetailInfo> getItems() {
            return this.items;
        }

        public void addItem(SleepDetailInfo detailInfo) {
            if (this.items == null) {
                this.items = new ArrayList<SleepDetailInfo>();
            }
            this.items.add(0, detailInfo);
        }

        public void addItems(List<SleepDetailInfo> detailInfos) {
            if (this.items == null) {
                this.items = detailInfos;
            } else {
                this.items.addAll(0, detailInfos);
            }
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SleepCommonFragmentItem.newInstance(this.items.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page. This is needed because
            // inserting at the front shifts which record each position holds.
            return POSITION_NONE;
        }
    }
    
    ViewPager pager;
    View previousButton;
    View nextButton;
    TextView totalSleepText;
    TextView dateText;
    TextView weekText;
    TextView lightHourText;
    TextView deepHourText;
    TextView beforeSleepText;
    TextView wakeHourText;
    HealthMoreCtrler healthMoreCtrler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills deviceId when a factory did not already set the field.
        if (deviceId == null && getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached and reused. On later calls it is detached from its old
        // parent first, because a view that still has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sleepitem, null);
            articleList = rootView.findViewById(R.id.sleep_articlelist);
            descGrid = (GridView) rootView.findViewById(R.id.sleep_desc_grid_view);
            refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
            refreshScrollView.setOnRefreshListener(new SleepRefreshListener(this));
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            
            // The scroller is replaced before the adapter is attached.
            setScrollerSpeed(pager);
            
            pagerAdapter = new SleepItemPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
          
            gestureDetector = new GestureDetector(new SleepFlingListener(this));
            pager.setOnTouchListener(new SleepTouchListener(this));
            pager.setOnPageChangeListener(this);
            previousButton = rootView.findViewById(R.id.previous);
            nextButton = rootView.findViewById(R.id.next);
            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            totalSleepText = (TextView) rootView.findViewById(R.id.has_sleep_time);
            dateText = (TextView) rootView.findViewById(R.id.date);
            weekText = (TextView) rootView.findViewById(R.id.week);
            lightHourText = (TextView) rootView.findViewById(R.id.light_hour);
            deepHourText = (TextView) rootView.findViewById(R.id.deep_hour);
            beforeSleepText = (TextView) rootView.findViewById(R.id.befor_sleep_hour);
            wakeHourText = (TextView) rootView.findViewById(R.id.wake_hour);
            // Stays hidden until requestSleepData finds there is no device, or until the data
            // callback presumably shows it.
            rootView.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.moreInfo).setOnClickListener(this);
            
            initData();
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    

    long currentDate;
    @Override
    public void reloadNewest() {
        // Reloads from today's local midnight, asking the callback to animate; the callback moves
        // currentDate, so a reload that fails keeps paging back from the oldest day shown.
        long today = DateUtils.parseDate("yyyy-MM-dd",
                DateUtils.formatMillis("yyyy-MM-dd",System.currentTimeMillis())).getTime();
        try {
            requestSleepData(today,true,true);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    protected void loadPreviousDay() {
        long time = currentDate - DateUtils.ONE_DAY_MILLIS;
        requestSleepData(time,false,false);
    }

    @Override
    public void onClick(View v) {
        // With no pages, every click, moreInfo included, is ignored.
        int count = pagerAdapter.getCount();
        if(count == 0)
            return;

        int p = pager.getCurrentItem();
        switch (v.getId()) {
       
        case R.id.moreInfo:
            Intent intent = new Intent(activity,HealthProgramActivity.class);
            intent.putExtra("data", "02");
            startPageForward(intent);
            break;

        case R.id.previous:
            // Position 0 is the oldest loaded day, so going back from it fetches the day before
            // currentDate.
            if(p == 0) {
                loadPreviousDay();
            } else {
                pager.setCurrentItem(p-1);
            }
            break;

        case R.id.next:
            // The last index is the newest day; going past it shows a toast instead.
            if(p+1 > count - 1) {
                CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
            } else {
                pager.setCurrentItem(p+1);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped tip's article_id is passed as the "data" extra to the detail page.
        SleepDescAdapter adapter = (SleepDescAdapter) parent.getAdapter();
        SleepDescModel item = adapter.getItem(position);
        Intent intent = new Intent(activity,HealthProgramDetailActivity.class);
        intent.putExtra("title", "睡眠小贴士");
        intent.putExtra("data", item.article_id);
        ((JDBaseFragmentActivty)activity).startPageForward(intent);
    }
}
