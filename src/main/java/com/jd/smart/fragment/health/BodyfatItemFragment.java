/*
 * Hosts the body-fat screen for one device: a ViewPager of per-measurement pages, with older
 * entries prepended in front, above day, week and month child fragments switched by a radio group.
 * Paging starts with a placeholder entry stamped at the end of today, then requests server data
 * ending at that time. Results go to BodyfatLoadCallback with backward/forward flags. Reaching
 * page 0 or pressing previous there asks for entries older than that page's timestamp. Child
 * fragment changes share one lazily created transaction that is committed in
 * ensureTransaction/commitTransaction pairs.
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
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyfatItemFragment extends HealthBaseFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private FragmentManager fragmentManager;

	public String deviceId;
	public String[] tabTags = { "day", "week", "month" };
	String currentTag;

	private FragmentTransaction transaction;

	RadioGroup typeRadioGroup;

	PullToRefreshScrollView refreshLayout;
	View rootView;
	ScrollView scrollView;
	ViewPager viewPager;
	PageAdapter pagerAdapter;
	TextView dateView, weekView, hourMinuteView;
	View previousButton, nextButton;
	Bundle monthArgs, weekArgs, dayArgs;

	/**
	 * The device id is stored in a field and in arguments, so it survives if the system recreates
	 * the fragment.
	 */
	public static BodyfatItemFragment newInstance(String deviceId) {
		BodyfatItemFragment fragment = new BodyfatItemFragment();
		fragment.deviceId = deviceId;
		Bundle args = new Bundle();
		args.putString("deviceId", deviceId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Page size sent as "count" with each data request.
	 */
	String pageCount = "10";

	private void requestData(String startDate, String endDate, boolean backward, boolean forward) {
		// Without a device id no request is sent; the root view, hidden during setup, is just made
		// visible.
		if (TextUtils.isEmpty(deviceId)) {
			rootView.setVisibility(View.VISIBLE);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("end_date", endDate);
		// start_date is always sent empty; the window is set by end_date and count alone.
		params.put("start_date", "");
		params.put("count", pageCount);
		params.put("relationship", "self");// 用户与体重秤的关系。self:本人
		params.put("req_type", "getBodyFatDeviceData");
		HttpUtils.post(ApiUrls.bodyFatDataUrl, HttpUtils.buildParams(params), new BodyfatLoadCallback(BodyfatItemFragment.this,
				forward, backward));

	}

	/**
	 * A fragment already registered under the tag is reused; otherwise a new one is built. Week
	 * and month are both BodyFatCommonFragment and differ only by the model value in their
	 * arguments. An unknown tag returns null.
	 */
	private Fragment getFragmentByTag(String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			if (tag.equals(tabTags[0])) {
				fragment = new BodyFatOneDayFragment();
				fragment.setArguments(dayArgs);
			} else if (tag.equals(tabTags[1])) {
				fragment = new BodyFatCommonFragment();
				fragment.setArguments(weekArgs);
			} else if (tag.equals(tabTags[2])) {
				fragment = new BodyFatCommonFragment();
				fragment.setArguments(monthArgs);
			}
		}
		return fragment;
	}

	void showItemTime(int position) {
		BodyFatDataDetailInfo detailInfo = pagerAdapter.getItems().get(position);
		// An unparseable timestamp leaves the date views showing the previous page's values.
		Date itemDate = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", detailInfo.times_tamp);
		if (itemDate != null) {
			Calendar itemCal = Calendar.getInstance();
			itemCal.setTime(itemDate);
			dateView.setText(DateUtils.formatMillis("MM-dd", itemDate.getTime()));
			weekView.setText(DateUtils.getWeekdayName(itemDate.getTime()));
			// The placeholder entry has no weight, so its time of day is hidden and only the date
			// and weekday appear.
			if (NumberUtils.toFloat(detailInfo.weight) > 0)
				hourMinuteView.setText(DateUtils.formatMillis("HH:mm", itemDate.getTime()));
			else
				hourMinuteView.setText("");
		}
	}

	private void switchTab(String tag) {

		// Choosing the current tab again does nothing; otherwise the old fragment is detached and
		// the new one attached or added in one committed transaction.
		if (TextUtils.equals(currentTag, tag))
			return;

		if (currentTag != null) {
			detachFragment(getFragmentByTag(currentTag));
		}

		addFragment(R.id.tabcontent, getFragmentByTag(tag), tag);
		currentTag = tag;
		commitTransaction();
	}

	private void loadInitialData() {
		// end of today: start of today plus one day minus one second
		long todayEnd = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()))
				.getTime() + DateUtils.ONE_DAY_MILLIS - 1000L;
		String today = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", todayEnd);
		pagerAdapter.getItems().clear();
		List<BodyFatDataDetailInfo> initial = new ArrayList<BodyFatDataDetailInfo>();
		// A placeholder with only a timestamp keeps the pager non-empty so the date header and
		// buttons work before any data arrives.
		BodyFatDataDetailInfo initialFake = new BodyFatDataDetailInfo();
		initialFake.times_tamp = today;
		initial.add(initialFake);
		pagerAdapter.prependItems(initial);
		pagerAdapter.notifyDataSetChanged();
		showItemTime(0);
		requestData("", today, true, false);
	}

	protected void addFragment(int id, Fragment f, String tag) {
		if (f != null) {
			// A detached fragment is reattached, a new one is added, and one that is already
			// attached needs no operation.
			if (f.isDetached()) {
				ensureTransaction();
				transaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				transaction.add(id, f, tag);
			}
		}
	}

	protected void detachFragment(Fragment f) {
		if (f != null && !f.isDetached()) {
			ensureTransaction();
			transaction.detach(f);
		}
	}

	protected void removeFragment(String tag) {
		Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
		if (fragmentByTag != null) {
			ensureTransaction();
			transaction.remove(fragmentByTag);
			commitTransaction();
		}
	}

	protected void loadEarlierData() {
		BodyFatDataDetailInfo detailInfo = pagerAdapter.getItems().get(viewPager.getCurrentItem());
		// The current page's timestamp is the end of the next older window; an empty timestamp
		// falls back to the current time.
		requestData("", TextUtils.isEmpty(detailInfo.times_tamp) ? DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
				System.currentTimeMillis()) : detailInfo.times_tamp, false, false);
	}

	@Override
	public void reloadNewest() {
		long todayEnd = DateUtils.parseDate("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()))
				.getTime() + DateUtils.ONE_DAY_MILLIS - 1000L;
		String today = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", todayEnd);
		// Both direction flags are set here, unlike the initial load, and the visible tab's child
		// fragment is also told to reload.
		requestData("", today, true, true);
		if (currentTag != null) {
			Fragment fragment = getFragmentByTag(currentTag);
			if (fragment instanceof BodyFatOneDayFragment) {
				((BodyFatOneDayFragment) fragment).reloadData();
			} else if (fragment instanceof BodyFatCommonFragment) {
				((BodyFatCommonFragment) fragment).reloadData();
			}
		}
	}

	protected FragmentTransaction ensureTransaction() {
		// Operations accumulate in this single transaction until commitTransaction, so a detach
		// and an add in switchTab apply together.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		}
		return transaction;
	}

	protected void commitTransaction() {
		// While the activity is finishing nothing is committed and the pending transaction is kept
		// for a later commit.
		if (!activity.isFinishing()) {
			if (transaction != null && !transaction.isEmpty()) {
				transaction.commit();
				transaction = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the arguments are available after the system recreates the fragment, since the
		// field set in newInstance is then null.
		if (deviceId == null && getArguments() != null) {
			deviceId = getArguments().getString("deviceId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; a reused view must be taken out of its
		// old parent before being returned, as a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bodyfatitem, null);
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			setScrollerSpeed(viewPager);
			fragmentManager = getChildFragmentManager();
			pagerAdapter = new PageAdapter(fragmentManager);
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
			typeRadioGroup = (RadioGroup) rootView.findViewById(R.id.main_radio);
			// The listener is set before radio_button0 is checked, so checking it runs
			// switchTab("day"); fragmentManager and dayArgs must already exist at that point.
			typeRadioGroup.setOnCheckedChangeListener(this);
			refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
			scrollView = refreshLayout.getRefreshableView();
			refreshLayout.setOnRefreshListener(new BodyfatRefreshListener(this));
			((RadioButton) rootView.findViewById(R.id.radio_button0)).setChecked(true);
			previousButton = rootView.findViewById(R.id.previous);
			nextButton = rootView.findViewById(R.id.next);
			previousButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			dateView = (TextView) rootView.findViewById(R.id.date);
			weekView = (TextView) rootView.findViewById(R.id.week);
			hourMinuteView = (TextView) rootView.findViewById(R.id.hour_minute);
			// Hidden until data or an empty device id makes it visible.
			rootView.setVisibility(View.INVISIBLE);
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
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		showItemTime(position);
		// Page 0 holds the oldest loaded entry, so landing on it fetches earlier data.
		if (position == 0) {
			loadEarlierData();
		}
	}

	@Override
	public void onClick(View v) {
		int totalItems = pagerAdapter.getCount();
		if (totalItems == 0)
			return;
		int currentItem = viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.previous:

			if (currentItem == 0) {
				// request more data
				loadEarlierData();
			} else {
				viewPager.setCurrentItem(currentItem - 1);
			}

			break;

		case R.id.next:
			// At the last page, which holds the newest entry, a toast reports that there is no
			// newer data.
			if (currentItem + 1 > totalItems - 1) {
				CustomerToast.makeText(activity, "没有最新数据了", 1000).show();
			} else {
				viewPager.setCurrentItem(currentItem + 1);
			}
			break;
		}
	}

	class PageAdapter extends FragmentStatePagerAdapter {
		private List<BodyFatDataDetailInfo> items = new ArrayList<BodyFatDataDetailInfo>();

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<BodyFatDataDetailInfo> getItems() {
			return items;
		}

		/**
		 * New entries go at the front, so a batch of older measurements ends up before the current
		 * ones, in the order the batch has.
		 */
		public void prependItems(List<BodyFatDataDetailInfo> detailInfos) {
			if (items == null)
				items = detailInfos;
			else
				items.addAll(0, detailInfos);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
			// needed because prepending shifts the position of every existing entry.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return BodyfatItemCircleFragment.newInstance(items.get(position));
		}

	}

}
