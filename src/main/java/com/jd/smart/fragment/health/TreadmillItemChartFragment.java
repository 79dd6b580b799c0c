/*
 * Shows a treadmill device's chart history as a swipeable pager with one page per date period.
 * onCreate turns the "model" argument into a period length and a bucket size. onCreateView builds
 * the pager with a placeholder page for the period ending today. fetchData posts a date window to
 * the device-data service, with a response handler that receives this fragment and the append and
 * front flags. loadPreviousPeriod requests the period before the page in view, and the adapter
 * inserts added models at the front of its list.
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
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.treadmill.TreadmillChartData;
import com.jd.smart.model.health.treadmill.TreadmillChartModel;
import com.jd.smart.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreadmillItemChartFragment extends JDBaseFragment {
    /**
     * fetchData and loadPreviousPeriod do nothing while this is null or empty.
     */
    public String deviceId;
    public int modelType;
    /**
     * Days per page; it stays 0 for a model type other than 1, 2 or 3, and computeDateRange then
     * returns a start one second after its end.
     */
    public int rangeDays;
    public long timeRate;

    View rootView;
    ViewPager viewPager;
    ChartPagerAdapter pagerAdapter;
    GestureDetector gestureDetector;

    class ChartPagerAdapter extends FragmentStatePagerAdapter {
        private List<TreadmillChartModel> models = new ArrayList<TreadmillChartModel>();

        public List<TreadmillChartModel> getModels() {
            return models;
        }

        /**
         * Prepends, so pages for earlier periods appear to the left and every existing page shifts
         * right by the number of models added.
         */
        public void addModels(List<TreadmillChartModel> models) {
            if (this.models == null)
                this.models = models;
            else
                this.models.addAll(0, models);
        }

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return models == null ? 0 : models.size();
        }

        @Override
        public Fragment getItem(int position) {
            TreadmillChartModel model = models.get(position);
            return TreadmillItemChartItemFragment.newInstance(model, modelType, getParentDisplayMode());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged recreate all pages; otherwise
            // prepended models would leave old fragments showing at shifted positions.
            return POSITION_NONE;
        }
    }

    /**
     * append and isFront are not used here; they only travel with the date window to
     * TreadmillChartResponseHandler.
     */
    private void fetchData(final String startDate, final String endDate, final boolean append, final boolean isFront) {
        if (TextUtils.isEmpty(deviceId))
            return;

        Map<String, String> map = new HashMap<String, String>();
        map.put("device_id", deviceId);
        map.put("end_date", endDate);
        map.put("start_date", startDate);
        map.put("count", 0 + "");
        map.put("time_peroid", timeRate + "");

        map.put("data_type", "all");

        HttpUtils.post("https://gw.smart-home.example/h/service/getTreadmillDeviceData", HttpUtils.buildParams(map), new TreadmillChartResponseHandler(this, isFront, append, startDate, endDate));
    }

    /**
     * Shows an empty page for the current period at once, then requests data for that same window.
     */
    private void initChartData() {
        String[] s = computeDateRange();
        TreadmillChartModel model = new TreadmillChartModel();
        model.chart_data_steps = new TreadmillChartData();
        model.chart_data_meters = new TreadmillChartData();
        model.chart_data_calories = new TreadmillChartData();
        model.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", s[0]).getTime();
        model.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", s[1]).getTime();
        model.timerate = timeRate;
        List<TreadmillChartModel> modelList = new ArrayList<TreadmillChartModel>();
        modelList.add(model);
        pagerAdapter.addModels(modelList);
        pagerAdapter.notifyDataSetChanged();
        fetchData(s[0], s[1], true, false);
    }

    // Start and end of the current period, which ends with today
    private String[] computeDateRange() {
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, leaving midnight
        // today.
        long cur = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis())).getTime();
        String start, end;
        if (rangeDays == 1) {
            start = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", cur);
            end = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", cur + rangeDays * DateUtils.ONE_DAY_MILLIS - 1000l);
        } else {
            // With rangeDays 7: start = midnight today + 1 day − 7 days = midnight six days ago,
            // and end = today 23:59:59, so the window covers seven calendar days including today.
            start = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", cur + DateUtils.ONE_DAY_MILLIS - rangeDays * DateUtils.ONE_DAY_MILLIS);
            end = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", cur + DateUtils.ONE_DAY_MILLIS - 1000l);
        }
        return new String[]{start, end};
    }

    public void refreshAdapter() {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    protected void loadPreviousPeriod() {
        if (TextUtils.isEmpty(deviceId))
            return;

        // The page in view anchors the request, not the oldest loaded page.
        TreadmillChartModel model = pagerAdapter.getModels().get(viewPager.getCurrentItem());

        // With rangeDays 7 and a page starting at midnight on day D, the window runs from midnight
        // on D − 7 to one second before midnight on D.
        fetchData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", model.start_date - rangeDays * DateUtils.ONE_DAY_MILLIS),
                DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", model.start_date - 1000l), false, false);
    }

    public void reloadData() {
        String[] s = computeDateRange();
        fetchData(s[0], s[1], true, false);
    }

    public int getParentDisplayMode() {
        // Requires a TreadmillItemFragment parent; any other parent throws ClassCastException.
        return ((TreadmillItemFragment) getParentFragment()).getDisplayType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.deviceId = bundle.getString("deviceId");
        this.modelType = bundle.getInt("model");

        switch (modelType) {
            case 1:
                rangeDays = 1;
                timeRate = DateUtils.ONE_HOUR_MILLIS / 1000;
                break;
            case 2:
                rangeDays = 7;
                timeRate = DateUtils.ONE_DAY_MILLIS / 1000;
                break;
            case 3:
                rangeDays = 30;
                timeRate = DateUtils.ONE_DAY_MILLIS / 1000;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, pager and adapter are built once and reused on later calls; the else branch
        // detaches the cached view because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_treadmill_item_chart, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new ChartPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            gestureDetector = new GestureDetector(new TreadmillChartFlingListener(this));
            viewPager.setOnTouchListener(new TreadmillChartTouchListener(this));
            initChartData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the pages on resume lets them pick up a display mode changed in the parent in
        // the meantime.
        refreshAdapter();
    }
}
