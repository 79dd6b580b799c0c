/*
 * Builds the user centre screen. onCreate reads this app's version from the package manager.
 * overrideEnterAnimation then binds and fills the views: the username from preferences, the
 * version, today's month and day, and the click listeners. overrideExitAnimation posts a user-info
 * request with null parameters, and its reply goes to UserInfoResponseHandler. Clicks open the
 * owner-message, system-settings and about pages, start an update check, clear the dynamic layout
 * cache, or post a logout with the device id to LogoutResponseHandler.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ownner_msg.OwnerMsgActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.UserInfoModel;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.UpdateChecker;
import com.jd.smart.view.CustomerToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends JDBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView rightImage;
    private TextView backgroundView;
    ImageView avatarView;
    private TextView usernameView;
    TextView levelView;
    private TextView timeView;
    private Calendar calendar;

    private TextView titleView;
    private TextView versionView;

    private RelativeLayout ownerMsgLayout;

    private RelativeLayout feedbackLayout;
    private RelativeLayout versionCheckLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout cleanCacheLayout;

    private Button exitButton;

    UserInfoModel userInfo;
    private PackageInfo packageInfo;
    private int versionCode;
    private String versionName;
    Gson gson = new Gson();

    /**
     * Binds views, so it must run after setContentView; onCreate calls it before the user-info
     * request.
     */
    private void overrideEnterAnimation() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        rightImage.setVisibility(View.INVISIBLE);
        backgroundView = (TextView) findViewById(R.id.iv_background);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        // Shows an empty name when none is stored.
        usernameView.setText(PreferenceUtil.getValue(this, "pref_user", "user_name", ""));
        timeView = (TextView) findViewById(R.id.tv_time);
        levelView = (TextView) findViewById(R.id.tv_level);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("用户中心");
        ownerMsgLayout = (RelativeLayout) findViewById(R.id.owner_msg);
        ownerMsgLayout.setOnClickListener(this);

        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);
        versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_versioncheck);
        versionCheckLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_smart);
        aboutLayout.setOnClickListener(this);
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.clean_cache);
        cleanCacheLayout.setOnClickListener(this);
        versionView = (TextView) findViewById(R.id.tv_version);
        // The initial version text comes from PackageInfoUtil; a version check later replaces it
        // with text built from versionName.
        versionView.setText(getString(R.string.cur_version) + "V" + PackageInfoUtil.getVersionName(this));

        calendar = Calendar.getInstance();
        // Evaluated left to right: the zero-based MONTH plus 1 is added as a number before the
        // strings are joined, so MONTH 0 becomes "1" followed by the month label.
        timeView.setText(calendar.get(Calendar.MONTH) + 1 + getString(R.string.month) + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.day));

        exitButton = (Button) findViewById(R.id.button_exit);
        exitButton.setOnClickListener(this);
    }

    private void overrideExitAnimation() {
        // The casts pick the post overload that takes RequestParams2 and ResponseCallback, with no
        // parameters sent.
        HttpUtils.post(ApiUrls.userInfoUrl, (RequestParams2) null, (ResponseCallback) new UserInfoResponseHandler(this));
    }

    /**
     * Set to this activity in onCreate.
     */
    Activity activity2;

    private void checkGestureLock() {
        // Starts an update check, then rewrites the version label. If the package lookup in
        // onCreate failed, versionName is null and the label ends in "Vnull".
        UpdateChecker.checkForUpdate(this, "smart_", "type2", true);
        versionView.setText("当前版本：V" + versionName);
    }

    @Override
    public void onClick(final View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.owner_msg:
                intent = new Intent(this, OwnerMsgActivity.class);
                startPage(intent);
                break;
            case R.id.rl_feedback:
                intent = new Intent(this, SystemSettingActivity.class);
                startPage(intent);
                break;
            case R.id.rl_versioncheck:
                checkGestureLock();
                break;
            case R.id.clean_cache:
                // Clears the cache at the path given by DynamicLayoutManager, then shows a success
                // toast.
                JsonParser.clearCache(this, DynamicLayoutManager.getCachePath(this), false);
                CustomerToast.makeText(this, "缓存清理成功", 0).show();
                break;
            case R.id.about_smart:
                intent = new Intent(this, AboutUsActivity.class);
                startPage(intent);
                break;
            case R.id.button_exit:
                String logoutUrl = ApiUrls.logoutUrl;
                // The logout URL is logged before the request is sent.
                JdLog.logDefault("注销=" + logoutUrl);
                Map<String, String> param = new HashMap<>();
                // The device id is sent as mobile_id.
                String mobileId = DeviceUtils.getDeviceId();
                param.put("mobile_id", mobileId);

                HttpUtils.post(logoutUrl, HttpUtils.buildParams(param), new LogoutResponseHandler(this));
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        activity2 = this;
        try {
            // Flags 0 ask only for basic package info. On NameNotFoundException the stack trace is
            // printed, versionCode stays 0 and versionName stays null.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Views are bound before the user-info request is sent.
        overrideEnterAnimation();
        overrideExitAnimation();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = new Date();
        String workTime = dateFormat.format(date);
    }
}
