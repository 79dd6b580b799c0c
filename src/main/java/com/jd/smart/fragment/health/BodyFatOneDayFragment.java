/*
 * Shows body fat measurements for one device as a pager with one reading per page, fetched in
 * batches of pageCount. A placeholder stamped at the last second of today is seeded first, then
 * the batch ending at that time is requested. Going back from the first page requests the batch
 * ending at the earliest loaded reading's times_tamp. The model and deviceId from the arguments
 * are passed to every page fragment.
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
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 某一天体脂数据
 */
public class BodyFatOneDayFragment extends JDBaseFragment implements View.OnClickListener {

    View rootView;
    ViewPager pager;
    BodyFatDataPagerAdapter pagerAdapter;
    /**
     * Sent as the count parameter of every request.
     */
    String pageCount = "10";
    public String deviceId;
    GestureDetector gestureDetector;
    /**
     * 1, 7 or 30 for model 1, 2 or 3; left at 0 for any other model.
     */
    public int dayRange;
    public int model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            rootView = inflater.inflate(R.layout.fragment_bodyfat_daymodel, null);
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new BodyFatDataPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // The list is still empty here; loadInitialData adds the placeholder page right after.
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
            gestureDetector = new GestureDetector(new BodyFatSwipeListener(this));
            pager.setOnTouchListener(new ChartTouchListener(this));
            loadInitialData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The newest reading is the last page; earlier batches are inserted at index 0, which shifts
     * every existing page up.
     */
    class BodyFatDataPagerAdapter extends FragmentStatePagerAdapter {
        
        private ArrayList<BodyFatDataDetailInfo> items = new ArrayList<BodyFatDataDetailInfo>();
        
        public BodyFatDataPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        public ArrayList<BodyFatDataDetailInfo> getData() {
            return items;
        }
        
        /**
         * The null branch adopts the given list itself instead of copying it.
         */
        public void prependItems(ArrayList<BodyFatDataDetailInfo> newItems){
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
            
            BodyFatDataDetailInfo item = items.get(position);
            return BodyfatOnedayItemFragment.newInstance(item, model, deviceId);
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so prepended
            // readings appear.
            return POSITION_NONE;
        }
    }
    
    
    /**
     * start_date is always sent empty, so only end_date and count narrow the request; heading and
     * clearData go to HistoryResponseHandler, and nothing is sent without a deviceId.
     */
    private void requestData(String startDate, String endDate, final boolean heading, final boolean clearData) {
        if (!TextUtils.isEmpty(deviceId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("end_date", endDate);
            params.put("start_date", "");
            params.put("count", pageCount);
            params.put("relationship", "self");
            params.put("req_type", "getBodyFatDeviceData");
            HttpUtils.post(ApiUrls.bodyFatDataUrl, HttpUtils.buildParams(params), new HistoryResponseHandler(this, clearData, heading));
        }
    }
    
    private void loadInitialData(){
        String time;
        // last second of today
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        // Example: at 09:10 the date round trip gives today's midnight, and adding a day less 1000
        // ms gives 23:59:59 today.
        long today = date.getTime() + DateUtils.ONE_DAY_MILLIS - 1000;
        time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);
        // Clears the list and seeds one placeholder reading, so the pager has a page before the
        // reply.
        pagerAdapter.getData().clear();
        ArrayList<BodyFatDataDetailInfo> list = new ArrayList<BodyFatDataDetailInfo>();
        BodyFatDataDetailInfo info = new BodyFatDataDetailInfo();
        info.times_tamp = time;
        list.add(info);
        pagerAdapter.prependItems(list);
        pagerAdapter.notifyDataSetChanged();
        
        requestData("", time, true, false);
    }
    
    protected void loadEarlierData() {
        // Reads the current page, which is page 0 when called from onClick; an empty times_tamp
        // falls back to now.
        BodyFatDataDetailInfo data = pagerAdapter.getData().get(pager.getCurrentItem());
        String time;
        if (TextUtils.isEmpty(data.times_tamp)) {
            time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis());
        } else {
            time = data.times_tamp;
        }
        requestData("", time, false, false);
    }

    /**
     * Uses the same end time as the initial load, but with clearData true and no placeholder
     * reseeding.
     */
    public void reloadData() {
        String time;
        // last second of today
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        long today = date.getTime() + DateUtils.ONE_DAY_MILLIS - 1000;
        time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);
        requestData("", time, true, true);
    }

    @Override
    public void onClick(View v) {
        int selection = 0;
        int numItems = pagerAdapter.getCount();
        if (numItems == 0) {
            return;
        }
        int currentPage = pager.getCurrentItem();
        switch (v.getId()) {
        case R.id.previous:
            // On the first page, previous fetches the earlier batch instead of moving; on the last
            // page, next shows a toast.
            if (currentPage == 0) {
                loadEarlierData();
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
