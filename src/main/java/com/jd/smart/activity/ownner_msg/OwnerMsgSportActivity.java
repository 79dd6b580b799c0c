/*
 * Lets the user pick a daily step goal on a wheel and post it along with the rest of a profile
 * model passed in the launching intent. onCreate reads that model and the last saved goal from
 * preferences, fills 21 options, and then builds the wheel. Clicking the sport button writes the
 * chosen goal into the model and sends all six profile fields, with the reply going to
 * SportGoalSaveHandler.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.SportWheelView;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料
 */
public class OwnerMsgSportActivity extends JDBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView rightButton;

    private TextView titleView;

    SportWheelView stepsWheel;
    private OwnerMsgModel model;
    private String savedSteps;
    String[] stepOptions = new String[21];


    /**
     * Every field is resent from the given model, so fields other than the goal go back exactly as
     * they came in the intent.
     */
    private void saveProfile(OwnerMsgModel ownerModel) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sex", ownerModel.getSex());
        paramsMap.put("birthday", ownerModel.getBirthday());
        paramsMap.put("weight", ownerModel.getWeight());
        paramsMap.put("height", ownerModel.getHeight());
        paramsMap.put("labor_type", ownerModel.getLabor_type());
        paramsMap.put("sport_steps_goal", ownerModel.getSport_steps_goal());

        HttpUtils.post(ApiUrls.addUserDetailUrl, HttpUtils.buildParams(paramsMap), new SportGoalSaveHandler(this));
    }

    /**
     * 初始化title及控件事件
     **/
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setVisibility(View.GONE);
        titleView.setText("个人资料");
        backButton.setOnClickListener(this);
        TextView tv1 = (TextView) findViewById(R.id.tv_sport_title);
        tv1.setPadding(0, 52, 0, 24);
        TextView tv2 = (TextView) findViewById(R.id.tv_sport_title2);
        tv2.setPadding(0, 32, 0, 88);

        stepsWheel = (SportWheelView) findViewById(R.id.steps_goal);
        // With 21 options, length / 2 is 10, so "11000步" is the centre item.
        stepsWheel.setViewAdapter(new SportStepAdapter(this, stepOptions, stepOptions.length / 2));
        stepsWheel.setVisibleItems(7);

        // savedSteps is matched against each option with the "步" suffix removed; a saved "8000"
        // selects index 7. If nothing matches, the wheel keeps its default item.
        if (!savedSteps.equals("")) {
            for (int j = 0; j < stepOptions.length; j++) {
                if (savedSteps.equals(stepOptions[j].replace("步", ""))) {
                    stepsWheel.setCurrentItem(j);
                }
            }
        } else {
            stepsWheel.setCurrentItem(stepOptions.length / 2);
        }

        findViewById(R.id.btn_sport).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_sport:
                // With no model in the intent, the button does nothing.
                if(model != null) {
                    // The suffix is stripped, so the goal is saved as bare digits such as "11000".
                    model.setSport_steps_goal(stepOptions[stepsWheel.getCurrentItem()].replace("步", ""));
                    saveProfile(model);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownermsg_sport);
        model = (OwnerMsgModel) getIntent().getSerializableExtra("data");
        savedSteps = PreferenceUtil.getValue(this, "owner_msg", "sport_steps_goal", "");


        // Options must be filled before initViews, which hands the array to the adapter; i = 0
        // gives 1000 and i = 20 gives 21000.
        for (int i = 0; i <= 20; i++) {
            stepOptions[i] = (i * 1000 + 1000) + "步";
        }
        initViews();

    }

    //步数目标列表
    private class SportStepAdapter extends AbstractWheelAdapter<String> {
        /**
         * position records the index most recently asked for by getItemView; centerIndex keeps the
         * starting index passed in.
         */
        int position;
        int centerIndex;

        public SportStepAdapter(Context context, String[] items, int initPosition) {
            super(context, items);
            centerIndex = initPosition;
            setTextSize(16);
            setTextColor(OwnerMsgSportActivity.this.getResources().getColor(R.color.gray2));
        }

        @Override
        public View getItemView(int position, View convertView,
                                ViewGroup parent) {
            this.position = position;
            return super.getItemView(position, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
