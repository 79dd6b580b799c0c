/*
 * Shows one blood sugar reading: its meal-time label, the glucose value in an animated number
 * view, and a quality description that opens a more-info page when tapped. newInstance carries the
 * reading and a randomtxt flag in the arguments. While resumed, the number view runs a random
 * animation when randomtxt is set and otherwise shows the reading's value; onPause stops the
 * animation.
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
import com.jd.smart.config.HealthLabels;
import com.jd.smart.model.health.BloodDataDetailInfo;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.NumberTextview;

import java.util.HashMap;

public class BloodSugarItemCircleFragment extends JDBaseFragment implements
        View.OnClickListener {
    private TextView measureTimePromptText;
    private BloodDataDetailInfo bloodDataInfo;
    private NumberTextview bloodDataText;
    private View rootView;
    private boolean randomtxt;

    private TextView qualityPromptText;

    public static BloodSugarItemCircleFragment newInstance(BloodDataDetailInfo bloodDataDetailInfo, boolean randomtxt) {
        BloodSugarItemCircleFragment f = new BloodSugarItemCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", bloodDataDetailInfo);
        bundle.putBoolean("randomtxt", randomtxt);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the reading and flag that newInstance stored.
        bloodDataInfo = getArguments() != null ? (BloodDataDetailInfo) getArguments().getSerializable("extra_data") : null;
        randomtxt = getArguments() != null ? getArguments().getBoolean("randomtxt") : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bloodsugaritem_circle, null);

        initViews();
        bindData();

        return rootView;
    }

    private void initViews() {
        measureTimePromptText = (TextView) rootView.findViewById(R.id.measure_time_type_prompt);
        bloodDataText = (NumberTextview) rootView.findViewById(R.id.glucose_value);
        qualityPromptText = (TextView) rootView.findViewById(R.id.quality_prompty);

        qualityPromptText.setOnClickListener(this);
    }

    /**
     * The quality text is set only when glucose_quality is non-empty. It is parsed as an int, so a
     * non-numeric value throws NumberFormatException.
     */
    private void bindData() {
        String mealTimeName = HealthLabels.getMealTimeName(bloodDataInfo.measure_time_type);
        measureTimePromptText.setText(mealTimeName);

        // Loads font index 0 from FontLoader for the number view.
        bloodDataText.setTypeface(FontLoader.loadFont(activity, 0));
        if (!TextUtils.isEmpty(bloodDataInfo.glucose_quality)) {
            qualityPromptText.setText(qualityDescription(Integer.parseInt(bloodDataInfo.glucose_quality), bloodDataInfo.measure_time_type));
        }
    }

    /**
     * 进入更多页面
     */
    private void openMoreInfo() {
        // Passes the blood sugar title, type_id "04" and a map with type blood_sugar to
        // HealthMoreInfoActivity through the base class's startPageForward.
        Intent intent = new Intent(activity, HealthMoreInfoActivity.class);
        intent.putExtra("title", getString(R.string.bloodsugar));
        intent.putExtra("url", "https://gw.healthapp.example/h/service/getMoreInformation");
        intent.putExtra("type_id", "04");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "blood_sugar");
        intent.putExtra("map", map);

        startPageForward(intent);
    }

    /**
     * 根据测量的解读数来描述血糖的状态
     */
    public String qualityDescription(int index, int measureTimeType) {
        int verbId = 0;
        switch (index - 1) {
            case 0:
                verbId = R.string.little_low;
                break;
            case 1:
                verbId = R.string.normal;
                break;
            case 2:
                verbId = R.string.little_high;
                break;
            case 3:
                verbId = R.string.over_normal;
                break;
        }
        if (verbId == 0) {
            return "";
        }
        String mealTimeName = HealthLabels.mealTimeNames[bloodDataInfo.measure_time_type - 1];
        return getResources().getString(verbId, mealTimeName);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quality_prompty:
                openMoreInfo();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The number view exists only after onCreateView, so the null check covers a pause before
        // any view was made.
        if (bloodDataText != null) {
            bloodDataText.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bloodDataText != null) {
            // The random animation gets the fixed arguments 4 and 8. Otherwise the numeric glucose
            // value is turned into a string and set with the true flag.
            if (randomtxt) {
                bloodDataText.startRandomAnimation(4, 8);
            } else {
                bloodDataText.setNumber(bloodDataInfo.glucose_value + "", true);
            }
        }
    }
}
