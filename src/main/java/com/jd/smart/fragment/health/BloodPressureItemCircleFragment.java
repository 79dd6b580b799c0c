/*
 * Shows one blood pressure measurement from a BloodPressureDataDetailInfo passed in the arguments:
 * two large numbers, a heart rate, a text summary and a quality label. onCreateView finds the
 * views and binds the data, onResume animates the numbers and onPause stops the animation. Tapping
 * the quality label opens HealthMoreInfoActivity with the reading's date and pressures, or with
 * the current time and zeros when the reading has no timestamp. When the "randomtxt" flag is set,
 * the numbers cycle through random values instead of showing the reading.
 */
package com.jd.smart.fragment.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.HealthMoreInfoActivity;
import com.jd.smart.model.health.BloodPressureDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.NumberTextview;

import java.util.HashMap;

public class BloodPressureItemCircleFragment extends JDBaseFragment implements
		View.OnClickListener {
	/**
	 * Set from the "randomtxt" argument; in onResume it chooses the random number animation over
	 * the measured values.
	 */
	boolean randomText;

	/**
	 * Comes from the "extra_data" argument that newInstance sets.
	 */
	private BloodPressureDataDetailInfo detailInfo;

	NumberTextview systolicView;

	NumberTextview diastolicView;

	TextView qualityPromptButton;

	View rootView;

	TextView qualityPrompt;

	TextView valueDescView;

	TextView heartRateView;

	TextView splitView;

	public static BloodPressureItemCircleFragment newInstance(
			BloodPressureDataDetailInfo detailInfo, boolean randomText) {
		BloodPressureItemCircleFragment fragment = new BloodPressureItemCircleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_data", detailInfo);
		bundle.putBoolean("randomtxt", randomText);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, both fields fall back: there is no detail info and randomText is
		// false.
		detailInfo = getArguments() != null ? (BloodPressureDataDetailInfo) getArguments()
				.getSerializable("extra_data") : null;
		randomText = getArguments() != null ? getArguments().getBoolean(
				"randomtxt") : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bloodpressureitem_circle,
				null);
		findViews();
		bindData();
		return rootView;
	}

	private void findViews() {
		qualityPrompt = (TextView) rootView.findViewById(R.id.quality_prompty);
		systolicView = (NumberTextview) rootView.findViewById(R.id.value1);
		diastolicView = (NumberTextview) rootView.findViewById(R.id.value2);
		splitView = (TextView) rootView.findViewById(R.id.split);
		// Looks up the same view id as qualityPrompt, so the label that shows the quality text is
		// also the one that receives clicks.
		qualityPromptButton = (TextView) rootView
				.findViewById(R.id.quality_prompty);
		qualityPromptButton.setOnClickListener(this);
		valueDescView = (TextView) rootView.findViewById(R.id.value_desc);
		heartRateView = (TextView) rootView.findViewById(R.id.heart_rate);
	}

	private void bindData() {
		// The same FontLoader font is applied to both numbers and to the separator between them.
		systolicView.setTypeface(FontLoader.loadFont(activity, 0));
		diastolicView.setTypeface(FontLoader.loadFont(activity, 0));
		splitView.setTypeface(FontLoader.loadFont(activity, 0));
		heartRateView.setText(detailInfo.heart_rate + "bpm");
		// E.g. 80/120 with a heart rate of 70 reads "舒张压80mmHg,收缩压120mmHg,心率70bpm".
		valueDescView.setText("舒张压" + detailInfo.low_pressure + "mmHg,"
				+ "收缩压" + detailInfo.high_pressure + "mmHg," + "心率"
				+ detailInfo.heart_rate + "bpm");
		String qualityStr = getPressureQuality(detailInfo.high_pressure,
				detailInfo.low_pressure);
		// An empty quality string means one of the pressures was 0, so the not-measured string is
		// shown instead.
		if (TextUtils.isEmpty(qualityStr)) {
			qualityPrompt.setText(getString(R.string.not_measure_data));
		} else {
			qualityPrompt.setText(qualityStr);
		}
	}
	/**
	 * Returns an empty string when either pressure is 0, read as not measured. Bands are checked
	 * from highest down, so a reading takes the higher band of its two pressures: 125/95 is
	 * labelled bloodpressure_light_high.
	 */
	public String getPressureQuality(int systolicPressure, int diastolicPressure){
		String quality = "";
		if(systolicPressure ==0 || diastolicPressure == 0){
			return quality;
		}
		// 0 stands for no matched band; the label string is looked up only when a band matched.
		int qualityRes =0;
		if (systolicPressure >= 180
				|| diastolicPressure >= 110) {
			qualityRes = R.string.bloodpressure_super_high;
		} else if ((systolicPressure >= 160 && systolicPressure <= 179)
				|| (diastolicPressure >= 100 && diastolicPressure <= 109)) {
			qualityRes = R.string.bloodpressure_middle_high;
		} else if ((systolicPressure >= 140 && systolicPressure <= 159)
				|| (diastolicPressure >= 90 && diastolicPressure <= 99)) {
			// E.g. 150/85 fails the two higher tests, then matches here because 150 is within 140
			// to 159, even though 85 alone would fall one band lower.
			qualityRes = R.string.bloodpressure_light_high;
		} else if ((systolicPressure >= 120 && systolicPressure <= 139)
				|| (diastolicPressure >= 80 && diastolicPressure <= 89)) {
			qualityRes = R.string.bloodpressure_good_high;
		} else if (systolicPressure < 120
				&& diastolicPressure < 80) {
			// Reached only when systolic is below 120 and diastolic is below 80, e.g. 118/78.
			qualityRes = R.string.bloodpressure_best;
		}
		if(qualityRes != 0){
			quality=getResources().getString(qualityRes);
		}
		return quality;
	}
	private void openMoreInfo() {
		Intent intent = new Intent(activity, HealthMoreInfoActivity.class);
		intent.putExtra("title", getString(R.string.bloodpressure));
		intent.putExtra("url", "https://gw.device-cloud.example/h/service/getMoreInformation");
		intent.putExtra("type_id", "03");
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("type", "blood_pressure");
		// A reading without a timestamp sends the current time and pressures of "0".
		if (TextUtils.isEmpty(detailInfo.times_tamp)) {
			parames.put("date", DateUtils.formatMillis(
					"yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis()));
			parames.put("highPressure", "0");
			parames.put("lowPressure", "0");
		} else {
			parames.put("date", detailInfo.times_tamp);
			parames.put("highPressure", "" + detailInfo.high_pressure);
			parames.put("lowPressure", "" + detailInfo.low_pressure);
		}
		// The HashMap is passed as a Serializable extra under the key "map".
		intent.putExtra("map", parames);
		startPageForward(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the quality label has this fragment as its click listener.
		case R.id.quality_prompty:
			openMoreInfo();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both views stay null until onCreateView has run.
		if (systolicView != null && diastolicView != null) {
			systolicView.stopAnimation();
			diastolicView.stopAnimation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (systolicView != null && diastolicView != null) {
			if (randomText) {
				// Runs the random animation over the fixed ranges 60 to 90 and 90 to 120 instead
				// of showing the reading.
				systolicView.startRandomAnimation(60, 90);
				diastolicView.startRandomAnimation(90, 120);
			} else {
				systolicView.showNumber("" + detailInfo.low_pressure, true);
				diastolicView.showNumber("" + detailInfo.high_pressure, true);
			}
		}
	}
}
