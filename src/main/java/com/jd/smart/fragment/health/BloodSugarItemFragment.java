/*
 * Shows blood sugar readings for one device as a swipeable pager with one reading per page, and a
 * day/week/month tab area below it. The pager is first seeded with a placeholder reading stamped
 * at the last second of today. requestBloodData then asks for the batch of readings ending at that
 * time, and moving back past the first page asks for the batch ending at the earliest loaded time.
 * The radio group swaps child tab fragments through one shared FragmentTransaction: the add,
 * detach and remove helpers fill it and commitTransaction applies it.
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
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.BloodDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Kept across onCreateView calls, so the pager, tabs and loaded readings survive the view
     * being torn down and shown again.
     */
    View rootView;
    ViewPager pager;
    
    View previousButton, nextButton;
    TextView dateText, weekText;
    /**
     * The order matches radio_button0 to radio_button2 and the model values 1 to 3 in dayArgs,
     * weekArgs and monthArgs; the strings also serve as the child fragment tags.
     */
    public String[] tabTags = { "day", "week", "month" };
    public String deviceId;
    /**
     * Tag of the tab now shown; it stays null until the first switchTab, which uses that to skip
     * the detach step.
     */
    String currentTag;
    Bundle dayArgs, weekArgs, monthArgs;
    RadioGroup mainRadio;
    ScrollView scrollView;
    PullToRefreshScrollView pullRefreshScrollView;
    /**
     * Pending child transaction shared by the tab helpers; it is null when nothing is pending and
     * is reset to null after each commit.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    
    String TAG = "BloodSugarItemFragment";
    BloodDataPagerAdapter pagerAdapter;
    /**
     * Sent as the count parameter of every readings request.
     */
    String pageCount = "10";
    
    /**
     * deviceId is stored both in the field and in the arguments, because onCreate falls back to
     * the arguments when the field is null, as it is after the system re-creates the fragment
     * through its empty constructor.
     */
    public static BloodSugarItemFragment newInstance(String deviceId) {
        BloodSugarItemFragment item = new BloodSugarItemFragment();
        item.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        item.setArguments(args);
        return item;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once; later calls only take rootView off its old parent, since a view
        // that already has a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bloodsugaritem, null);
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            setScrollerSpeed(pager);
            // The child manager scopes the tab fragments and pager pages to this fragment, and it
            // must be set before the checked radio button below triggers switchTab.
            fragmentManager = this.getChildFragmentManager();
            pagerAdapter = new BloodDataPagerAdapter(fragmentManager);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(this);
            // Each tab gets its own Bundle with the same deviceId and its model value: day 1, week
            // 2, month 3.
            dayArgs = new Bundle();
            weekArgs = new Bundle();
            monthArgs = new Bundle();
            dayArgs.putString("deviceId", deviceId);
            weekArgs.putString("deviceId", deviceId);
            monthArgs.putString("deviceId", deviceId);
            dayArgs.putInt("model", 1);
            weekArgs.putInt("model", 2);
            monthArgs.putInt("model", 3);
            mainRadio = (RadioGroup) rootView.findViewById(R.id.main_radio);
            // The listener is registered before radio_button0 is checked, so the check fires
            // onCheckedChanged and adds the day tab during creation; dayArgs and fragmentManager
            // already exist at that point.
            mainRadio.setOnCheckedChangeListener(this);
            pullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
            scrollView = pullRefreshScrollView.getRefreshableView();
            pullRefreshScrollView.setOnRefreshListener(new BloodSugarRefreshListener(this));
            ((RadioButton) rootView.findViewById(R.id.radio_button0)).setChecked(true);
            
            previousButton = rootView.findViewById(R.id.previous);
            nextButton = rootView.findViewById(R.id.next);
            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            dateText = (TextView) rootView.findViewById(R.id.date);
            weekText = (TextView) rootView.findViewById(R.id.week);
            // The root view stays hidden here; requestBloodData itself reveals it only when there
            // is no deviceId.
            rootView.setVisibility(View.INVISIBLE);
            // Runs last because it needs pagerAdapter, dateText and weekText.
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
     * Gives the pager one BloodSugarItemCircleFragment per reading, with the newest reading last,
     * since earlier batches are inserted at index 0.
     */
    class BloodDataPagerAdapter extends FragmentStatePagerAdapter {
        
        
        private List<BloodDataDetailInfo> items = new ArrayList<BloodDataDetailInfo>();
        
        public BloodDataPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        public List<BloodDataDetailInfo> getData() {
            return items;
        }
        
        /**
         * Inserting at the front shifts every existing page index up by the batch size; the null
         * branch adopts the given list itself instead of copying it.
         */
        public void prependItems(List<BloodDataDetailInfo> newItems){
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
            // Only the last page, the newest reading, can get the update flag, and only while
            // isUploading() is true; with 5 items, only position 4 can be flagged.
            boolean update = (position == getCount() - 1) && isUploading();
            return BloodSugarItemCircleFragment.newInstance(items.get(position), update);
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // which is how prepended readings and a changed upload state show up.
            return POSITION_NONE;
        }
        
    }
    
    /**
     * heading and clearData go unchanged to BloodSugarItemResponse, and start_date is sent empty.
     * Without a deviceId nothing is requested and the hidden root view is simply shown.
     */
    private void requestBloodData(String endtime,final boolean heading, final boolean clearData){
        if (TextUtils.isEmpty(deviceId)) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            
            params.put("deviceId", deviceId);
            params.put("end_date", endtime);
            params.put("start_date", "");
            params.put("count", pageCount);
            HttpUtils.post(ApiUrls.bloodSugarCountDataUrl, HttpUtils.buildParams(params), new BloodSugarItemResponse(this, clearData, heading));
        }

    }
    
    /**
     * Returns the tab fragment already registered under tag in the child manager. Otherwise it
     * creates a new BloodSugarCommonFragment with that tab's arguments, which is not added here; a
     * tag outside tabTags gives a fragment with no arguments.
     */
    private Fragment getTabFragment(String tag) {
        Fragment tagFragment = fragmentManager.findFragmentByTag(tag);
        if (tagFragment == null) {
            tagFragment = new BloodSugarCommonFragment();
            if (tag.equals(tabTags[0])) {
                tagFragment.setArguments(dayArgs);
            } else if(tag.equals(tabTags[1])) {
                tagFragment.setArguments(weekArgs);
            }else if(tag.equals(tabTags[2])) {
                tagFragment.setArguments(monthArgs);
            }
        }
        return tagFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        showMeasurement(position);
        // Position 0 holds the earliest loaded reading, so landing there also fetches the batch
        // before it.
        if (position == 0) {
            loadEarlierData();
        }
    }
    
    void showMeasurement(int position) {
        // Throws if position is outside the loaded list; callers pass pager positions, or 0 right
        // after seeding.
        BloodDataDetailInfo item = pagerAdapter.getData().get(position);
        Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", item.measure_time);
        // An empty or unparseable measure_time leaves the previous date and weekday labels on
        // screen.
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dateText.setText(DateUtils.formatMillis("MM-dd", date.getTime()));
            weekText.setText(DateUtils.getWeekdayName(date.getTime()));
        }
    }

    private void loadEarlierData() {
        // Uses the reading on the current page, which is page 0 whenever this runs, so the new
        // batch ends at the earliest loaded time; an empty time falls back to now.
        BloodDataDetailInfo data = pagerAdapter.getData().get(pager.getCurrentItem());
        String time;
        if (TextUtils.isEmpty(data.measure_time)) {
            time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis());
        } else {
            time = data.measure_time;
        }
        requestBloodData(time, false, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    @Override
    public void onClick(View v) {
        int selection = 0;
        int numItems = pagerAdapter.getCount();
        // With no readings there is no page to move from.
        if (numItems == 0) {
            return;
        }
        int currentPage = pager.getCurrentItem();
        
        switch (v.getId()) {
            case R.id.previous:
                // On the first page, previous fetches earlier readings instead of moving.
                if (currentPage == 0) {
                    loadEarlierData();
                    return;
                }
                else {
                    selection = currentPage - 1;
                }
                break;
            case R.id.next:
                // Example: with 3 items and currentPage 2, 3 > 2 holds, so a toast is shown
                // instead of moving past the newest reading.
                if (currentPage + 1 > numItems - 1) {
                    CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
                    return;
                }
                else {
                    selection = currentPage + 1;
                }
                break;
            default:
                return;
        }
        
        pager.setCurrentItem(selection);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button0:
                switchTab(tabTags[0]);
                break;
            case R.id.radio_button1:
                switchTab(tabTags[1]);
                break;
            case R.id.radio_button2:
                switchTab(tabTags[2]);
                break;
            default:
                break;
        }
    }
    
    private void switchTab(String tag) {
        // Checking the tab already shown does nothing; otherwise the old tab is detached, the new
        // one attached or added, and both steps go out in one commit.
        if (!TextUtils.equals(currentTag, tag)) {
            if (currentTag != null) {
                detachTabFragment(getTabFragment(currentTag));
            }
            addTabFragment(R.id.tabcontent, getTabFragment(tag), tag);
            currentTag = tag;
            commitTransaction();
        }
    }
    
    /**
     * These helpers share one pending transaction through getTransaction; nothing is applied until
     * commitTransaction runs.
     */
    protected void detachTabFragment(Fragment fragment) {
        // Skips fragments that are already detached, so a second detach is never queued.
        if (fragment != null && !fragment.isDetached()) {
            getTransaction();
            transaction.detach(fragment);
        }
    }

    protected void addTabFragment(int viewId, Fragment fragment, String tag) {
        if (fragment != null) {
            // A tab detached earlier is re-attached and one never added is added under tag; one
            // that is already added and attached needs nothing.
            if (fragment.isDetached()) {
                getTransaction();
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                getTransaction();
                transaction.add(viewId, fragment, tag);
            }
        }
    }

    /**
     * Begins a transaction lazily, so consecutive helper calls batch into one transaction.
     */
    protected FragmentTransaction getTransaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
        return transaction;
    }

    protected void commitTransaction() {
        // Nothing is committed while the activity is finishing or when no operation was queued;
        // the transaction is then kept, and later operations join it.
        if (!activity.isFinishing() && transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
    }
    
    /**
     * Removes and commits at once, unlike the detach and add helpers, which wait for
     * commitTransaction.
     */
    protected void removeTabFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            getTransaction();
            transaction.remove(fragment);
            commitTransaction();
        }
    }
    
    private void loadInitialData(){
        // last second of today
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        // Example: at 14:30 local time the date round trip gives today's midnight, and adding one
        // day less 1000 ms gives 23:59:59 today.
        long endOfDay = date.getTime() + DateUtils.ONE_DAY_MILLIS - 1000;
        String time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", endOfDay);
        // Resets the list and seeds one placeholder reading at that time, so the pager and the
        // date labels have a page before the server replies.
        pagerAdapter.getData().clear();
        List<BloodDataDetailInfo> list = new ArrayList<BloodDataDetailInfo>();
        BloodDataDetailInfo info = new BloodDataDetailInfo();
        info.measure_time = time;
        list.add(info);
        pagerAdapter.prependItems(list);
        pagerAdapter.notifyDataSetChanged();
        showMeasurement(0);
        requestBloodData(time, true, false);
    }

	@Override
    public void reloadNewest() {
        // last second of today
        Date date = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
        long endOfDay = date.getTime() + DateUtils.ONE_DAY_MILLIS - 1000;
        String time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", endOfDay);
        // Uses the same end time as the initial load but with clearData true; the pager is not
        // reseeded here.
        requestBloodData(time, true, true);
        // The tab is reloaded only once one has been shown; for a known tag, getTabFragment yields
        // a BloodSugarCommonFragment.
        if(currentTag != null){
        	BloodSugarCommonFragment fragment = (BloodSugarCommonFragment) getTabFragment(currentTag);
        	fragment.reloadData();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills deviceId only when newInstance did not set the field.
        if (deviceId == null && getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }
    
    @Override
    public void setAction(String action) {
        super.setAction(action);
        // Rebuilding the pages re-evaluates the update flag in getItem; this is skipped before the
        // view exists or while the fragment is not added.
        if (pagerAdapter != null && isAdded()) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
}
