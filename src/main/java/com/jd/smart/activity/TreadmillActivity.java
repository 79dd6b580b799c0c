/*
 * Shows a sports screen with a swipeable gallery of the user's health devices and a share button.
 * onCreate inflates the layout, binds the title bar and gallery, then posts a device-list request
 * for app type "run" whose reply goes to TreadmillDeviceListCallback. Gallery selections are
 * debounced through a handler with message code 100, so a burst of selections produces one delayed
 * message for TreadmillHandler. onDestroy drops any message still pending.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class TreadmillActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private LinearLayout mainLayout;
    private ImageView shareButton;
    Gallery galleryView;
    public final int messageWhat = 100;


    /**
     * Reads the OwnerMsgModel stored under "owner_msg"/"owner_profile". When nothing is stored the
     * goal is 0; otherwise the goal string is parsed by NumberUtils.parseNumber and cast to int.
     */
    public static int getSportStepsGoal(Context context) {
        int i = 0;
        OwnerMsgModel model = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg", "owner_profile");
        if (model != null) {
            i = (int) NumberUtils.parseNumber(model.getSport_steps_goal());
        }
        return i;
    }

    private void loadData() {
        requestTreadmillData();
    }

    private void requestTreadmillData() {
        Map<String, String> param = new HashMap<>();
        param.put("app_type", "run");

        // The callback is handed this activity so it can act on the screen when the reply arrives.
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl, HttpUtils.buildParams(param), new TreadmillDeviceListCallback(this));
    }


    @Override
    protected void onDataUploaded() {
        refreshCurrent();
    }

    /**
     * Must run after setContentView, since every view here comes from findViewById.
     */
    protected void initView() {
        super.initLogView();
        mainLayout = ((LinearLayout) findViewById(R.id.ll_main));
        this.shareButton = ((ImageView) findViewById(R.id.iv_right));
        shareButton.setImageResource(R.drawable.share_red);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setPadding(16, 5, 10, 5);
        this.shareButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sports);
        findViewById(R.id.iv_left).setOnClickListener(this);
        this.galleryView = ((Gallery) findViewById(R.id.devicegallery));
        this.galleryView.setOnItemSelectedListener(this);
        // With this off, the gallery reports a selection only once a fling settles, not for each
        // item it passes.
        this.galleryView.setCallbackDuringFling(false);
        this.deviceAdapter = new HealthDeviceAdapter(this, 0);
        this.galleryView.setAdapter(this.deviceAdapter);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.iv_left:
                // The activity finishes and then explicitly opens MainFragmentActivity, so the
                // left icon leads to the main screen.
                finish();
                startActivity(new Intent(this.activity, MainFragmentActivity.class));
                break;
            case R.id.iv_right:
                ShareDialog shareDialog = new ShareDialog(this, 20);
                shareDialog.setAnchorView(mainLayout);
                // The same root layout is both the dialog's anchor and the source of the share
                // description.
                shareDialog.setDescription(ShareUrlBuilder.build(mainLayout));
                shareDialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_details);
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Removing pending code-100 messages keeps a debounced selection from reaching the handler
        // after the activity is gone.
        this.handler.removeMessages(100);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For example, a selection at 0 ms schedules a message for 500 ms; another selection at
        // 300 ms removes it and schedules one for 800 ms, so only the last selection is handled.
        this.handler.removeMessages(100);
        this.handler.sendEmptyMessageDelayed(100, 500L);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){}


    /**
     * Created at construction, so it exists before onItemSelected or onDestroy can use it; the
     * handler is given this activity.
     */
    Handler handler = new TreadmillHandler(this);
}
