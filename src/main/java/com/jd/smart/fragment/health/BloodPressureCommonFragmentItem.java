/*
 * Renders one page of the blood pressure pager. It reads a BloodPressureChartBean and the model
 * from its arguments and fills a BloodPressureCommonView with the bean's time window and readings.
 * newInstance stores the bean and model in the arguments, where onCreate reads them back.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.model.health.BloodPressureChartBean;
import com.jd.smart.view.BloodPressureCommonView;

public class BloodPressureCommonFragmentItem extends JDBaseFragment {

	private BloodPressureChartBean chartBean;
	
	int model;


	public static BloodPressureCommonFragmentItem newInstance(BloodPressureChartBean chartBean, int model) {
		BloodPressureCommonFragmentItem fragment = new BloodPressureCommonFragmentItem();
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", chartBean);
		bundle.putInt("model", model);
		fragment.setArguments(bundle);
		return fragment;
	}

	BloodPressureCommonView chartView;
	
	/**
	 * Points to the same view as chartView; one assignment sets both fields.
	 */
	BloodPressureCommonView commonChartView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		chartBean = (BloodPressureChartBean) data.getSerializable("extra_data");
		model = data.getInt("model");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A new chart view is built on every onCreateView call, using the activity held by
		// JDBaseFragment.
		chartView = commonChartView=new BloodPressureCommonView(activity);
			bindChart();
		
		return chartView;
	}

	private void bindChart() {
		commonChartView.setStartTime(chartBean.start_date);
		commonChartView.setEndTime(chartBean.end_date);
		// The same normal band, 70 to 100, is passed to the chart for every bean.
		commonChartView.setNormalup(100.0F);
		commonChartView.setNormaldown(70.0F);
		// list is null for the placeholder page that BloodPressureCommonFragment creates before
		// data arrives.
		commonChartView.setData(chartBean.list, 150, 15, "x", "y", Boolean.valueOf(false));

	}
}
