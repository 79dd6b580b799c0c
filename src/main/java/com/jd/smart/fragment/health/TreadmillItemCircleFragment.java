/*
 * Shows one day's treadmill totals around a circular progress view, with a large number that
 * switches between steps, distance and calories. onCreate reads the detail data from the
 * arguments. onCreateView looks up the views, attaches click handlers and binds the text, unless
 * the data is flagged as an empty page. Tapping the circle cycles the large number through the
 * three kinds, and tapping a row selects that kind. Both routes go through setValueState, which
 * stores the state and redraws the number and its unit.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.treadmill.TreadmillDetailData;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.ArcProgressView;
import com.jd.smart.view.NumberTextview;

public class TreadmillItemCircleFragment extends JDBaseFragment implements View.OnClickListener {
    private TreadmillDetailData detailData;
    private ArcProgressView progressView;
    /**
     * Starts at STEPS, and bindData resets it to STEPS, so a freshly bound view shows steps first.
     */
    private ValueState valueState = ValueState.STEPS;
    private NumberTextview valueView;
    private TextView unitView, speedView, heartRateView;
    private LinearLayout stepsLayout, metersLayout, timesLayout, caloriesLayout;
    private TextView stepsView, metersView, timesView, caloriesView;

    private View rootView;

    private boolean randomText;
    private String action;

    enum ValueState {
        STEPS, METERS, CALORIES
    }

    public static TreadmillItemCircleFragment newInstance(TreadmillDetailData detailData, boolean randomText,String action) {
        TreadmillItemCircleFragment f = new TreadmillItemCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", detailData);
        bundle.putBoolean("randomtxt", randomText);
        bundle.putString("action",action);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Each state change goes through here, so the stored state and the number on screen stay in
     * step.
     */
    private void setValueState(ValueState valueState) {
        this.valueState = valueState;
        updateValueDisplay();
    }

    /**
     * Looks up views and attaches click handlers; it must run before bindData, which writes
     * into these views.
     */
    private void initViews() {
        progressView = (ArcProgressView) rootView.findViewById(R.id.progress);
        valueView = (NumberTextview) rootView.findViewById(R.id.value_view);
        unitView = (TextView) rootView.findViewById(R.id.unit_view);
        speedView = (TextView) rootView.findViewById(R.id.speed_view);
        heartRateView = (TextView) rootView.findViewById(R.id.heart_rate_view);
        stepsView = (TextView) rootView.findViewById(R.id.steps_view);
        metersView = (TextView) rootView.findViewById(R.id.meters_view);
        timesView = (TextView) rootView.findViewById(R.id.times_view);
        caloriesView = (TextView) rootView.findViewById(R.id.calories_view);
        stepsLayout = (LinearLayout) rootView.findViewById(R.id.steps_layout);
        timesLayout = (LinearLayout) rootView.findViewById(R.id.times_layout);
        metersLayout = (LinearLayout) rootView.findViewById(R.id.meters_layout);
        caloriesLayout = (LinearLayout) rootView.findViewById(R.id.calories_layout);

        progressView.setOnClickListener(this);
        stepsLayout.setOnClickListener(this);
        metersLayout.setOnClickListener(this);
        timesLayout.setOnClickListener(this);
        caloriesLayout.setOnClickListener(this);
    }

    /**
     * Fills the summary texts once, then selects steps, which also fills the large number and its
     * unit.
     */
    private void bindData() {
        valueView.setTypeface(FontLoader.loadFont(activity, 0));
        stepsView.setTypeface(FontLoader.loadFont(activity, 0));
        metersView.setTypeface(FontLoader.loadFont(activity, 0));
        timesView.setTypeface(FontLoader.loadFont(activity, 0));
        caloriesView.setTypeface(FontLoader.loadFont(activity, 0));


        // A speed of zero or below is printed as 0; a positive speed is printed as the float that
        // NumberUtils.toFloat returns.
        float speedTxt = NumberUtils.toFloat(detailData.sport_speed_day_ave);
        if (speedTxt > 0) {
            // Html.fromHtml lets the number be coloured inside a single TextView that also holds
            // the "average speed" label and the km/h unit.
            speedView.setText(Html.fromHtml("平均时速：" + "<font color='#26da83'>" + speedTxt + "</font>" + " 千米/小时"));
        } else {
            speedView.setText(Html.fromHtml("平均时速：" + "<font color='#26da83'>" + 0 + "</font>" + " 千米/小时"));
        }
        heartRateView.setText(Html.fromHtml("平均心率：" + "<font color='#26da83'>" + NumberUtils.format(detailData.sport_heart_day_ave) + "</font>" + " 次/分钟"));


        // Steps are shown as the raw string, while distance, time and calories pass through
        // NumberUtils.format.
        stepsView.setText(detailData.sport_steps_day_total);
        metersView.setText(NumberUtils.format(detailData.sport_meters_day_total));
        timesView.setText(NumberUtils.format(detailData.sport_time_day_total));
        caloriesView.setText(NumberUtils.format(detailData.sport_calories_day_total));

        setValueState(ValueState.STEPS);
    }

    private void updateValueDisplay() {
        // Each of the three states overwrites both of these defaults.
        String value = "0";
        String unit = "米";

        switch (valueState) {
            case STEPS:
                unit = "步";
                value = detailData.sport_steps_day_total;
                String nowView = detailData.pre_sport_steps_day_total;

                break;
            case METERS:
                unit = "米";

                value = NumberUtils.format(detailData.sport_meters_day_total);
                String nowView1 = detailData.pre_sport_meters_day_total;
                break;
            case CALORIES:
                unit = "千卡";
                value = NumberUtils.format(detailData.sport_calories_day_total);
                String nowView2 = detailData.pre_sport_calories_day_total;
                break;
        }
        unitView.setText(unit);
        valueView.setText(value);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.progress:
                ValueState curState = valueState;
                // Moves to the next enum constant and wraps after the last one: from CALORIES
                // (ordinal 2), 2 + 1 equals the three values, so the state returns to STEPS. The
                // cycle runs steps, metres, calories.
                valueState = curState.ordinal() + 1 == ValueState.values().length ? ValueState.values()[0] : ValueState.values()[curState.ordinal() + 1];
                setValueState(valueState);
                break;
            // The time row is registered in initViews but has no case here, so tapping it leaves
            // the state unchanged.
            case R.id.meters_layout:
                valueState = ValueState.METERS;
                setValueState(valueState);
                break;
            case R.id.calories_layout:
                valueState = ValueState.CALORIES;
                setValueState(valueState);
                break;
            case R.id.steps_layout:
                valueState = ValueState.STEPS;
                setValueState(valueState);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing argument bundle leaves detailData null, and onCreateView then throws when it
        // reads isNullPage, so the fragment needs its arguments from newInstance.
        this.detailData = bundle != null ? (TreadmillDetailData) bundle.getSerializable("extra_data") : null;
        this.randomText = bundle != null ? bundle.getBoolean("randomtxt") : false;
        this.action = bundle != null ? bundle.getString("action") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_treadmill_item_circle, null);
        // For a page flagged isNullPage, no views are looked up, no text is bound and no click
        // handlers are attached, so the layout keeps its defaults.
        if (!detailData.isNullPage) {
            initViews();
            bindData();
        }
        return rootView;
    }
}
