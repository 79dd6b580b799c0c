/*
 * Shows a treadmill device's daily activity as swipeable pages, with day, week and month chart
 * tabs and a switch for what the charts display. Each page holds one TreadmillDetailData, and the
 * oldest page sits at index 0. Opening the view adds a placeholder page for today and posts a
 * detail request. Landing on page 0, or pressing "previous" while on it, asks the server for the
 * range just before the next page's start. The chart tabs are child fragments tagged by period
 * name. They are swapped through one shared pending FragmentTransaction that beginTransaction
 * creates and commitTransaction clears.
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
import com.jd.smart.activity.TreadmillActivity;
import com.jd.smart.activity.TreadmillTaskActivity;
import com.jd.smart.activity.ble.BleBaseActivity;
import com.jd.smart.activity.ownner_msg.OwnerDetail1Activity;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.treadmill.TreadmillDetailData;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreadmillItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final int PERIOD_DAY = 0;
	private static final int PERIOD_WEEK = 1;
	private static final int PERIOD_MONTH = 2;
	private static final int DISPLAY_TYPE_SPORT = 1;
	private static final int DISPLAY_TYPE_STEP = 2;
	private static final int DISPLAY_TYPE_DISTANCE = 3;

	/**
	 * The id is stored both in the field and in the arguments, so a fragment rebuilt by the system
	 * can recover it in onCreateView from the arguments.
	 */
	public static TreadmillItemFragment newInstance(String deviceId) {
		TreadmillItemFragment fragment = new TreadmillItemFragment();
		fragment.deviceId = deviceId;
		Bundle args = new Bundle();
		args.putString("deviceId", deviceId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Tags for the chart child fragments, indexed by the PERIOD_* constants; getChartFragment maps
	 * each tag to its arguments Bundle.
	 */
	public String[] periods = new String[] { "day", "week", "month" };

	/**
	 * Kept across view recreation, so the layout and listeners are built only once per fragment
	 * instance.
	 */
	View rootView;

	PullToRefreshScrollView refreshScrollView;
	private ScrollView scrollView;

	ViewPager viewPager;
	TreadmillDetailPagerAdapter pagerAdapter;
	private FragmentManager childFragmentManager;
	private RadioGroup mainRadioGroup;
	private Bundle dayArgs;
	private Bundle weekArgs;
	private Bundle monthArgs;
	private RadioGroup displayTypeRadioGroup;
	private View previousButton;
	private View nextButton;
	private TextView dateText;
	private TextView weekText;
	private View sportPlanButton;
	String currentTab;
	private int displayType = DISPLAY_TYPE_SPORT;
	/**
	 * Pending child transaction shared by attach, detach and remove; it is null whenever nothing
	 * is queued.
	 */
	private FragmentTransaction transaction;
	/**
	 * Number of days per detail request: with 1, a request covers a single calendar day.
	 */
	int rangeCount = 1;

	public String deviceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (deviceId == null && getArguments() != null) {
			deviceId = getArguments().getString("deviceId");
		}
		// On a later call the cached view is returned, but first it is removed from its old
		// parent, because Android rejects adding a view that still has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_treadmill_item, null);
			refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
			scrollView = refreshScrollView.getRefreshableView();
			refreshScrollView.setOnRefreshListener(new TreadmillItemRefreshListener(this));
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			setScrollerSpeed(viewPager);
			childFragmentManager = getChildFragmentManager();
			pagerAdapter = new TreadmillDetailPagerAdapter(childFragmentManager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);
			sportPlanButton = rootView.findViewById(R.id.sport_plan);
			sportPlanButton.setOnClickListener(this);

			// Each chart period gets its own arguments: the same device id, and a "model" of 1, 2
			// or 3 for day, week and month.
			dayArgs = new Bundle();
			weekArgs = new Bundle();
			monthArgs = new Bundle();

			dayArgs.putString("deviceId", deviceId);
			weekArgs.putString("deviceId", deviceId);
			monthArgs.putString("deviceId", deviceId);

			dayArgs.putInt("model", 1);
			weekArgs.putInt("model", 2);
			monthArgs.putInt("model", 3);

			mainRadioGroup = (RadioGroup) rootView.findViewById(R.id.main_radio);
			// Listeners are attached before the buttons below are checked, so checking the day
			// button can open the day chart tab through onCheckedChanged. The display-type check
			// that follows matches the default type, so setDisplayType returns early and needs no
			// chart.
			mainRadioGroup.setOnCheckedChangeListener(this);

			displayTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.main_radio_display_type);
			displayTypeRadioGroup.setOnCheckedChangeListener(this);

			((RadioButton) rootView.findViewById(R.id.radio_button0)).setChecked(true);
			((RadioButton) rootView.findViewById(R.id.radio_button0_display_type)).setChecked(true);

			previousButton = rootView.findViewById(R.id.previous);
			nextButton = rootView.findViewById(R.id.next);

			previousButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);

			dateText = (TextView) rootView.findViewById(R.id.date);
			weekText = (TextView) rootView.findViewById(R.id.week);

			// The content stays hidden until data arrives; loadDetailData shows it at once when
			// there is no device id.
			rootView.setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.edit_goal).setOnClickListener(this);

			initToday();
		} else {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (null != p) {
				p.removeView(rootView);
			}
		}

		return rootView;
	}

	/**
	 * Posts start_date, end_date and device_id to the detail service and passes every argument on
	 * to TreadmillDetailResponseHandler. No request is sent without a device id.
	 */
	private void loadDetailData(String start, String end, boolean hideDialog, boolean isLoadMore) {
		if (TextUtils.isEmpty(deviceId)) {
			rootView.setVisibility(View.VISIBLE);
			return;
		}

		Map<String, String> params = new HashMap<String , String>();
		params.put("device_id", deviceId);
		params.put("end_date", end);
		params.put("start_date", start);

		String signature = HttpUtils.buildParams(params);

		HttpUtils.post("https://gw.devicecloud.example/h/service/getTreadmillDeviceDetailData", signature,
				new TreadmillDetailResponseHandler(this, params, isLoadMore, hideDialog, start, end));
	}

	/**
	 * Shows a placeholder page for today and requests today's detail data.
	 */
	private void initToday() {
		// Formatting to yyyy-MM-dd and parsing again truncates the current time to local midnight.
		long today = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()))
				.getTime();
		TreadmillDetailData data = new TreadmillDetailData();
		data.sport_start_time = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today);
		try {
			data.sport_steps_goal = TreadmillActivity.getSportStepsGoal(activity);
		} catch (Exception e) {
			JdLog.logThrowable(e);
			data.sport_steps_goal = 0;
		}
		pagerAdapter.getItems().clear();
		pagerAdapter.addItem(data);
		pagerAdapter.notifyDataSetChanged();
		updateDate(0);
		// With rangeCount 1 the range runs from today 00:00:00 to 23:59:59: one day, minus 1000
		// ms, is added to midnight.
		loadDetailData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today - (rangeCount - 1)
				* DateUtils.ONE_DAY_MILLIS), DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", today
				+ DateUtils.ONE_DAY_MILLIS - 1000L), true, false);
	}

	/**
	 * Pages backed by a list ordered oldest first. New pages are prepended, so the newest data is
	 * always the last page.
	 */
	class TreadmillDetailPagerAdapter extends FragmentStatePagerAdapter {

		private List<TreadmillDetailData> items = new ArrayList<TreadmillDetailData>();

		public TreadmillDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<TreadmillDetailData> getItems() {
			return items;
		}

		public void addItem(TreadmillDetailData data) {
			items.add(0, data);
		}

		/**
		 * Prepends the given older items, with an extra page flagged isNullPage put in front of
		 * them; the given list is changed in place.
		 */
		public void setItems(List<TreadmillDetailData> items) {

			if (this.items == null)
				this.items = items;
			else {
				TreadmillDetailData data = new TreadmillDetailData();
				data.isNullPage = true;
				items.add(0, data);
				this.items.addAll(0, items);
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Only the last, newest page is told whether an upload is in progress. Every page also
			// receives the current BLE action.
			return TreadmillItemCircleFragment.newInstance(items.get(position), position == getCount() - 1
					&& isUploading(), action);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
			// changed list or action reaches all visible pages.
			return POSITION_NONE;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		updateDate(position);
		// Reaching the oldest page triggers a request for the range before it, so swiping left
		// keeps extending the history.
		if (position == 0) {
			 loadEarlierData();
		}
	}

	void updateDate(int position) {
		List<TreadmillDetailData> items = pagerAdapter.getItems();
		// Shows the page's date as MM-dd with a weekday name; if the start time cannot be parsed,
		// the labels keep their old text.
		TreadmillDetailData detail = items.get(position);

		Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", detail.sport_start_time);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			dateText.setText(DateUtils.formatMillis("MM-dd", date.getTime()));
			weekText.setText(DateUtils.getWeekdayName(date.getTime()));
		}
	}

	private BroadcastReceiver timeReceiver = new TreadmillGoalReceiver(this);

	@Override
	public void reloadNewest() {
		// Same range as initToday, but sent with isLoadMore true, and the open chart tab is
		// reloaded as well.
		long newDate = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()))
				.getTime();
		loadDetailData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", newDate - (rangeCount - 1)
				* DateUtils.ONE_DAY_MILLIS), DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", newDate
				+ DateUtils.ONE_DAY_MILLIS - 1000L), true, true);

		if (currentTab != null) {
			TreadmillItemChartFragment fragment = (TreadmillItemChartFragment) getChartFragment(currentTab);
			fragment.reloadData();
		}
	}

	/**
	 * The reference page is the one after the current page; with a leading null page at index 0,
	 * that is the oldest real day. If its start is day D at 00:00 and rangeCount is 1, the request
	 * covers D−1 00:00:00 to D−1 23:59:59. Nothing happens when no such page exists.
	 */
	protected void loadEarlierData() {
		if (pagerAdapter.getItems().size() > viewPager.getCurrentItem() + 1) {
			TreadmillDetailData data = pagerAdapter.getItems().get(viewPager.getCurrentItem() + 1);
			Date start = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", data.sport_start_time);
			loadDetailData(DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", start.getTime() - rangeCount
					* DateUtils.ONE_DAY_MILLIS), DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", start.getTime()
					- 1000L), false, false);
		}
	}

	@Override
	public void setAction(String action) {
		super.setAction(action);
		// Before the fragment is attached there is no adapter to refresh; getItem picks up the
		// stored action when pages are created later.
		if (pagerAdapter != null && isAdded()) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public int getDisplayType() {
		return displayType;
	}

	/**
	 * Setting the same type again does nothing; otherwise the current chart tab is refreshed.
	 * This needs currentTab to be set.
	 */
	public void setDisplayType(int displayType) {
		if (this.displayType == displayType)
			return;
		this.displayType = displayType;
		TreadmillItemChartFragment fragment = (TreadmillItemChartFragment) getChartFragment(currentTab);
		fragment.refreshAdapter();
	}

	/**
	 * A detached fragment is re-attached and a new one is added under the tag. An already attached
	 * fragment queues nothing.
	 */
	protected void attachFragment(int containerId, Fragment newFragment, String tag) {
		if (newFragment != null) {
			if (newFragment.isDetached()) {
				beginTransaction();
				transaction.attach(newFragment);
			} else if (!newFragment.isAdded()) {
				beginTransaction();
				transaction.add(containerId, newFragment, tag);
			}
		}
	}

	protected void detachFragment(Fragment fragment) {
		if (fragment != null && !fragment.isDetached()) {
			beginTransaction();
			transaction.detach(fragment);
		}
	}

	protected FragmentTransaction beginTransaction() {
		if (transaction == null) {
			transaction = childFragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		}
		return transaction;
	}

	protected void commitTransaction() {
		// Commits only a non-empty pending transaction and only while the activity is not
		// finishing. In either of the other cases the transaction stays pending for the next
		// commit. State loss is allowed, so a commit after onSaveInstanceState does not throw.
		if (!activity.isFinishing() && transaction != null && !transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
			transaction = null;
		}
	}

	/**
	 * Returns the existing tagged child or a new chart fragment with that period's arguments; a
	 * new one is not added here, only by attachFragment.
	 */
	private Fragment getChartFragment(String curTag) {

		Fragment fragment = childFragmentManager.findFragmentByTag(curTag);
		if (fragment == null) {
			fragment = new TreadmillItemChartFragment();
			if (curTag.equals(periods[PERIOD_DAY])) {
				fragment.setArguments(dayArgs);
			} else if (curTag.equals(periods[PERIOD_WEEK])) {
				fragment.setArguments(weekArgs);
			} else if (curTag.equals(periods[PERIOD_MONTH])) {
				fragment.setArguments(monthArgs);
			}

		}
		return fragment;

	}

	void removeChartFragment(String curTag) {
		Fragment fragment = childFragmentManager.findFragmentByTag(curTag);
		if (fragment != null) {
			beginTransaction();
			transaction.remove(fragment);
			commitTransaction();
		}
	}

	/**
	 * The detach of the old tab and the attach of the new one go into one transaction and are
	 * committed together. Choosing the current tab again does nothing.
	 */
	private void switchTab(String newTab) {
		if (!TextUtils.equals(currentTab, newTab)) {

			if (currentTab != null) {
				detachFragment(getChartFragment(currentTab));
			}
			attachFragment(R.id.tabcontent, getChartFragment(newTab), newTab);

			currentTab = newTab;

			commitTransaction();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any radio change scrolls to the bottom, where the charts are.
		scrollView.fullScroll(View.FOCUS_DOWN);
		switch (checkedId) {

		case R.id.radio_button0_display_type:
			setDisplayType(DISPLAY_TYPE_SPORT);
			break;

		case R.id.radio_button1_display_type:
			setDisplayType(DISPLAY_TYPE_STEP);
			break;

		case R.id.radio_button2_display_type:
			setDisplayType(DISPLAY_TYPE_DISTANCE);
			break;
		case R.id.radio_button0:
			switchTab(periods[PERIOD_DAY]);
			break;
		case R.id.radio_button1:
			switchTab(periods[PERIOD_WEEK]);
			break;
		case R.id.radio_button2:
			switchTab(periods[PERIOD_MONTH]);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int itemCount = pagerAdapter.getCount();
		if (itemCount == 0)
			return;

		int currentItem = viewPager.getCurrentItem();
		int pageCount = itemCount - 1;
		switch (v.getId()) {
		case R.id.previous:
			if (!TextUtils.isEmpty(deviceId)) {
				// On the first page "previous" loads older data instead of moving, and only when a
				// device id exists.
				if (currentItem == 0) {
					loadEarlierData();
				} else {
					viewPager.setCurrentItem(currentItem - 1);
				}
			}
			break;
		case R.id.next:
			currentItem++;
			// With 3 pages, pageCount is 2: from page 2 the target would be 3, so a toast reports
			// that no newer data exists.
			if (currentItem > pageCount) {
				CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
			} else {
				viewPager.setCurrentItem(currentItem);
			}
			break;
		case R.id.edit_goal:
			Intent intent = new Intent(getActivity(), OwnerDetail1Activity.class);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("unit", getString(R.string.step));
			intent.putExtra("name", getString(R.string.sport_level));
			intent.putExtra("sport", "sport");
			intent.putExtra("activity_name", TreadmillActivity.class.getName());
			intent.putExtra("requestCode", 109);
			// The current goal is sent as a string so the edit screen can show it.
			intent.putExtra("current", "" + TreadmillActivity.getSportStepsGoal(activity));
			startPageForward(intent);
			break;
		case R.id.sport_plan:
			Intent sportPlanIntent = new Intent(getActivity(), TreadmillTaskActivity.class);
			sportPlanIntent.putExtra("deviceId", deviceId);
			sportPlanIntent.putExtra("deviceId_ble", ((BleBaseActivity) getActivity()).bleDeviceId);
			sportPlanIntent.putExtra("action", action);
			// Only the GATT-disconnected action marks the device as offline; any other action,
			// including null, passes true.
			if("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)){
				sportPlanIntent.putExtra("_isConnected", false);
			}else {
				sportPlanIntent.putExtra("_isConnected", true);
			}
			startPageForward(sportPlanIntent);
			break;
		}
	}
}
