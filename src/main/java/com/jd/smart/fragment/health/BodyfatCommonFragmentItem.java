/*
 * Builds the summary for a week (model 2) or month view of weight measurements: a trend chart plus
 * three HTML lines of appraisal text. Arguments supply the chart data and model, and the owner's
 * profile comes from serialized preferences; both are read in onCreate. bindViews picks one of
 * three text builders by how many entries the list has. The builders compare the latest weight
 * with an ideal weight from height and sex, and the fat mass with a target fat rate from sex and
 * age.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.BodyFatChartBean;
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.view.BodyFatCommonView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class BodyfatCommonFragmentItem extends JDBaseFragment {
	View rootView;
	BodyFatCommonView commonView;
	TextView appraiseView1, appraiseView2, appraiseView3;
	View dividerLine;
	private BodyFatChartBean chartBean;
	OwnerMsgModel ownerMsg;
	int model;

	public static BodyfatCommonFragmentItem newInstance(BodyFatChartBean chartBean, int model) {
		BodyfatCommonFragmentItem fragment = new BodyfatCommonFragmentItem();
		Bundle args = new Bundle();
		args.putSerializable("extra_data", chartBean);
		args.putInt("model", model);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The owner profile gives the height, sex and birthday that the ideal-weight and
		// target-rate calculations read later.
		ownerMsg = (OwnerMsgModel) SerializedPrefUtil.getObject(activity, "owner_msg", "owner_profile");
		Bundle bundle = getArguments();
		chartBean = (BodyFatChartBean) bundle.getSerializable("extra_data");
		model = bundle.getInt("model");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bodyfatitem_moredaymodel_item, null);
		bindViews();
		return rootView;
	}

	private void bindViews() {
		commonView = (BodyFatCommonView) rootView.findViewById(R.id.commonview);
		commonView.setStartTime(chartBean.start_date);
		commonView.setEndTime(chartBean.end_date);
		commonView.setData(chartBean.list, 75, 40, 20, 14, 6);
		appraiseView1 = (TextView) rootView.findViewById(R.id.bodyfat_appraise_1);
		appraiseView2 = (TextView) rootView.findViewById(R.id.bodyfat_appraise_2);
		appraiseView3 = (TextView) rootView.findViewById(R.id.bodyfat_appraise_3);
		dividerLine =  rootView.findViewById(R.id.divide_line1);
		View appraiseLayout = rootView.findViewById(R.id.bodyfat_appraise_layout);
		String[] texts;
		// One entry uses the single-day wording, two or more use the max/min range with the last
		// entry as the current weight, and an empty or null list uses the no-data wording.
		if (chartBean.list != null && chartBean.list.size() > 0) {
			appraiseLayout.setVisibility(View.VISIBLE);
			if (chartBean.list.size() == 1) {
				texts = buildSingleDayTexts(NumberUtils.toFloat(chartBean.list.get(0).weight), model);
			} else {
				// 多天
				float[] wtr = weightRange(chartBean.list);
				float last = NumberUtils.toFloat(chartBean.list.get(chartBean.list.size() - 1).weight);
				texts = buildRangeTexts(wtr, last, model, chartBean.list.size());
			}
		} else {
			texts = buildNoDataTexts(model);

		}
		// Html.fromHtml is needed so the font tags added by wrapHighlight are shown as purple text
		// rather than as literal markup.
		appraiseView1.setText(Html.fromHtml(texts[0]));
		appraiseView2.setText(Html.fromHtml(texts[1]));
		appraiseView3.setText(Html.fromHtml(texts[2]));
	}

	/**
	 * Bubble sort in place: after pass i, the largest i+1 values sit at the end. An empty or
	 * one-element array is left unchanged.
	 */
	public static void sortAscending(float[] values) {
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length - i - 1; j++) {
				if (values[j] > values[j + 1]) {
					// swap j and j+1
					float temp = values[j];
					values[j] = values[j + 1];
					values[j + 1] = temp;
				}
			}
		}
	}

	public float calcIdealWeight() {
		// Height is multiplied by 100 before use, so 1.75 becomes 175; for sex "1" that gives (175
		// - 80) * 0.7 = 66.5, and for any other sex 160 gives (160 - 70) * 0.6 = 54.
		float h = (NumberUtils.toFloat(ownerMsg.getHeight())) * 100;
		if ("1".equals(ownerMsg.getSex())) {
			return (h - 80) * 0.7f;
		} else
			return (h - 70) * 0.6f;
	}

	public float calcTargetFatRate() {
		float rate = 0;
		Date date = DateUtils.parseDate("yyyy-MM-dd", ownerMsg.getBirthday());
		Date now = new Date();
		// Age is the difference of calendar years only, so a birthday later this year still counts
		// as a full year.
		int age = now.getYear() - date.getYear();
		if ("1".equals(ownerMsg.getSex())) {
			if (age < 30)
				rate = 16.5f;
			else if (age >= 30) {
				rate = 18.5f;
			}
		} else {
			if (age < 30)
				rate = 20f;
			else if (age >= 30)
				rate = 23f;
		}
		// The rate is returned as a fraction, e.g. 16.5 becomes 0.165, to match the fractional
		// ratio passed to calcFatGap.
		return rate / 100;

	}

	public float calcFatGap(float w, float fr) {
		// Actual fat mass minus target fat mass: 70 kg at 0.20 with target 0.165 and ideal 66.5
		// gives 14 - 10.97 = 3.03, which is positive and so labelled as fat to lose.
		return w * fr - calcTargetFatRate() * calcIdealWeight();
	}

	public String formatNumber(float f) {
		NumberFormat numberInstance = NumberFormat.getNumberInstance();
		// At most one fraction digit with locale grouping, so 3.0275 prints as "3" and 2.46 as
		// "2.5".
		numberInstance.setMaximumFractionDigits(1);
		return numberInstance.format(f);
	}

	public float calcWeightDiff(float currentWeight) {
		// Positive means the current weight is below ideal; compareLabel turns the sign into
		// "lower", "equal" or "higher".
		return calcIdealWeight() - currentWeight;
	}

	public float calcLatestFatGap() {
		// Uses only the newest entry; the list must be non-empty, which holds because the builders
		// are only called when it has entries.
		BodyFatDataDetailInfo nd = chartBean.list.get(chartBean.list.size() - 1);
		if (NumberUtils.toFloat(nd.body_fat_ratio) == 0) {
			return 0;
		}
		return calcFatGap(NumberUtils.toFloat(nd.weight), NumberUtils.toFloat(nd.body_fat_ratio) / 100f);
	}

	/**
	 * 将传入的字符串添加HTML标签并为其高亮
	 */
	public String wrapHighlight(String str) {
		return "<font color='#bb43d9'>" + str + "</font>";

	}

	public String fatChangeLabel(float fat) {
		if (fat < 0) {
			return "增脂";
		} else if (fat == 0) {
			return "";
		} else {
			return "减脂";
		}
	}

	private String getTimePrefix(int model) {
		// When the chart's end_date equals the start of tomorrow, the period ends now, so the
		// prefix reads "within the last week/month"; otherwise "this week/month". Model 2 is week
		// and any other value is month.
		long todayPlusOne = BodyFatCommonFragment.getTodayMillis() + DateUtils.ONE_DAY_MILLIS;
		if (model == 2) {
			if (todayPlusOne == chartBean.end_date) {
				return "最近一周内，";
			}
			return "本周";
		} else {
			if (todayPlusOne == chartBean.end_date) {
				return "最近一月内，";
			}
			return "本月";
		}
	}

	public String[] buildNoDataTexts(int model) {
		String[] result = new String[3];
		String timePrefix = getTimePrefix(model);
		result[0] = timePrefix + "没有体重测量值";
		result[1] = " ";
		result[2] = timePrefix + "您有" + wrapHighlight("0")
				+ "天使用健康秤采集身体健康数据。每天使用有助于跟踪自己的健康情况，及时发现存在的问题哦！";
		return result;
	}

	public String compareLabel(float diff) {
		if (diff < 0)
			return "高于";
		else if (diff == 0) {
			return "等于";
		}
		return "低于";
	}

	/**
	 * 
	 * @param values
	 *            个数大于1的有序序列,第一个元素是最大值，最后一个是最小
	 */
	public String[] buildRangeTexts(float[] values, float lastValue, int model, int size) {
		DecimalFormat decimalFormat = new DecimalFormat("###.###");
		String[] result = new String[3];
		float weightDiff = calcWeightDiff(lastValue);
		String timePrefix = getTimePrefix(model);
		// values[0] is the maximum and values[1] the minimum, as weightRange returns them.
		result[0] = timePrefix + "体重最高值" + values[0] + "Kg,最低值" + values[1] + "Kg," + "当前体重"
				+ wrapHighlight(compareLabel(weightDiff)) + "标准体重"
				+ decimalFormat.format(Math.abs(weightDiff)) + "Kg";
		// The fat advice line is produced only when the newest entry has a positive fat ratio; a
		// zero gap yields an empty label and so an empty line.
		if (NumberUtils.toFloat(chartBean.list.get(chartBean.list.size() - 1).body_fat_ratio) > 0) {
			float fatDiff = calcLatestFatGap();
			String fatChangeLabel = fatChangeLabel(fatDiff);
			if (TextUtils.isEmpty(fatChangeLabel)) {
				result[1] = fatChangeLabel;
			} else {
				result[1] = "为了您的身材匀称美观，还需" + fatChangeLabel + wrapHighlight(formatNumber(Math.abs(fatDiff)))
						+ "Kg。";
			}
		} else {
			result[1] = "";
		}
		result[2] = timePrefix + "您有" + wrapHighlight(size + "")
				+ "天使用健康秤采集身体健康数据。每天使用有助于跟踪自己的健康情况，及时发现存在的问题哦！ ";
		return result;
	}

	/**
	 * 单天数据时生产文字
	 */
	public String[] buildSingleDayTexts(float singleDayWeightValue, int model) {
		String[] result = new String[3];
		DecimalFormat decimalFormat = new DecimalFormat("###.###");
		String singleWeight = decimalFormat.format(singleDayWeightValue);
		float weightDiff = calcWeightDiff(singleDayWeightValue);
		String timePrefix = getTimePrefix(model);
		result[0] = timePrefix + "体重" + singleWeight + "Kg,当前体重"
				+ wrapHighlight(compareLabel(weightDiff)) + "标准体重"
				+ decimalFormat.format(Math.abs(weightDiff)) + "Kg";

		// 如果脂肪为0则忽略计算
		if (NumberUtils.toFloat(chartBean.list.get(chartBean.list.size() - 1).body_fat_ratio) > 0) {
			float fatDiff = calcLatestFatGap();
			String fatLabel = fatChangeLabel(fatDiff);
			if (TextUtils.isEmpty(fatLabel)) {
				result[1] = fatLabel;
			} else {
				result[1] = "为了您的身材匀称美观，还需" + fatLabel + wrapHighlight(formatNumber(Math.abs(fatDiff)))
						+ "Kg。";
			}
		} else {
			result[1] = "";
		}

		result[2] = timePrefix + "您有" + wrapHighlight("1")
				+ "天使用健康秤采集身体健康数据。每天使用有助于跟踪自己的健康情况，及时发现存在的问题哦！ ";
		return result;
	}

	/**
	 * The list needs at least one entry; the result is {max, min}, and a single value is returned
	 * as both, e.g. {62.0, 62.0}.
	 */
	public float[] weightRange(List<BodyFatDataDetailInfo> list) {
		float[] v = new float[list.size()];
		int pos = 0;
		for (BodyFatDataDetailInfo nd : list) {
			v[pos++] = NumberUtils.toFloat(nd.weight);
		}
		sortAscending(v);
		if (v.length > 1)
			return new float[] { v[v.length - 1], v[0] };
		else
			return new float[] { v[0], v[0] };
	}

}
