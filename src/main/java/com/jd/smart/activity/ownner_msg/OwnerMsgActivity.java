/*
 * Shows the user's profile and lets each field be edited on its own picker page. onCreate builds
 * the views and, when a network is available, posts a request whose ProfileLoadCallback fills
 * profile, the row texts and formModel. Each row click opens a picker with a request code from 104
 * to 109. Any returned result reloads the whole profile. When the page is opened with flag "1", a
 * confirm button appears; it continues to the screen named in the launching intent, but only once
 * the profile is complete.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.fragment.health.OwnerMsgChecker;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.apache.http.entity.StringEntity;

/**
 * 个人资料
 */
public class OwnerMsgActivity extends JDBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView rightButton;

    private TextView titleView;


    /**
     * formModel starts with sex "1" and labor_type "1" in initViews; ProfileLoadCallback
     * overwrites those values from the server.
     */
    private ImageView avatarView;
    //修改提交表单
    OwnerMsgModel formModel;
    // 进入方式  1:补充个人资料
    private String entryFlag;

    private RelativeLayout sexRow;
    private RelativeLayout birthdayRow;
    private RelativeLayout heightRow;
    private RelativeLayout weightRow;
    private RelativeLayout activeLevelRow;
    private RelativeLayout sportLevelRow;
    /**
     * Package-private so ProfileLoadCallback can fill them in directly.
     */
    TextView sexText;
    TextView birthdayText;
    TextView heightText;
    TextView weightText;
    TextView activeLevelText;
    TextView sportLevelText;

    /**
     * Choices for the three ruler pickers, built once by initOptions.
     */
    private String[] stepGoalOptions = new String[270];
    private String[] heightOptions = new String[290];
    private String[] weightOptions = new String[290];

    private View configButton;
    /**
     * Null until the load callback succeeds; every onClick branch that reads it checks for null
     * first.
     */
    OwnerMsgModel profile;


    /**
     * 初始化title及控件事件
     **/
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.owner_msg));
        backButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.user_image);
        // An empty stored URL still goes to ImageLoader and leaves the avatar unset.
        String avatar = PreferenceUtil.getValue(this, "pref_user", "user_avatar", "");
        ImageLoader.getInstance().displayImage(avatar, avatarView);
        sexRow = (RelativeLayout) findViewById(R.id.user_sex);
        sexRow.setOnClickListener(this);
        birthdayRow = (RelativeLayout) findViewById(R.id.user_birthday);
        birthdayRow.setOnClickListener(this);
        heightRow = (RelativeLayout) findViewById(R.id.user_height);
        heightRow.setOnClickListener(this);
        weightRow = (RelativeLayout) findViewById(R.id.user_weight);
        weightRow.setOnClickListener(this);
        activeLevelRow = (RelativeLayout) findViewById(R.id.user_active_level);
        activeLevelRow.setOnClickListener(this);
        sportLevelRow = (RelativeLayout) findViewById(R.id.user_sport_level);
        sportLevelRow.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        activeLevelText = (TextView) findViewById(R.id.tv_active_level);
        sportLevelText = (TextView) findViewById(R.id.tv_sport_level);
        configButton = findViewById(R.id.btn_config);
        configButton.setOnClickListener(this);

        // formModel must already exist, which is why onCreate creates it before calling initViews.
        formModel.setSex("1");
        formModel.setLabor_type("1");

        initOptions();

        // entryFlag is read in onCreate before initViews runs, so this check sees the launch
        // extra.
        if ("1".equals(entryFlag)) {
            titleView.setText("补充个人资料");
            configButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化步数、身高、体重的可选值
     **/
    private void initOptions() {
        for (int i = 0; i < 270; i++) {
            // Step goals run from 5000 (i = 0) to 31900 (i = 269) in steps of 100.
            stepGoalOptions[i] = "" + (i + 50) * 100;
        }

        for (int i = 0; i < 290; i++) {
            // Heights and weights are "0" through "289", so an option's index equals its value.
            heightOptions[i] = "" + (i);
        }

        for (int i = 0; i < 290; i++)
            weightOptions[i] = "" + (i);
    }


    /**
     * 基本信息（性别、生日、活动类型等）
     **/
    private void loadProfile() {
        // The user-detail request sends no body; the callback shows and hides the loading
        // indicator itself.
        HttpUtils.post(ApiUrls.getUserDetailUrl, (StringEntity) null, new ProfileLoadCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so a cancelled picker also refetches the
        // profile.
        loadProfile();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.user_sex:
                String[] data = new String[]{"男", "女"};
                intent = new Intent(this, OwnerDetailActivity.class);
                intent.putExtra("data", data);
                // The sex and activity-level pickers receive the current row text, not a code, as
                // their selection.
                intent.putExtra("current", sexText.getText().toString().trim());
                intent.putExtra("name", getString(R.string.sex));
                intent.putExtra("requestCode", 104);
                startPageForResult(intent, 104);
                break;
            case R.id.user_birthday:
                intent = new Intent(this, OwnerBirthdayActivity.class);
                if (profile != null && profile.getBirthday() != null && !profile.getBirthday().equals("")) {
                    Date date = DateUtils.parseDate("yyyy-MM-dd", profile.getBirthday());
                    // Date.getYear counts from 1900 and getMonth from 0, so a stored month "03"
                    // and day "07" become "3" and "7" with no zero padding.
                    intent.putExtra("current", (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate());
                } else {
                    intent.putExtra("current", "1980-1-1");
                }
                intent.putExtra("name", getString(R.string.birthday));
                intent.putExtra("requestCode", 108);
                startPageForResult(intent, 108);
                break;
            case R.id.user_height:
                intent = new Intent(this, OwnerDetail1Activity.class);
                intent.putExtra("data", heightOptions);
                if (profile != null && profile.getHeight() != null && !profile.getHeight().equals("")) {
                    // The profile stores height in metres; the picker works in whole centimetres.
                    // For example, "1.75" becomes 175; rounding keeps "1.17" at 117.
                    float heightCentimers = Float.parseFloat(profile.getHeight()) * 100;
                    intent.putExtra("current", "" + Math.round(heightCentimers));
                } else {
                    intent.putExtra("current", "170");
                }
                intent.putExtra("unit", getString(R.string.centimeter));
                intent.putExtra("name", getString(R.string.height));
                intent.putExtra("requestCode", 106);
                startPageForResult(intent, 106);
                break;
            case R.id.user_weight:
                intent = new Intent(this, OwnerDetail1Activity.class);
                intent.putExtra("data", weightOptions);
                if (profile != null && profile.getWeight() != null && !profile.getWeight().equals("")) {
                    // The cast truncates the weight, so "65.8" preselects 65.
                    intent.putExtra("current", "" + ((int)Float.parseFloat(profile.getWeight())));
                } else {
                    intent.putExtra("current", "0");
                }
                intent.putExtra("unit", getString(R.string.kilo));
                intent.putExtra("name", getString(R.string.weight));
                intent.putExtra("requestCode", 107);
                startPageForResult(intent, 107);
                break;
            case R.id.user_active_level:
                String[] activeData = getResources().getStringArray(R.array.active_level);
                intent = new Intent(this, OwnerDetailActivity.class);
                intent.putExtra("data", activeData);
                intent.putExtra("current", activeLevelText.getText().toString().trim());
                intent.putExtra("name", getString(R.string.active_level));
                intent.putExtra("requestCode", 105);
                startPageForResult(intent, 105);
                break;
            case R.id.user_sport_level:
                intent = new Intent(this, OwnerDetail1Activity.class);
                intent.putExtra("data", stepGoalOptions);
                if (profile != null && profile.getSport_steps_goal() != null && !profile.getSport_steps_goal().equals("")) {
                    // The stored goal is passed unchanged; the ruler page parses it as an int.
                    intent.putExtra("current", "" + profile.getSport_steps_goal());
                } else {
                    intent.putExtra("current", "0");
                }
                intent.putExtra("unit", getString(R.string.step));
                intent.putExtra("name", getString(R.string.sport_level));
                intent.putExtra("requestCode", 109);
                startPageForResult(intent, 109);
                break;
            case R.id.btn_config:
                // An incomplete profile shows a prompt and keeps the user on this page.
                if( OwnerMsgChecker.isOwnerProfileIncomplete(profile) ) {
                    CustomerToast.makeText(activity, "请完善个人资料", Toast.LENGTH_SHORT).show();
                    return;
                }

                intent = getIntent();
                try {
                    // Reuses the launching intent with all its extras and only swaps the target to
                    // the class named in "activity_name". If starting that screen throws, the
                    // trace is printed and this page stays open.
                    intent.setComponent(new ComponentName("com.jd.smart", intent.getStringExtra("activity_name")));
                    startPage(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_msg);
        entryFlag = getIntent().getStringExtra("flag");
        formModel = new OwnerMsgModel();
        initViews();

        // Without a network, no load is attempted; the rows keep their layout text and profile
        // stays null.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadProfile();
        } else {
            Toast.makeText(this, "网络已断开，请查看网络", Toast.LENGTH_SHORT).show();
        }
    }

}
