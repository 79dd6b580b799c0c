/*
 * Runs a device's sports screen with two parts. The first is a ViewPager of per-day
 * SportsItemCircleFragment pages, held with the newest day last. The second is a tab area where
 * day, week and month SportsCommonFragment children are swapped by attach and detach.
 * loadInitialData seeds the pager with a placeholder for today and asks the server for today's
 * range. Reaching page 0, or pressing previous there, asks for the day before through loadData,
 * and SportsItemResponseHandler receives each reply. Child fragment changes share one
 * FragmentTransaction that getTransaction opens lazily and commitTransaction commits and clears,
 * so a hide and a show land in a single commit. The root view is inflated once and kept across
 * onCreateView calls.
 */
package com.jd.smart.fragment.health;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.R;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.activity.ownner_msg.OwnerDetail1Activity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.SportDetailDataInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SportsItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Pending child transaction. It is null when none is open.
     */
    private FragmentTransaction transaction;
    private FragmentManager childFragmentManager;

    /**
     * Tag of the period child currently shown. It stays null until the first selectPeriod call.
     */
    String currentTag;

    public String[] periods = new String[]{"day", "week", "month"};

    private BroadcastReceiver dateChangeReceiver = new SportsItemGoalReceiver(this);

    /**
     * Number of days one request covers. With 1, each request spans a single day.
     */
    int rangeIndex = 1;

    DetailPagerAdapter pagerAdapter;

    // 头部导航
    TextView dateView;
    TextView weekView;

    // 切换页面
    ViewPager viewPager;

    // 报表(默认显示天)
    RadioGroup mainRadio;
    RadioGroup displayTypeRadio;

    View rootView;

    public String deviceId;
    ScrollView scrollView;
    PullToRefreshScrollView refreshScrollView;

    /**
     * Arguments for newly created period children. They are filled in onCreateView before the day
     * button is checked, because that check already triggers getOrCreateFragment.
     */
    Bundle dayArgs;
    Bundle weekArgs;
    Bundle monthArgs;

    View nextButton;
    View previousButton;

    public String startDate;
    public String endDate;

    /**
     * Starts at 1, so the steps display button checked in onCreateView does not count as a change.
     */
    private int displayType = 1;

    public SportsItemFragment() {
    }

    /**
     * Sets deviceId only on the field and stores no arguments, so onCreateView has no Bundle to
     * read it back from. The one-argument overload does store it.
     */
    public static Fragment newInstance(String action, String deviceId) {
        SportsItemFragment f = new SportsItemFragment();
        f.deviceId = deviceId;
        return f;
    }

    public static SportsItemFragment newInstance(String deviceId) {
        SportsItemFragment f = new SportsItemFragment();
        f.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        f.setArguments(args);
        return f;
    }


    private void loadData(String startDate, String endDate, boolean isInitialLoad, boolean isPullRefresh) {
        // Without a device there is nothing to request, so the still-invisible root is simply
        // shown.
        if (TextUtils.isEmpty(deviceId)) {
            rootView.setVisibility(View.VISIBLE);
            return;
        }

        // A pull refresh skips the loading dialog.
        if (!isPullRefresh) {
            showLoading(activity);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        // The assignment expressions record the requested range in the public startDate and
        // endDate fields while also putting it into the request map.
        map.put("end_date", this.endDate = endDate);
        map.put("start_date", this.startDate = startDate);
        map.put("time_peroid", "0");
        map.put("data_type", "calories");
        map.put("req_type", "getSportDeviceDetailData");

        HttpUtils.post(ApiUrls.sportDeviceDataUrl, HttpUtils.buildParams(map), new SportsItemResponseHandler(this, map,
                isInitialLoad, startDate, endDate));
    }

    /**
     * Returns the child already registered under tag, or a new SportsCommonFragment with the
     * matching arguments. A new child is not added here; showFragment does that. A tag outside
     * periods gets a fragment with no arguments.
     */
    private Fragment getOrCreateFragment(String tag) {
        Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new SportsCommonFragment();

            if (tag.equals(periods[0])) {
                fragment.setArguments(dayArgs);
            } else if (tag.equals(periods[1])) {
                fragment.setArguments(weekArgs);
            } else if (tag.equals(periods[2])) {
                fragment.setArguments(monthArgs);
            }
        }
        return fragment;
    }

    /**
     * Commits immediately, so any hide or show already staged in the shared transaction is
     * committed along with the removal.
     */
    void removeFragment(String tag) {
        Fragment f = childFragmentManager.findFragmentByTag(tag);
        if (f != null) {
            getTransaction();
            transaction.remove(f);
            commitTransaction();
        }
    }

    void updateDateHeader(int position) {
        // position must index an existing page. If the start time cannot be parsed, the header
        // keeps its previous text.
        Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", pagerAdapter.getItems().get(position).sport_start_time);
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dateView.setText(DateUtils.formatMillis("MM-dd", date.getTime()));
            weekView.setText(DateUtils.getWeekdayName(date.getTime()));
        }
    }

    /**
     * Re-selecting the shown period does nothing. Otherwise the old child is detached and the new
     * one added or attached, both in one commit.
     */
    private void selectPeriod(String tag) {
        if (TextUtils.equals(currentTag, tag)) {
            return;
        }

        if (currentTag != null) {
            hideFragment(getOrCreateFragment(currentTag));
        }

        showFragment(R.id.tabcontent, getOrCreateFragment(tag), tag);

        currentTag = tag;

        commitTransaction();
    }

    private void loadInitialData() {
        // Formatting the current time as yyyy-MM-dd and parsing it back truncates it to local
        // midnight.
        long today =
                DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis())).getTime();

        String startDate = null;
        String endDate = null;

        // Placeholder page for today, so the pager has a page and a header before any reply
        // arrives.
        SportDetailDataInfo nullInfo = new SportDetailDataInfo();
        nullInfo.sport_start_time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);

        try {
            nullInfo.sport_steps_goal = SportsActivity.getStepsGoal(activity);
        } catch (Exception e) {
            JdLog.logThrowable(e);
            // If the goal cannot be read it falls back to 0, which bindData treats as no progress.
            nullInfo.sport_steps_goal = 0;
        }
        pagerAdapter.getItems().clear();

        pagerAdapter.addItem(nullInfo);

        // 更新全部数据
        pagerAdapter.notifyDataSetChanged();

        // 刷新日期及周
        updateDateHeader(0);

        // With rangeIndex 1, start is today − 1 day + 1 day, which is today at 00:00:00. End is
        // today + 1 day − 1 s, which is today at 23:59:59.
        startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today - rangeIndex * DateUtils.ONE_DAY_MILLIS
                + DateUtils.ONE_DAY_MILLIS);
        endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today + DateUtils.ONE_DAY_MILLIS - 1 * 1000);
        loadData(startDate, endDate, true, false);
    }

    /**
     * Only stages work in the shared transaction, and the caller commits. A detached child is
     * reattached, a child never added is added under tag, and one already showing is left alone.
     */
    protected void showFragment(int id, Fragment fragment, String tag) {
        if (fragment != null) {
            if (fragment.isDetached()) {
                getTransaction();
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                getTransaction();
                transaction.add(id, fragment, tag);
            }
        }
    }

    /**
     * Detach keeps the child in the manager, so findFragmentByTag still returns it for the next
     * selectPeriod.
     */
    protected void hideFragment(Fragment fragment) {
        if (fragment != null && !fragment.isDetached()) {
            getTransaction();
            transaction.detach(fragment);
        }
    }

    @Override
    public void reloadNewest() {
        long today = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis())).getTime();
        String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today - rangeIndex * DateUtils.ONE_DAY_MILLIS
                + DateUtils.ONE_DAY_MILLIS);
        String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today + DateUtils.ONE_DAY_MILLIS - 1 * 1000);
        loadData(startDate, endDate, true, true);

        if (currentTag != null) {
            Fragment f = getOrCreateFragment(currentTag);
            if (f != null) {
                ((SportsCommonFragment) f).reloadData();
            }
        }
    }

    protected void loadEarlierData() {
        // There must be a page after the current one to date from. With only today's page, 0 + 1 >
        // 0 makes this return.
        if (viewPager.getCurrentItem() + 1 > (pagerAdapter.getItems().size() - 1)) {
            return;
        }

        // Dates the request from the page after the current one. When page 1 starts at midnight D,
        // the range is D − 24 h to D − 1 s, which is the whole preceding day.
        Date nextDay = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ",
                pagerAdapter.getItems().get(viewPager.getCurrentItem() + 1).sport_start_time);
        String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", nextDay.getTime() - rangeIndex
                * DateUtils.ONE_DAY_MILLIS);
        String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", nextDay.getTime() - 1000);
        loadData(startDate, endDate, false, false);
    }

    /**
     * Rebuilds every pager page, because getItemPosition returns POSITION_NONE. This re-evaluates
     * the isUploading flag passed to the last page.
     */
    @Override
    public void setAction(String action) {
        super.setAction(action);
        if (pagerAdapter != null && isAdded()) {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    public int getDisplayType() {
        return displayType;
    }

    /**
     * Acts only on a real change. It needs currentTag to be set, since the null tag would fail
     * inside getOrCreateFragment. The order in onCreateView checks a period before the display
     * type, which guarantees this.
     */
    public void setDisplayType(int displayType) {
        if (this.displayType != displayType) {
            this.displayType = displayType;

            ((SportsCommonFragment) getOrCreateFragment(currentTag)).refreshAdapter();
        }
    }

    /**
     * Opens a transaction lazily, so repeated show, hide and remove calls share it until the next
     * commit.
     */
    protected FragmentTransaction getTransaction() {
        if (transaction == null) {
            transaction = childFragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
        return transaction;
    }

    protected void commitTransaction() {
        // Nothing is committed while the activity is finishing. An empty transaction stays open
        // and is reused by the next getTransaction.
        if (activity.isFinishing() || transaction == null || transaction.isEmpty()) {
            return;
        }
        transaction.commit();
        // A committed transaction cannot be committed again, so the next change starts a fresh
        // one.
        transaction = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both radio groups share this listener. Display-type buttons map to 1, 2 and 3, and
        // period buttons map to the periods tags.
        switch (checkedId) {
            case R.id.radio_button0_display_type:
                setDisplayType(1);
                break;
            case R.id.radio_button1_display_type:
                setDisplayType(2);
                break;
            case R.id.radio_button2_display_type:
                setDisplayType(3);
                break;
            case R.id.radio_button0:
                selectPeriod(periods[0]);
                break;
            case R.id.radio_button1:
                selectPeriod(periods[1]);
                break;
            case R.id.radio_button2:
                selectPeriod(periods[2]);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int count = pagerAdapter.getCount();
        // With no pages, every button is ignored, including edit goal.
        if (count == 0) {
            return;
        }
        int index = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.previous:
                if (TextUtils.isEmpty(deviceId)) {
                    break;
                }
                // On the first page, previous fetches the earlier day instead of moving.
                if (index == 0) {
                    loadEarlierData();
                } else {
                    viewPager.setCurrentItem(--index);
                }
                break;
            case R.id.next:
                // Example with 3 pages: from index 2, next gives 3 > 2 and shows the no-newer-data
                // toast; from index 1, it moves to 2.
                index++;
                count--;
                if (index > count) {
                    CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
                } else {
                    viewPager.setCurrentItem(index);
                }
                break;
            case R.id.edit_goal:
                Intent intent = new Intent(getActivity(), OwnerDetail1Activity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("unit", getString(R.string.step));
                intent.putExtra("name", getString(R.string.sport_level));
                intent.putExtra("sport", "sport");
                intent.putExtra("activity_name", SportsActivity.class.getName());
                intent.putExtra("requestCode", 109);
                // Passes the current goal as text so the editing screen can show it.
                intent.putExtra("current", "" + SportsActivity.getStepsGoal(activity));

                startPageForward(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recovers deviceId from the arguments stored by the one-argument newInstance when the
        // field is not set.
        if (deviceId == null && getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
        // The view is built once. Later calls detach the kept view from its old parent, because a
        // view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sportsitem, null);
            refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
            scrollView = refreshScrollView.getRefreshableView();
            refreshScrollView.setOnRefreshListener(new SportsRefreshListener(this));
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            // 设置页面的切换速度
            setScrollerSpeed(viewPager);

            // Must be set before day.setChecked below, which triggers selectPeriod.
            childFragmentManager = getChildFragmentManager();
            pagerAdapter = new DetailPagerAdapter(childFragmentManager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);

            dayArgs = new Bundle();
            weekArgs = new Bundle();
            monthArgs = new Bundle();

            dayArgs.putString("deviceId", deviceId);
            weekArgs.putString("deviceId", deviceId);
            monthArgs.putString("deviceId", deviceId);

            dayArgs.putInt("model", 1);
            weekArgs.putInt("model", 2);
            monthArgs.putInt("model", 3);

            // 三个时间段：天周月
            mainRadio = (RadioGroup) rootView.findViewById(R.id.main_radio);
            mainRadio.setOnCheckedChangeListener(this);

            // 展示的三个图 ：步数 路程 能耗
            displayTypeRadio = (RadioGroup) rootView.findViewById(R.id.main_radio_display_type);
            displayTypeRadio.setOnCheckedChangeListener(this);

            RadioButton day = (RadioButton) rootView.findViewById(R.id.radio_button0);
            RadioButton week = (RadioButton) rootView.findViewById(R.id.radio_button1);
            RadioButton month = (RadioButton) rootView.findViewById(R.id.radio_button2);

            // Checking the button fires onCheckedChanged, which shows the day child. This needs
            // dayArgs and childFragmentManager from above.
            day.setChecked(true);

            RadioButton displayTypeSteps = (RadioButton) displayTypeRadio.findViewById(R.id.radio_button0_display_type);
            displayTypeSteps.setChecked(true);

            previousButton = rootView.findViewById(R.id.previous);
            nextButton = rootView.findViewById(R.id.next);
            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);

            dateView = (TextView) rootView.findViewById(R.id.date);
            weekView = (TextView) rootView.findViewById(R.id.week);

            // Hidden until loadData finds no device, or until the reply handling makes it visible.
            rootView.setVisibility(View.INVISIBLE);

            rootView.findViewById(R.id.edit_goal).setOnClickListener(this);

            // Runs last, because it uses pagerAdapter, dateView and weekView.
            loadInitialData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        updateDateHeader(position);
        // Reaching the oldest page asks for the day before.
        if (position == 0) {
            loadEarlierData();
        }
    }

    /**
     * Builds a fresh SportsItemCircleFragment for each position from the items list.
     */
    class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<SportDetailDataInfo> items = new ArrayList<SportDetailDataInfo>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ArrayList<SportDetailDataInfo> getItems() {
            return items;
        }

        public void addItem(SportDetailDataInfo item) {
            // New items go to the front, the older end of the list.
            items.add(0, item);
        }

        /**
         * Prepends a placeholder page, then the batch, in front of the existing pages, so the
         * placeholder ends up at position 0. The incoming list is modified. For example, existing
         * [A] plus incoming [B] gives [placeholder, B, A].
         */
        public void addItems(ArrayList<SportDetailDataInfo> items) {

            if (this.items == null) {
                this.items = items;
            } else {
                SportDetailDataInfo nullInfo = new SportDetailDataInfo();
                nullInfo.isNullPage = true;
                items.add(0, nullInfo);

                // 加载更多
                this.items.addAll(0, items);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the last, newest page gets the random-number flag, and only while isUploading
            // is true.
            return SportsItemCircleFragment.newInstance(items.get(position), position == getCount() - 1
                    && isUploading());
        }

        @Override
        public int getItemPosition(Object object) {
            // Inserting at the front shifts every position, so all pages are dropped and rebuilt
            // on notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
