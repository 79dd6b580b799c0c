/*
 * Shows a device's blood pressure readings as a swipeable pager of single readings, above a
 * day/week/month section of child fragments switched by a radio group. On first view creation it
 * builds the views and seeds the pager with one placeholder reading. It then posts a request for
 * the newest readings, ending at the last second of today, and hands this fragment and the reload
 * and progress flags to BloodPressureItemResponse. Reaching the first page, or pressing previous
 * there, requests older readings ending at that item's timestamp. Tab switches go through one
 * shared FragmentTransaction field: addFragment, detachFragment and removeFragment fill it, and
 * commitTransaction commits and clears it.
 */
package com.jd.smart.fragment.health;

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
import com.jd.smart.model.health.BloodPressureDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public String deviceId;
    /**
     * Tags for the period tabs. Index 0, 1 and 2 match dayBundle, weekBundle and monthBundle in
     * getOrCreateFragment, and radio_button0 to radio_button2 in onCheckedChanged.
     */
    public String[] periodTags = new String[]{"day", "week", "month"};
    View rootView;
    RadioGroup radioGroup;
    /**
     * Arguments for the period fragments, each holding deviceId and a model of 1, 2 or 3. They are
     * built in onCreateView, so getOrCreateFragment must not run before that.
     */
    Bundle dayBundle, weekBundle, monthBundle;
    private FragmentManager childFragmentManager;
    ViewPager pager;
    PullToRefreshScrollView pullRefreshScrollView;
    ScrollView scrollView;
    BloodPressurePagerAdapter adapter;
    View previousButton, nextButton;
    TextView dateText, weekText, hourMinuteText;
    /**
     * Tag of the period fragment now attached, null until the first radio check; selectTab
     * compares against it so re-checking the same tab does nothing.
     */
    String currentTag;
    String tag = "BloodPressureItemFragment";
    /**
     * Sent as the count parameter of every reading request.
     */
    String pageCount = "10";

    /**
     * Pending child transaction shared by the add, detach and remove helpers; it is null whenever
     * nothing is queued.
     */
    private FragmentTransaction transaction;

    /**
     * The id goes into the field and into the arguments, because only the arguments survive when
     * the system recreates the fragment; onCreate restores the field from them.
     */
    public static BloodPressureItemFragment newInstance(String deviceId) {
        BloodPressureItemFragment f = new BloodPressureItemFragment();
        f.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        f.setArguments(args);

        return f;
    }

    /**
     * With no device id no request is made, and the root view, hidden during onCreateView, is made
     * visible so the empty screen appears. Otherwise the reload and showProgress flags go to the
     * response handler together with this fragment.
     */
    private void loadBloodPressureData(String endDate, final boolean showProgress, boolean reload) {
        if (TextUtils.isEmpty(deviceId)) {
            rootView.setVisibility(View.VISIBLE);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("end_date", endDate);
        // The start date is left empty, so the query is bounded only by end_date and the count of
        // pageCount readings.
        params.put("start_date", "");
        params.put("count", pageCount);
        params.put("relationship", "self");
        com.jd.smart.http.HttpUtils.post("https://gw.healthapp.example/h/service/getBloodPressureDeviceData",
                com.jd.smart.http.HttpUtils.buildParams(params), new BloodPressureItemResponse(this, reload, showProgress));
    }

    /**
     * Returns the fragment already registered under the tag in the child manager, or a new
     * BloodPressureCommonFragment with the matching bundle. A new one is not added here; callers
     * queue it through addFragment. A tag outside periodTags yields a fragment with no arguments.
     */
    private Fragment getOrCreateFragment(String tag) {
        Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new BloodPressureCommonFragment();
            if (tag.equals(periodTags[0])) {
                fragment.setArguments(dayBundle);
            } else if (tag.equals(periodTags[1])) {
                fragment.setArguments(weekBundle);
            } else if (tag.equals(periodTags[2])) {
                fragment.setArguments(monthBundle);
            }
        }
        return fragment;
    }

    /**
     * pos must be a valid adapter index. The timestamp is parsed with a zone-offset pattern and
     * shown as month-day, weekday name and hour:minute.
     */
    void showItemTime(final int pos) {
        Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", adapter.getItems().get(pos).times_tamp);
        if (date != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            dateText.setText(DateUtils.formatMillis("MM-dd", date.getTime()));
            weekText.setText(DateUtils.getWeekdayName(date.getTime()));
            hourMinuteText.setText(DateUtils.formatMillis("HH:mm", date.getTime()));
        } else {
            Date today = new Date();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(today);
            dateText.setText(DateUtils.formatMillis("MM-dd", today.getTime()));
            weekText.setText(DateUtils.getWeekdayName(today.getTime()));
        }
    }

    /**
     * Uses the current page's timestamp as the end date of the next, older batch. The
     * placeholder's empty timestamp falls back to the current time. No progress indicator is shown
     * and no reload is requested.
     */
    private void loadPreviousData() {
        BloodPressureDataDetailInfo dbean = adapter.getItems().get(pager.getCurrentItem());
        loadBloodPressureData(TextUtils.isEmpty(dbean.times_tamp) ? DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis()) : dbean.times_tamp, false, false);
    }

    /**
     * Detaches the old period fragment and adds or reattaches the new one in a single commit.
     * Because detaching keeps the instance in the child manager, getOrCreateFragment finds it
     * again on the next switch instead of making a new one.
     */
    private void selectTab(String tag) {
        if (!TextUtils.equals(currentTag, tag)) {
            if (currentTag != null) {
                Fragment fragmentA = getOrCreateFragment(currentTag);
                detachFragment(fragmentA);
            }
            Fragment fragment = getOrCreateFragment(tag);
            addFragment(R.id.tabcontent, fragment, tag);
            currentTag = tag;
            commitTransaction();
        }
    }

    /**
     * Replaces all pager items with one placeholder whose timestamp is empty, so the pager has a
     * page and showItemTime(0) shows today before any response arrives. The request is then sent
     * with the progress indicator on and no reload.
     */
    private void reloadToday() {
        // Formatting now as "yyyy-MM-dd" and parsing it back gives today's midnight. Adding
        // ONE_DAY_MILLIS and subtracting 1000 ms gives the next midnight minus one second, which
        // is 23:59:59 today when that constant is one day.
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", (date.getTime() + DateUtils.ONE_DAY_MILLIS) - 1000);
        adapter.getItems().clear();
        List<BloodPressureDataDetailInfo> list = new ArrayList<BloodPressureDataDetailInfo>();
        BloodPressureDataDetailInfo dbean = new BloodPressureDataDetailInfo();
        dbean.times_tamp = "";
        list.add(dbean);
        adapter.prependItems(list);
        adapter.notifyDataSetChanged();
        showItemTime(0);
        loadBloodPressureData(endDate, true, false);
    }


    /**
     * A detached fragment is reattached, and one not yet added is added under the tag. One already
     * added and attached is left alone. Only queues; the caller commits.
     */
    protected void addFragment(final int containerViewId, final Fragment fragment, final String tag) {
        if (fragment != null) {
            if (fragment.isDetached()) {
                getTransaction();
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                getTransaction();
                transaction.add(containerViewId, fragment, tag);
            }
        }
    }

    /**
     * Queues a detach unless the fragment is already detached; nothing is committed here.
     */
    protected void detachFragment(final Fragment fragment) {
        if (fragment != null && !fragment.isDetached()) {
            getTransaction();
            transaction.detach(fragment);
        }
    }

    /**
     * Re-requests the newest readings with the reload and progress flags set, then has the visible
     * period fragment reload too. The cast holds because getOrCreateFragment only ever creates
     * BloodPressureCommonFragment instances.
     */
    @Override
    public void reloadNewest() {
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", (date.getTime() + DateUtils.ONE_DAY_MILLIS) - 1000);
        loadBloodPressureData(endDate, true, true);
        if (currentTag != null) {
            BloodPressureCommonFragment fragment = (BloodPressureCommonFragment) getOrCreateFragment(currentTag);
            fragment.reloadData();
        }
    }

    /**
     * Unlike the other helpers this commits at once, which also commits any add or detach already
     * queued in the shared transaction.
     */
    protected void removeFragment(final String tag) {
        final Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            getTransaction();
            transaction.remove(fragment);
            commitTransaction();
        }
    }

    /**
     * Opens a transaction with no transition only when none is pending, so several queued
     * operations land in the same commit.
     */
    protected FragmentTransaction getTransaction() {
        if (transaction == null) {
            transaction = childFragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
        return transaction;
    }


    /**
     * After the base class takes the action, the pager is refreshed. Because getItemPosition
     * returns POSITION_NONE, every page is rebuilt and getItem reads isUploading() again for the
     * last page. The checks skip calls made before onCreateView or while the fragment is not
     * added.
     */
    @Override
    public void setAction(String action) {
        super.setAction(action);

        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips the commit while the activity is finishing or the transaction holds nothing. Setting
     * the field to null afterwards makes the next getTransaction open a fresh transaction.
     */
    protected void commitTransaction() {
        if (!activity.isFinishing() && transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
    }


    /**
     * Each radio id selects its period tag; any other id is ignored.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button0: {
                selectTab(periodTags[0]);
                break;
            }
            case R.id.radio_button1:
                selectTab(periodTags[1]);
                break;
            case R.id.radio_button2:
                selectTab(periodTags[2]);
                break;
        }

    }

    /**
     * With an empty pager clicks do nothing. Previous on the first page fetches older data instead
     * of moving. Next on the last page shows a toast instead of moving; for example, with 3 items
     * at pos 2, pos + 1 = 3 > 2.
     */
    public void onClick(View v) {
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        int pos = pager.getCurrentItem();
        switch (v.getId()) {
            case R.id.previous: {
                if (pos == 0) {
                    loadPreviousData();
                } else {
                    pager.setCurrentItem(pos - 1);
                }
                break;
            }
            case R.id.next: {
                if (pos + 1 > adapter.getCount() - 1) {
                    //show toast
                    CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
                } else {
                    pager.setCurrentItem(pos + 1);
                }
                break;
            }
        }
    }

    /**
     * Fills deviceId from the arguments when newInstance did not set the field directly, as after
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deviceId == null && getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }

    /**
     * Views are built only once and rootView is kept. On later calls the cached view is removed
     * from its old parent so it can be returned and attached again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bloodsugaritem, null);

            pager = (ViewPager) rootView.findViewById(R.id.pager);
            setScrollerSpeed(pager);
            pullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
            scrollView = pullRefreshScrollView.getRefreshableView();
            this.pullRefreshScrollView.setOnRefreshListener(new BloodPressureRefreshListener(this));
            // The child manager must exist before the adapter is created and before the week
            // button's check below runs selectTab.
            childFragmentManager = getChildFragmentManager();
            adapter = new BloodPressurePagerAdapter(childFragmentManager);

            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);

            dayBundle = new Bundle();
            weekBundle = new Bundle();
            monthBundle = new Bundle();
            dayBundle.putString("deviceId", deviceId);
            weekBundle.putString("deviceId", deviceId);
            monthBundle.putString("deviceId", deviceId);
            dayBundle.putInt("model", 1);
            weekBundle.putInt("model", 2);
            monthBundle.putInt("model", 3);

            radioGroup = (RadioGroup) rootView.findViewById(R.id.main_radio);
            radioGroup.setOnCheckedChangeListener(this);

            // Replaces the scrollView taken from the pull-to-refresh view with the view found by
            // the scrollview id.
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

            RadioButton daybutton = (RadioButton) rootView.findViewById(R.id.radio_button0);
            RadioButton weekbutton = (RadioButton) rootView.findViewById(R.id.radio_button1);
            // hide day model in bp
            daybutton.setVisibility(View.GONE);
            // Checking this button fires onCheckedChanged, which selects the week tab; it
            // therefore must come after the bundles and the child manager are set up.
            weekbutton.setChecked(true);

            previousButton = rootView.findViewById(R.id.previous);
            nextButton = rootView.findViewById(R.id.next);
            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            dateText = (TextView) rootView.findViewById(R.id.date);
            weekText = (TextView) rootView.findViewById(R.id.week);
            hourMinuteText = (TextView) rootView.findViewById(R.id.hour_minute);

            // Kept hidden until loadBloodPressureData's no-device path, or other code, makes it
            // visible.
            rootView.setVisibility(View.INVISIBLE);

            reloadToday();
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

    /**
     * Landing on the first page pulls the next older batch, so swiping back keeps extending the
     * history.
     */
    public void onPageSelected(int position) {
        showItemTime(position);
        if (position == 0) {
            loadPreviousData();
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Readings are stored oldest first, and older batches go to the front through prependItems.
     * POSITION_NONE makes each notifyDataSetChanged recreate all pages, so pages shifted by a
     * prepend show the right reading.
     */
    class BloodPressurePagerAdapter extends FragmentStatePagerAdapter {

        private List<BloodPressureDataDetailInfo> items = new ArrayList<BloodPressureDataDetailInfo>();

        public BloodPressurePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<BloodPressureDataDetailInfo> getItems() {
            return items;
        }

        /**
         * Inserts the batch at index 0 in its own order; the null branch adopts the given list
         * itself.
         */
        public void prependItems(List<BloodPressureDataDetailInfo> items) {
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
            BloodPressureDataDetailInfo info = items.get(position);
            // Only the last, newest page gets the flag, and only while isUploading() is true.
            return BloodPressureItemCircleFragment.newInstance(info, position == getCount() - 1 && isUploading());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
