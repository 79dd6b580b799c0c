/*
 * Shows one day's sport summary from the SportDetailDataInfo in its arguments. bindData turns
 * total steps against the goal into a percentage for the ring, and fills in the formatted meters
 * and calories. Placeholder pages (isNullPage) skip view lookup and binding, so stepsView stays
 * null and onResume and onPause do nothing for them. Tapping the steps, meters or calories area
 * opens HealthMoreInfoActivity with a request map built from the parent SportsItemFragment's
 * deviceId and this day's start and end times. On resume, the step figure either runs a
 * random-number animation or shows the real total, depending on the randomtxt flag.
 */
package com.jd.smart.fragment.health;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.HealthMoreInfoActivity;
import com.jd.smart.model.health.SportDetailDataInfo;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.ArcProgressView;
import com.jd.smart.view.NumberTextview;

import java.util.HashMap;

public class SportsItemCircleFragment extends JDBaseFragment implements View.OnClickListener {

    /**
     * When true, onResume cycles random numbers from 100 to 999 instead of showing the real step
     * total. The pager sets it only for its last page while isUploading is true.
     */
    boolean randomText;

    View rootView;

    private SportDetailDataInfo dataInfo;

    ArcProgressView progressView;

    NumberTextview stepsView;

    TextView metersView;
    TextView caloriesView;

    TextView goalStepsView;

    View stepsDescView;
    View metersLayout;
    View caloriesLayout;

    public SportsItemCircleFragment() {

    }

    public static SportsItemCircleFragment newInstance(SportDetailDataInfo dataInfo, boolean randomText) {
        SportsItemCircleFragment f = new SportsItemCircleFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_data", dataInfo);
        args.putBoolean("randomtxt", randomText);
        f.setArguments(args);

        return f;
    }

    /**
     * Relies on the parent being a SportsItemFragment, because onClick casts getParentFragment.
     * Nothing opens when that parent has no deviceId.
     */
    private void openDescription(SportsItemFragment parentFragment, String title, String type) {
        if (TextUtils.isEmpty(parentFragment.deviceId)) {
            return;
        }

        Intent intent = new Intent(activity,
                HealthMoreInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type_id", "00");
        intent.putExtra("url", "https://api.example/h/service/getDescriptionByType");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", parentFragment.deviceId);
        // The description request covers the same time range as this page's data.
        map.put("start_date", dataInfo.sport_start_time);
        map.put("end_date", dataInfo.sport_end_time);
        // type is steps, meters or calories, as chosen in onClick.
        map.put("data_type", type);
        intent.putExtra("map", map);

        startPageForward(intent);

    }

    private void initViews() {
        progressView = (ArcProgressView) rootView.findViewById(R.id.progress);
        stepsView = (NumberTextview) rootView.findViewById(R.id.day_steps);
        metersView = (TextView) rootView.findViewById(R.id.meters);
        caloriesView = (TextView) rootView.findViewById(R.id.calories);
        goalStepsView = (TextView) rootView.findViewById(R.id.goal_steps);
        stepsDescView = rootView.findViewById(R.id.desc_steps);
        metersLayout = rootView.findViewById(R.id.meters_layout);
        caloriesLayout = rootView.findViewById(R.id.calories_layout);

        metersLayout.setOnClickListener(this);
        caloriesLayout.setOnClickListener(this);
        stepsDescView.setOnClickListener(this);
    }

    private void bindData() {
        int progress = 0;
        // A goal of zero or less leaves progress at 0 so there is no division by zero. Multiplying
        // by 1.0f forces float division. For example, 6500 steps against a 10000 goal gives 0.65 ×
        // 100 = 65, and 12000 steps gives 120, which is not clamped here.
        if (dataInfo.sport_steps_goal > 0) {
            progress = (int) ((1.0f * dataInfo.sport_steps_day_total / dataInfo.sport_steps_goal) * 100);
        }

        goalStepsView.setText("目标：" + dataInfo.sport_steps_goal + "步");
        progressView.setProgress(progress, true);

        metersView.setText(NumberUtils.formatNumber(dataInfo.sport_meters_day_total));
        caloriesView.setText(NumberUtils.formatNumber(dataInfo.sport_calories_day_total));

        Typeface typeface = FontLoader.loadFont(activity, 0);
        metersView.setTypeface(typeface);
        caloriesView.setTypeface(typeface);
        // The step text itself is not set here. onResume sets it, so it refreshes each time the
        // page comes back.
        stepsView.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        SportsItemFragment parentFragment = (SportsItemFragment) getParentFragment();
        switch (v.getId()) {
            case R.id.desc_steps:
                openDescription(parentFragment, "步数", "steps");
                break;
            case R.id.meters_layout:
                openDescription(parentFragment, "路程", "meters");
                break;
            case R.id.calories_layout:
                openDescription(parentFragment, "能耗", "calories");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave dataInfo null, yet onCreateView reads dataInfo.isNullPage
        // without a check. This fragment therefore has to be built through newInstance.
        dataInfo = null == getArguments() ? null : (SportDetailDataInfo) getArguments().getSerializable("extra_data");
        randomText = null == getArguments() ? false : getArguments().getBoolean("randomtxt");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sportsitem_circle, null);
        // Placeholder pages keep the bare inflated layout. No listeners or values are set on them.
        if (!dataInfo.isNullPage) {
            initViews();
            bindData();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != stepsView) {
            // Stops the step animation while the page is not visible. onResume restarts it or
            // replaces it with the real number.
            stepsView.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != stepsView) {
            if (randomText) {
                stepsView.startRandomAnimation(100, 999);
            } else {
                // The int total is turned into a String by concatenation for setNumber.
                stepsView.setNumber(dataInfo.sport_steps_day_total + "", true);
            }

        }
    }

}
