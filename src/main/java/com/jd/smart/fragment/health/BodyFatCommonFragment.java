/*
 * Shows body fat charts for one device as a pager of date-range pages, each one, seven or thirty
 * days long according to the model argument. The first load seeds a page whose range ends at
 * tomorrow's midnight and requests its data. Going back from the first page requests the range
 * that ends where that page starts. Ranges travel as yyyy-MM-dd'T'HH:mm:ssZ strings in requests
 * and as millisecond start_date and end_date on each BodyFatChartBean.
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
import com.jd.smart.model.health.BodyFatChartBean;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyFatCommonFragment extends JDBaseFragment implements View.OnClickListener {

    View rootView;
    ViewPager pager;
    BodyFatChartPagerAdapter pagerAdapter;
    public String deviceId;
    GestureDetector gestureDetector;
    /**
     * Days per chart page: 1, 7 or 30 for model 1, 2 or 3. Any other model leaves it at 0, which
     * makes the initial range start and end at the same instant.
     */
    public int dayRange;
    public int model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; with none, getString here throws.
        Bundle args = getArguments();
        deviceId = args.getString("deviceId");
        model = args.getInt("model");

        switch (model) {
            case 1:
                dayRange = 1;
                break;

            case 2:
                dayRange = 7;
                break;

            case 3:
                dayRange = 30;
                break;

            default:
                break;
        }

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bodyfatitem_datemodel, null);
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new BodyFatChartPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // The list is still empty at this point; loadInitialData adds the first page right
            // after.
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
            gestureDetector = new GestureDetector(new BodyFatGestureListener(this));
            pager.setOnTouchListener(new BodyFatTouchListener(this));
            loadInitialData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    class BodyFatChartPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages run from oldest range to newest, so the current period is last and earlier periods
         * are inserted at index 0.
         */
        private List<BodyFatChartBean> items = new ArrayList<BodyFatChartBean>();

        public BodyFatChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<BodyFatChartBean> getData() {
            return items;
        }

        public void prependItems(List<BodyFatChartBean> newItems) {
            if (items == null) {
                items = newItems;
            } else {
                items.addAll(0, newItems);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            BodyFatChartBean item = items.get(position);
            // Each page fragment receives its bean and this fragment's model value; POSITION_NONE
            // below rebuilds all pages after a prepend.
            return BodyfatCommonFragmentItem.newInstance(item, model);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    
    
    /**
     * Local midnight of today, found by formatting now as a date and parsing it back, which drops
     * the time of day.
     */
    public static long getTodayMillis() {
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        return date.getTime();
    }
    
    /**
     * Sends an explicit start_date and end_date, and hands both strings to BodyFatChartResponse
     * along with heading and clearData; nothing is sent without a deviceId.
     */
    private void requestData(String startDate, String endDate, final boolean heading, final boolean clearData) {
        if (!TextUtils.isEmpty(deviceId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("end_date", endDate);
            params.put("start_date", startDate);
            params.put("relationship", "self");
            params.put("req_type", "getBodyFatDeviceData");
            HttpUtils.post(ApiUrls.bodyFatDataUrl, HttpUtils.buildParams(params), new BodyFatChartResponse(this, clearData, heading,
                    startDate, endDate));
        }
    }

    private void loadInitialData() {
        long startTime, endTime, today = getTodayMillis();
        String startDate, endDate;
        // With dayRange 1 both branches give the same range: from today's midnight to tomorrow's
        // midnight.
        if (dayRange == 1) {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today + DateUtils.ONE_DAY_MILLIS * dayRange);
        } else {
            // Example: with dayRange 7 and today D, start is D + 1 − 7 = D−6 and end is D+1, seven
            // days ending with today; dayRange 30 gives D−29 to D+1.
            startTime = DateUtils.ONE_DAY_MILLIS + today - DateUtils.ONE_DAY_MILLIS * dayRange;
            endTime = today + DateUtils.ONE_DAY_MILLIS;
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", startTime);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", endTime);
        }

        // Placeholder page without data; its millisecond bounds come from parsing the formatted
        // strings back, so they match what the request sends, to the second.
        BodyFatChartBean bean = new BodyFatChartBean();
        bean.list = null;
        bean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", startDate).getTime();
        bean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate).getTime();
        List<BodyFatChartBean> list = new ArrayList<BodyFatChartBean>();
        list.add(bean);
        pagerAdapter.prependItems(list);
        pagerAdapter.notifyDataSetChanged();
        requestData(startDate, endDate, true, false);
    }

    protected void loadPreviousPeriod() {
        BodyFatChartBean item = pagerAdapter.getData().get(pager.getCurrentItem());
        // Example: with dayRange 7 and a page starting at D−6, this requests D−13 to D−6, the
        // period just before it. It runs only while the pager is on page 0.
        long startTime = item.start_date - (dayRange * DateUtils.ONE_DAY_MILLIS);
        requestData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", startTime),
                DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", item.start_date), false, false);
    }

    /**
     * Uses the same window as loadInitialData, but with clearData true and no placeholder page
     * added.
     */
    public void reloadData() {
        long startTime, endTime, today = getTodayMillis();
        String startDate, endDate;
        if (dayRange == 1) {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today + DateUtils.ONE_DAY_MILLIS * dayRange);
        } else {
            startTime = DateUtils.ONE_DAY_MILLIS + today - DateUtils.ONE_DAY_MILLIS * dayRange;
            endTime = today + DateUtils.ONE_DAY_MILLIS;
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", startTime);
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", endTime);
        }
        requestData(startDate, endDate, true, true);
    }

    @Override
    public void onClick(View v) {
        int selection = 0;
        int numItems = pagerAdapter.getCount();
        // With no pages there is nothing to move between. On the first page, previous loads the
        // earlier period instead of moving; on the last page, next shows a toast.
        if (numItems == 0) {
            return;
        }
        int currentPage = pager.getCurrentItem();
        switch (v.getId()) {
        case R.id.previous:
            if (currentPage == 0) {
                loadPreviousPeriod();
                return;
            } else {
                selection = currentPage - 1;
            }
            break;
        case R.id.next:
            if (currentPage + 1 > numItems - 1) {
                CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
                return;
            } else {
                selection = currentPage + 1;
            }
            break;
        default:
            return;
        }
        pager.setCurrentItem(selection);
    }

}
