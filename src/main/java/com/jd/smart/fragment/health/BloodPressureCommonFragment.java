/*
 * Shows blood pressure readings for one device as a paged chart, one page per time window of 1, 7
 * or 30 days chosen by the "model" argument. Creating the view adds an empty placeholder page for
 * the current window and requests its data. loadPreviousRange requests the window just before the
 * page on screen, and reloadData requests the current window again. Each request is answered by
 * BloodPressureChartResponse, which receives this fragment, the window bounds and the clear and
 * display flags. Pages are held by BloodPressureChartPagerAdapter, whose addChartBeans inserts new
 * pages at the front of its list.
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
import com.jd.smart.model.health.BloodPressureChartBean;
import com.jd.smart.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureCommonFragment extends JDBaseFragment {
	
	public String deviceId;
	
	/**
	 * Values 1, 2 and 3 select a 1-, 7- or 30-day window; any other value leaves timeRange at 0.
	 */
	public int model;

	/**
	 * Window length in days, used both for the current range and to step back from a page's start.
	 */
	public int timeRange;

	ViewPager pager;

	BloodPressureChartPagerAdapter adapter;
	
	GestureDetector gestureDetector;



	View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = this.getArguments();
		deviceId = data.getString("deviceId");
		model = data.getInt("model");
		switch (model) {
		case 1:
			timeRange = 1;
			break;
		case 2:
			timeRange = 7;
			break;
		case 3:
			timeRange = 30;
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and then reused. On later calls it is first removed from its old
		// parent, because a view that has a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_sportsitem_daymodel,
					null);
			pager = (ViewPager) rootView.findViewById(R.id.pager);
			adapter = new BloodPressureChartPagerAdapter(
					this.getChildFragmentManager());
			pager.setAdapter(adapter);
			pager.setCurrentItem(adapter.getCount() - 1);
			// The detector is created before the touch listener is attached, so it already exists
			// at the first touch event.
			gestureDetector = new GestureDetector(new BloodPressureFlingListener(this));
			pager.setOnTouchListener(new BloodPressureTouchListener(this));
			loadCurrentRange();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void loadCurrentRange() {
		// Formatting and then re-parsing with "yyyy-MM-dd" drops the time of day, which leaves
		// local midnight of today.
		Date currentDate = DateUtils.parseDate("yyyy-MM-dd",
				DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
		String startDate;
		String endDate;
		// A one-day window runs from today 00:00 to tomorrow 00:00. Other windows end at tomorrow
		// 00:00 and start timeRange days earlier: for 7 days on the 10th, the window runs from the
		// 4th 00:00 to the 11th 00:00, which covers today and the six days before.
		if (timeRange == 1) {
			startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime());
			endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + timeRange * DateUtils.ONE_DAY_MILLIS);
		} else {
			startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + DateUtils.ONE_DAY_MILLIS
							- timeRange * DateUtils.ONE_DAY_MILLIS);
			endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + DateUtils.ONE_DAY_MILLIS);
		}
		// A placeholder page with no data gives the pager a page for the current window before the
		// response arrives. Its bounds are parsed back from the same strings that are sent, so the
		// two match.
		BloodPressureChartBean temp = new BloodPressureChartBean();
		temp.list = null;
		temp.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ",
				startDate).getTime();
		temp.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate)
				.getTime();
		List<BloodPressureChartBean> bloodPressureChartBeans = new ArrayList<BloodPressureChartBean>();
		bloodPressureChartBeans.add(temp);
		adapter.addChartBeans(bloodPressureChartBeans);
		adapter.notifyDataSetChanged();
		// The first load sends clear true and display false.
		requestData(startDate, endDate, true, false);
	}

	private void requestData(String startDate, String endDate, boolean clear,
			boolean display) {
		// Without a device id, no request is made and the placeholder page stays empty.
		if (TextUtils.isEmpty(deviceId))
			return;
		// The window bounds are sent as "yyyy-MM-dd'T'HH:mm:ssZ" strings, with count "0" and
		// relationship "self"; the clear and display flags go only to the response handler.
		Map<String, String> data = new HashMap<String, String>();
		data.put("device_id", deviceId);
		data.put("end_date", endDate);
		data.put("start_date", startDate);
		data.put("count", "0");
		data.put("relationship", "self");
		HttpUtils.post("https://gw.device-cloud.example/h/service/getBloodPressureDeviceData",
				HttpUtils.buildParams(data), new BloodPressureChartResponse(this, display,
						clear, startDate, endDate));
	}

	protected void loadPreviousRange() {
		// The page on screen is the reference: the new window ends where that page starts and
		// begins timeRange days earlier. For example, a 7-day page starting on the 11th yields the
		// 4th to the 11th.
		BloodPressureChartBean original = adapter.getChartBeans().get(pager
				.getCurrentItem());
		String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
				original.start_date - timeRange * DateUtils.ONE_DAY_MILLIS);
		String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
				original.start_date);
		// clear is false here, unlike in loadCurrentRange and reloadData.
		requestData(startDate, endDate, false, false);
	}

	/**
	 * Computes the same window as loadCurrentRange, but adds no placeholder page and sends the
	 * request with clear and display both true.
	 */
	public void reloadData() {
		Date currentDate = DateUtils.parseDate("yyyy-MM-dd",
				DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));
		String startDate;
		String endDate;
		if (timeRange == 1) {
			startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime());
			endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + timeRange * DateUtils.ONE_DAY_MILLIS);
		} else {
			startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + DateUtils.ONE_DAY_MILLIS
							- timeRange * DateUtils.ONE_DAY_MILLIS);
			endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
					currentDate.getTime() + DateUtils.ONE_DAY_MILLIS);
		}
		requestData(startDate, endDate, true, true);
	}

	class BloodPressureChartPagerAdapter extends FragmentStatePagerAdapter {

		private List<BloodPressureChartBean> chartBeans = new ArrayList<BloodPressureChartBean>();

		public BloodPressureChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<BloodPressureChartBean> getChartBeans() {
			return chartBeans;
		}

		/**
		 * New beans are inserted at index 0, ahead of the existing pages, and keep their own
		 * order.
		 */
		public void addChartBeans(List<BloodPressureChartBean> beans) {
			if (chartBeans == null) {
				chartBeans = beans;
			} else {
				chartBeans.addAll(0, beans);
			}
		}

		@Override
		public int getCount() {
			return chartBeans == null ? 0 : chartBeans.size();
		}

		/**
		 * Each page gets a new item fragment built from its bean and this fragment's model.
		 */
		@Override
		public Fragment getItem(int position) {
			return BloodPressureCommonFragmentItem.newInstance(
					chartBeans.get(position), model);
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		 * pages added at the front appear in the right slots.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
