/*
 * Shows a device's blood sugar chart for one period length as a pager, with one page per date
 * range. onCreate reads deviceId and a model from the arguments; models 1, 2 and 3 give periods of
 * 1, 7 and 30 days. On first view creation it adds a page for the period ending at today and
 * requests its data. loadPreviousPeriod requests the range just before the current page, and
 * reloadData re-requests the current range. Responses go to BloodSugarChartResponse with the flags
 * and the range, and pager touches go through a GestureDetector and touch listener built on this
 * fragment.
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
import com.jd.smart.model.health.BloodChartBean;
import com.jd.smart.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarCommonFragment extends JDBaseFragment implements ViewPager.OnPageChangeListener {
    public String deviceId;
    ViewPager pager;
    View rootView;
    public int model;
    GestureDetector gestureDetector;
    BloodSugarPagerAdapter adapter;
    /**
     * Number of days per page; it stays 0 for a model other than 1, 2 or 3.
     */
    public int dayCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; they must hold deviceId and model.
        Bundle bundle = getArguments();
        deviceId = bundle.getString("deviceId");
        model = bundle.getInt("model");
        switch (model) {
            case 1:
                dayCount = 1;
                break;
            case 2:
                dayCount = 7;
                break;
            case 3:
                dayCount = 30;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built once and cached; later calls detach the cached view from its old parent
        // and return it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sportsitem_daymodel, null);
            pager = (ViewPager) rootView.findViewById(R.id.pager);

            adapter = new BloodSugarPagerAdapter(getChildFragmentManager());

            pager.setAdapter(adapter);
            pager.setCurrentItem(adapter.getCount() - 1);
            pager.setOnPageChangeListener(this);

            // setup touch event handler
            gestureDetector = new GestureDetector(new BloodSugarGestureListener(this));
            pager.setOnTouchListener(new BloodSugarTouchListener(this));

            this.loadCurrentPeriod();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {

    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Without a device id nothing is requested. The count is left empty, so the range alone bounds
     * the query. The range strings also go to the response handler.
     */
    private void loadData(String startDate, String endDate, final boolean showProgress, boolean reload) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("end_date", endDate);
        params.put("start_date", startDate);
        params.put("count", "");
        com.jd.smart.http.HttpUtils.post(ApiUrls.bloodSugarCountDataUrl,
                com.jd.smart.http.HttpUtils.buildParams(params), new BloodSugarChartResponse(this, reload, showProgress, startDate, endDate));
    }

    /**
     * For one day the range runs from today's midnight to the next. Otherwise it ends at the next
     * midnight and starts dayCount days earlier; for a week that is midnight + 1 day - 7 days, six
     * days ago, so the range covers today and six earlier days. A bean with a null list and these
     * bounds becomes a page before the data arrives.
     */
    private void loadCurrentPeriod() {
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        String endDate;
        String startDate;
        if (dayCount == 1) {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime());
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime() + (dayCount * DateUtils.ONE_DAY_MILLIS));
        } else {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", (date.getTime() + DateUtils.ONE_DAY_MILLIS) - (dayCount * DateUtils.ONE_DAY_MILLIS));
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime() + DateUtils.ONE_DAY_MILLIS);
        }
        BloodChartBean dbean = new BloodChartBean();
        dbean.list = null;
        // Parsing the formatted strings back makes the bean's millisecond bounds match exactly
        // what is sent to the server.
        Date l = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", startDate);
        dbean.start_date = l.getTime();
        Date e = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate);
        dbean.end_date = e.getTime();

        List<BloodChartBean> list = new ArrayList<BloodChartBean>();
        list.add(dbean);
        adapter.prependItems(list);
        adapter.notifyDataSetChanged();
        loadData(startDate, endDate, true, false);
    }

    /**
     * Requests the range that ends where the current page starts and begins dayCount days earlier.
     * For a week page starting six days ago that is 13 to 6 days ago. No page is added here.
     */
    protected void loadPreviousPeriod() {
        BloodChartBean dbean = adapter.getItems().get(pager.getCurrentItem());
        loadData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", dbean.start_date - (dayCount * DateUtils.ONE_DAY_MILLIS)), DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", dbean.start_date), false, false);
    }

    /**
     * Computes the same range as loadCurrentPeriod but adds no placeholder page and sets the
     * reload flag.
     */
    public void reloadData() {
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        String endDate;
        String startDate;
        if (dayCount == 1) {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime());
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime() + (dayCount * DateUtils.ONE_DAY_MILLIS));
        } else {
            startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", (date.getTime() + DateUtils.ONE_DAY_MILLIS) - (dayCount * DateUtils.ONE_DAY_MILLIS));
            endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", date.getTime() + DateUtils.ONE_DAY_MILLIS);
        }
        loadData(startDate, endDate, true, true);
    }

    /**
     * Pages are kept oldest first with earlier ranges prepended, and POSITION_NONE rebuilds every
     * page on each notifyDataSetChanged. Each page gets its bean and this fragment's model.
     */
    class BloodSugarPagerAdapter extends FragmentStatePagerAdapter {

        private List<BloodChartBean> items = new ArrayList<BloodChartBean>();

        public BloodSugarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<BloodChartBean> getItems() {
            return items;
        }

        public void prependItems(List<BloodChartBean> items) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(0, items);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            BloodChartBean user = items.get(position);

            return BloodSugarCommonFragmentItem.newInstance(user, model);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
