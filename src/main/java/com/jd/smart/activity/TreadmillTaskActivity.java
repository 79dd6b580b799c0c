/*
 * Shows a treadmill task plan, with a week pager and a month pager of calendar pages above a list
 * of tasks for the chosen day. Every date change goes through setSelectedDate, whether it comes
 * from startup, a calendar page through onDateChanged, or the today button. setSelectedDate skips
 * same-day changes and otherwise updates the header, moves both pagers and reloads the list.
 * Reloading posts the day as yyyy-MM-dd to a task query whose callback gets the same date string.
 * Connection actions reported by the base class are passed on to the list adapter and to a
 * "task_plan" fragment.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.TreadmillTaskAdapter;
import com.jd.smart.calendar.CalendarFragment;
import com.jd.smart.calendar.CalendarPagerAdapter;
import com.jd.smart.calendar.CalendarScrollView;
import com.jd.smart.fragment.health.HealthBaseFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.treadmill.TreadmillTask;
import com.jd.smart.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreadmillTaskActivity extends HealthBaseActivity implements CalendarFragment.OnDateChangedListener, View.OnClickListener {



    private TextView dateView;

    private TextView todayView;

    private View placeholderView;

    /**
     * Year bounds handed to both calendar adapters.
     */
    private final int startYear = 2010;
    private final int endYear = 2030;

    ViewPager weekViewPager;
    CalendarPagerAdapter weekAdapter;

    private ViewPager monthViewPager;
    CalendarPagerAdapter monthAdapter;

    CalendarScrollView scrollView;
    private LinearLayout scrollViewLayout;

    private ListView listView;
    List<TreadmillTask> tasks;
    TreadmillTaskAdapter adapter;

    /**
     * Null until onCreate selects today; the header, both calendars and the list all follow this
     * value.
     */
    Calendar selectedDate;

    // 设置选中的日期，变更月份和星期的视图的选中状态，变更日期列表的内容
    private void setSelectedDate(Calendar selectedDate) {
        // Only a different calendar day counts as a change, so picking the same day again, even
        // with a different time of day, does not reload tasks.
        if (!isSameDay(selectedDate)) {
            this.selectedDate = selectedDate;
            // The header comes first, then the week and month pagers, then the list; each step
            // reads the field set just above.
            updateDateText();
            updateWeekView();
            updateMonthView();
            refreshTaskList();
        }
    }

    // 调整滚动区域布局
    private void adjustScrollLayout(Context context) {
        if (scrollView != null) {
            // The minimum height comes from the scroll view's own calculation and is applied to
            // its inner layout.
            int minHeight = scrollView.calculateMinHeight(context);
            scrollViewLayout.setMinimumHeight(minHeight);
            // Posted, so CalendarScrollRunnable runs later on the UI thread, after the current
            // creation work, rather than inside this call.
            scrollView.post(new CalendarScrollRunnable(this));
            scrollView.setOnScrollListener(new CalendarScrollListener(this));
        }
    }

    private boolean isSameDay(Calendar date) {
        Calendar selectedDate = this.selectedDate;
        // Two nulls count as the same day, so setSelectedDate(null) with nothing selected does
        // nothing; a single null is always a change.
        if (date == null && selectedDate == null) return true;
        if (date == null || selectedDate == null) return false;
        // Compares only the year, month and day-of-month fields; hour and minute are ignored.
        return   date.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                && date.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH);
    }

    private void loadTasks(String date) {
        Map<String, String> param = new HashMap<>();
        param.put("currentTime", date);

        // The callback is given the date string this request was made for.
        HttpUtils.post("https://gateway.example/h/service/queryUserTask", HttpUtils.buildParams(param), new TreadmillTaskCallback(this, date));
    }


    private void updateDateText() {
        if (selectedDate != null) {
            int year = selectedDate.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so a field value of 2 is shown as 3月.
            int month = selectedDate.get(Calendar.MONTH) + 1;
            dateView.setText(year + "年" + month + "月");
        }
    }

    private void updateWeekView() {
        if (weekAdapter != null) {
            // The adapter computes the page that holds the date and stores both the page and the
            // date before the pager moves.
            int position = weekAdapter.getPosition(selectedDate);
            weekAdapter.setCurrentPosition(position);
            weekAdapter.setSelectedDate(selectedDate);
            // Scrolls only when the page differs, so picking another day in the visible week
            // causes no page animation.
            if (weekViewPager.getCurrentItem() != position) {
                weekViewPager.setCurrentItem(position, true);
            }

            // 刷新视图
            SparseArray<Object> registeredFragments = weekAdapter.getRegisteredFragments();
            for (int i = 0; i < registeredFragments.size(); i++) {
                if (registeredFragments.keyAt(i) == position) {
                    CalendarFragment fragment = (CalendarFragment) registeredFragments.get(position);
                    if (fragment != null) {
                        fragment.setSelectedDate(selectedDate);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Same steps as updateWeekView, for the month pager and its adapter.
     */
    private void updateMonthView() {
        if (monthAdapter != null) {
            int position = monthAdapter.getPosition(selectedDate);
            monthAdapter.setCurrentPosition(position);
            monthAdapter.setSelectedDate(selectedDate);
            if (monthViewPager.getCurrentItem() != position) {
                monthViewPager.setCurrentItem(position, true);
            }

            // 刷新视图
            SparseArray<Object> registeredFragments = monthAdapter.getRegisteredFragments();
            for (int i = 0; i < registeredFragments.size(); i++) {
                if (registeredFragments.keyAt(i) == position) {
                    CalendarFragment fragment = (CalendarFragment) registeredFragments.get(position);
                    if (fragment != null) {
                        fragment.setSelectedDate(selectedDate);
                    }
                    return;
                }
            }
        }
    }

    // 初始化星期视图
    private void initWeekPager() {
        weekAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
        weekAdapter.setStartYear(startYear);
        weekAdapter.setEndYear(endYear);
        weekAdapter.setSelectedDate(selectedDate);
        // Type 1 marks this adapter as the week calendar; initMonthPager uses 0 for the month
        // calendar.
        weekAdapter.setCalendarType(1);
        // The start page comes from selectedDate, so this must run after onCreate has set it.
        int position = weekAdapter.getPosition(selectedDate);
        weekAdapter.setCurrentPosition(position);
        weekViewPager.setAdapter(weekAdapter);
        // No smooth flag is passed here, so the pager opens directly on the page.
        weekViewPager.setCurrentItem(position);
        // Page changes are handled by WeekPageChangeListener, which is given this activity.
        weekViewPager.setOnPageChangeListener(new WeekPageChangeListener(this));
    }

    //初始化月份视图
    private void initMonthPager() {
        monthAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
        monthAdapter.setStartYear(startYear);
        monthAdapter.setEndYear(endYear);
        monthAdapter.setSelectedDate(selectedDate);
        monthAdapter.setCalendarType(0);
        int position = monthAdapter.getPosition(selectedDate);
        monthAdapter.setCurrentPosition(position);
        monthViewPager.setAdapter(monthAdapter);
        monthViewPager.setCurrentItem(position);
        monthViewPager.setOnPageChangeListener(new MonthPageChangeListener(this));
    }

    private void refreshTaskList() {
        // Does nothing until onCreate has created the list adapter.
        if (adapter != null) {
            // The adapter gets the new date and is redrawn before the network request is sent.
            adapter.setDate(selectedDate);
            adapter.notifyDataSetChanged();

            // With no selected date, no request is sent.
            if (selectedDate != null) {
                loadTasks(DateUtils.formatDate("yyyy-MM-dd", selectedDate.getTime()));
            }
        }

    }

    private void goToToday() {
        // Goes through setSelectedDate, so pressing today while today is already selected does
        // nothing.
        setSelectedDate(Calendar.getInstance());
    }

    @Override
    protected void showConnectionStatus(String type, String value, String action) {
        // Reports with an empty or null type are ignored.
        if (!TextUtils.isEmpty(type)) {
            if (adapter != null) {
                adapter.setAction(action);
                adapter.notifyDataSetChanged();
            }
            // The plan fragment is looked up by tag and updated only when the manager finds it.
            HealthBaseFragment plan = (HealthBaseFragment) getSupportFragmentManager().findFragmentByTag("task_plan");
            if (plan != null) {
                plan.setAction(action);
            }
            JdLog.logAndPersist(className, "TreadmillTaskActivity --> action = " + action);
        }

    }


    //实现CalendarFragment.OnDateChangedListener接口
    @Override
    public void onDateChanged(Calendar date) {
        setSelectedDate(date);
    }

    /**
     * Forwards the raw bytes unchanged to the inherited sendData.
     */
    public void onDataReceived(byte[] data) {
        sendData(data);
    }

    @Override
    protected void onDataUploaded() {
        // After an upload, the task list for the selected day is fetched again.
        refreshTaskList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.today_view:
                goToToday();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is already false while the base class creates the
        // activity.
        this.gestureLockEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treadmill_task);
        ((TextView)findViewById(R.id.tv_title)).setText("我的运动计划");
        findViewById(R.id.iv_left).setOnClickListener(this);

        dateView = ((TextView) findViewById(R.id.date_view));
        todayView = ((TextView) findViewById(R.id.today_view));
        todayView.setOnClickListener(this);

        placeholderView = findViewById(R.id.view);

        weekViewPager = (ViewPager) findViewById(R.id.week_view_pager);
        monthViewPager = (ViewPager) findViewById(R.id.month_view_pager);

        scrollView = (CalendarScrollView) findViewById(R.id.scroll_view);
        scrollViewLayout = (LinearLayout) findViewById(R.id.scroll_view_layout);

        listView = (ListView) findViewById(R.id.list_view);

        adapter = new TreadmillTaskAdapter(activity);
        // The initial action comes from the "action" intent extra and is null when the extra is
        // missing.
        adapter.setAction(getIntent().getStringExtra("action"));
        listView.setAdapter(adapter);
        // The same adapter also handles item clicks.
        listView.setOnItemClickListener(adapter);

        // The list adapter exists by now, so this first selection loads today's tasks. The week
        // and month updates are skipped because their adapters are still null; the pagers are then
        // built from the chosen date.
        setSelectedDate(Calendar.getInstance());
        initWeekPager();
        initMonthPager();
        // This activity is passed as the context for the height calculation.
        adjustScrollLayout(this);
    }
}
