/*
 * One sports chart pager whose period comes from the "model" argument: 1 gives one-day pages with
 * hourly points, 2 gives seven-day pages and 3 gives thirty-day pages, both with daily points.
 * onCreateView seeds the adapter with an empty chart bean for the period ending today and requests
 * its data. loadPreviousPeriod asks for the period just before the shown page, and reloadData
 * fetches the newest one again. Responses go to SportsDataCallback with a clear flag. Pages are
 * SportsCommonFragmentItem instances built with this model and the parent SportsItemFragment's
 * display type.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.SportChartBean;
import com.jd.smart.model.health.SportDetailDataInfo;
import com.jd.smart.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 共用的模式(日,周,月)
 */
public class SportsCommonFragment extends JDBaseFragment{
    public String deviceId;
    public int model;
    public int dayRange; // 1, 7 or 30
    public long timeRate; // seconds per data point: one hour or one day
    SportsPagerAdapter pagerAdapter;
    GestureDetector gestureDetector;
    View rootView;
    ViewPager pager;
    
    private void requestSportData(String startDate,String endDate,final Boolean clear,boolean animate) {
        // Without a device, no request is sent and no loading indicator appears.
        if(TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Animated reloads skip the loading indicator, while initial and paging loads show it.
        if(!animate) showLoading(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("end_date", endDate);
        params.put("start_date", startDate);
        params.put("count", "0");
        // timeRate is in seconds, so hourly points send the hour length in seconds.
        params.put("time_peroid", "" + timeRate);
        params.put("data_type", "all");
        params.put("req_type", "getSportDeviceDetailData");
        HttpUtils.post(ApiUrls.sportDeviceDataUrl,
                HttpUtils.buildParams(params), new SportsDataCallback(this,clear,startDate,endDate));
    }

    /**
     * 绘制最新模式图表
     */
    private void initChart() {
        String [] dateRange = getDateRange();
        SportChartBean sportChartBean = new SportChartBean();
        sportChartBean.steps_datainfo = new SportDetailDataInfo();
        sportChartBean.calories_datainfo = new SportDetailDataInfo();
        sportChartBean.meters_datainfo = new SportDetailDataInfo();
        sportChartBean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", dateRange[0]).getTime();
        sportChartBean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", dateRange[1]).getTime();
        sportChartBean.timerate = timeRate;
        ArrayList<SportChartBean> beans = new ArrayList<SportChartBean>();
        beans.add(sportChartBean);
        // The bean starts with empty step, calorie and distance data, so the page can draw before
        // the response arrives.
        pagerAdapter.addItems(beans);
        pagerAdapter.notifyDataSetChanged();
        requestSportData(dateRange[0], dateRange[1], true, false);
    }

    // 无论哪个模式,最新的数据都是今天的起始时间, 日模式展示1天,周模式展示7天, 月模式展示30天
    private String[] getDateRange() {
        long dayMillis = DateUtils.ONE_DAY_MILLIS;
        long curMillis = DateUtils.parseDate("yyyy-MM-dd",
                DateUtils.formatMillis("yyyy-MM-dd",System.currentTimeMillis())).getTime();
        String startDate;
        String endDate;
        // Example at today's midnight M: dayRange 1 gives M to M + 1 day - 1 s, that is 23:59:59
        // today. dayRange 7 gives M - 6 days to the same end. With dayRange 0, from an unknown
        // model, the start falls after the end.
        if(dayRange == 1) {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",curMillis);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",curMillis+dayRange*dayMillis-1000);
        } else {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",curMillis+dayMillis-dayRange*dayMillis);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",curMillis+dayMillis-1000);
        }
        return new String[]{startDate,endDate};
    }

    // 重新加载最新数据
    public void reloadData() {
        String [] dateRange = getDateRange();
        requestSportData(dateRange[0], dateRange[1], true,true);
    }
    
    protected void loadPreviousPeriod() {
        if(TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Built from the shown page's own start. Example for a week starting Monday 00:00: the new
        // end is Sunday 23:59:59 and the new start is the Monday before. clear is false, so loaded
        // pages are kept.
        SportChartBean item = pagerAdapter.getItems().get(pager.getCurrentItem());
        String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", 
                item.start_date-1000);
        String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", 
                item.start_date-dayRange*DateUtils.ONE_DAY_MILLIS);
        requestSportData(startDate, endDate, false,false);
    }

    public int getParentModel() {
        // Must be nested in a SportsItemFragment, otherwise the cast throws, and a missing parent
        // throws on the call.
        SportsItemFragment parent = (SportsItemFragment) getParentFragment();
        return parent.getDisplayType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set. A model other than 1, 2 or 3 leaves dayRange and timeRate at 0.
        Bundle bundle = getArguments();
        deviceId = bundle.getString("deviceId");
        model = bundle.getInt("model");
        switch (model) {
            case 1:
                dayRange = 1;
                timeRate = DateUtils.ONE_HOUR_MILLIS / 1000;
                break;
            case 2:
                dayRange = 7;
                timeRate = DateUtils.ONE_DAY_MILLIS / 1000;
                break;
            case 3:
                dayRange = 30;
                timeRate = DateUtils.ONE_DAY_MILLIS / 1000;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sportsitem_daymodel, null);
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new SportsPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // Runs before initChart adds the first bean, so the count is 0 at this point.
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
            gestureDetector = new GestureDetector(new SportsFlingListener(this));
            pager.setOnTouchListener(new SportsTouchListener(this));
            initChart();
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because pages return POSITION_NONE, notifying rebuilds every page, which reads the
        // parent's display type again.
        refreshAdapter();
    }
    
    public void refreshAdapter() {
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    class SportsPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<SportChartBean> items = new ArrayList<SportChartBean>();
        public SportsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ArrayList<SportChartBean> getItems() {
            return this.items;
        }

        public void addItems(ArrayList<SportChartBean> beans) {
            if (this.items == null) {
                this.items = beans;
            } else {
                this.items.addAll(0, beans);
            }
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The parent's display type is read each time a page is created, so rebuilt pages pick
            // up its current value.
            return SportsCommonFragmentItem.newInstance(this.items.get(position),model,getParentModel());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
