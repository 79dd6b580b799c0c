/*
 * Shows one measurement as a page: weight, fat ratio and BMI in highlighted HTML text, plus a
 * body-shape image and description chosen from the BMI level. The measurement arrives through the
 * fragment arguments, and all views are filled once when the view is created.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.ArcProgressView;

public class BodyfatItemCircleFragment extends JDBaseFragment implements View.OnClickListener {

	public static BodyfatItemCircleFragment newInstance(BodyFatDataDetailInfo detailInfo) {
		BodyfatItemCircleFragment fragment = new BodyfatItemCircleFragment();
		Bundle args = new Bundle();
		args.putSerializable("extra_data", detailInfo);
		fragment.setArguments(args);
		return fragment;
	}

	ArcProgressView progressView;
	TextView bmiView;
	TextView bodyDescView;
	TextView progressDescView;
	TextView caloriesView;
	ImageView bodyModelView;
	View rootView;
	private BodyFatDataDetailInfo detailInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave detailInfo null, and bindData then dereferences it.
		detailInfo = getArguments() != null ? (BodyFatDataDetailInfo) getArguments().getSerializable(
				"extra_data") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bodyfatitem_circle, null);
		// Views must be found before bindData fills them.
		initViews();
		bindData();
		return rootView;
	}

	private void initViews() {
		progressView = (ArcProgressView) rootView.findViewById(R.id.progress);
		bodyDescView = (TextView) rootView.findViewById(R.id.body_desc);
		bmiView = (TextView) rootView.findViewById(R.id.BMI);
		progressDescView = (TextView) rootView.findViewById(R.id.progress_txt_desc);
		caloriesView = (TextView) rootView.findViewById(R.id.calories_and_meters_and_bmi);
		bodyModelView = (ImageView) rootView.findViewById(R.id.body_model);
	}

	private void bindData() {
		// The BMI is worked out by BodyfatOnedayItemFragment.calcBmi from the stored value and the
		// weight, and written back into detailInfo so the text and the level lookup below both use
		// it.
		detailInfo.body_mass_index = BodyfatOnedayItemFragment.calcBmi(detailInfo.body_mass_index, detailInfo.weight);
		StringBuilder sb = new StringBuilder();
		sb.append("体重<font color='#bb43d9'>");
		sb.append(NumberUtils.formatDecimal(1, detailInfo.weight));
		sb.append("</font>kg ");
		// The fat ratio segment is left out when the ratio is zero or not positive, so a
		// weight-only measurement shows just weight and BMI.
		if (NumberUtils.toFloat(detailInfo.body_fat_ratio) > 0) {
			sb.append("体脂率<font color='#bb43d9'>");
			sb.append(NumberUtils.formatDecimal(1, detailInfo.body_fat_ratio));
			sb.append("</font>% ");
		}
		sb.append("BMI<font color='#bb43d9'>");
		sb.append(NumberUtils.formatDecimal(1, detailInfo.body_mass_index));
		sb.append("</font>");
		caloriesView.setText(Html.fromHtml(sb.toString()));

		// The pair holds a body-shape label and the drawable resource for the matching figure.
		Pair<String, Integer> bmiLevel = BodyfatOnedayItemFragment.getBmiLevel(detailInfo.body_mass_index);
		bodyModelView.setImageResource(bmiLevel.second);
		bodyDescView.setText("体型" + bmiLevel.first);
		// An empty label clears the description, the label "正常" (normal) gets an encouraging
		// message, and any other label is shown as the current body shape.
		if (TextUtils.isEmpty(bmiLevel.first)) {
			progressDescView.setText("");
		} else if ("正常".equals(bmiLevel.first)) {
			progressDescView.setText("您当前的体型正常，请继续保持!");
		} else
			progressDescView.setText("您当前的体型" + bmiLevel.first);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

}
