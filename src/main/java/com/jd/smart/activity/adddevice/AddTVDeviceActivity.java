/*
 * Detects a TV device for binding. Detection starts immediately in onCreate, and there is no
 * manual start step. Intent extras supply the product uuid, device id, token, product model and
 * bindType, and the WifiConfigUploader is built from them. updateState switches between detecting
 * (1) and failed (2). Each detection records the start time on the uploader and posts a readyBind
 * request. startCountDown runs a 40-second timer with 4-second ticks, which cancelCountDown stops.
 */
package com.jd.smart.activity.adddevice;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.ProductModel;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AddTVDeviceActivity extends JDBaseActivity implements View.OnClickListener {

    ProductModel productModel;
    String deviceId;
    String productUuid;
    String token;
    WifiConfigUploader bindManager;
    View promptAndScanLayout;
    View promptNetLayout;
    View failLayout;
    TextView configButton;
    TextView descriptionText;
    private RoundedImageView logoView;
    private TextView productNameText;
    CountDownTimer countDownTimer = null;
    /**
     * Starts at 1 because onCreate begins detection at once. Only state 2 lets the button trigger
     * anything.
     */
    private int state = 1;
    private int bindType;

    // 1: detecting, 2: detection failed
    void updateState(int newState) {
        switch (newState) {
            case 1:
                this.promptAndScanLayout.setVisibility(View.VISIBLE);
                this.failLayout.setVisibility(View.INVISIBLE);
                this.promptNetLayout.setVisibility(View.VISIBLE);
                // The start time is recorded on the uploader before each detection request,
                // including retries.
                this.bindManager.setRecTime(System.currentTimeMillis());
                startDetection();
                break;
            case 2:
                this.promptAndScanLayout.setVisibility(View.INVISIBLE);
                this.promptNetLayout.setVisibility(View.INVISIBLE);
                this.failLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        this.state = newState;
    }

    private void startDetection() {
        requestReadyBind();
    }

    private void initViews() {
        this.logoView = (RoundedImageView) findViewById(R.id.riv_logo);
        this.productNameText = (TextView) findViewById(R.id.tv_product_name);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_device);
        // The image's drawable must be an AnimationDrawable, or this cast fails.
        AnimationDrawable drawable = (AnimationDrawable) ((ImageView) findViewById(R.id.imageview2)).getDrawable();
        // The start is posted to a view so it runs once the view is attached, not during onCreate.
        this.productNameText.post(new AnimationStartRunnable(this, drawable));
        this.promptAndScanLayout = findViewById(R.id.prompt_and_scan);
        this.promptNetLayout = findViewById(R.id.prompt_net);
        this.failLayout = findViewById(R.id.fail_layout);
        this.descriptionText = (TextView) findViewById(R.id.tv_shuoming);
        this.configButton = (TextView) findViewById(R.id.btn_config);
        this.configButton.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        if (this.productModel != null) {
            ImageLoader.getInstance().displayImage(URLDecoder.decode(this.productModel.getImg_url()), this.logoView);
            this.productNameText.setText(this.productModel.getName());
        }
    }

    private void requestReadyBind() {
        Map<String, String> params = new HashMap<>();
        params.put("product_uuid", this.productUuid);
        params.put("device_id", this.deviceId);
        params.put("token", this.token);
        HttpUtils.post("https://gateway.example/f/service/readyBind", HttpUtils.buildEntity(params), new TvReadyBindCallback(this));
    }

    final void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    public void startCountDown(Activity context) {
        // 40000 ms with 4000 ms ticks gives up to ten ticks.
        this.countDownTimer = new TvCountDownTimer(this, 40000, 4000, context);
        this.countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                AnalyticsAgent.onEvent(this, "add_wifileave_click");
                AnalyticsAgent.onEventEnd(this, "add_wifi_stay");
                finishWithAnimation();
                return;
            case R.id.btn_config:
                // While detecting, the button is ignored. Only a failed state retries.
                switch (this.state) {
                    case 2:
                        updateState(1);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_addtvnetdevice);
        AnalyticsAgent.onEventBegin(this, "add_wifi_stay");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.productUuid = bundle.getString("product_uuid");
            this.token = bundle.getString("token");
            this.deviceId = bundle.getString("device_id");
            this.productModel = (ProductModel) getIntent().getSerializableExtra("product_model");
            this.bindType = bundle.getInt("bindType", 0);
        }
        this.bindManager = WifiConfigUploader.create(this.productUuid, this.bindType);
        initViews();
        // Called after initViews, because state 1 uses the layouts and bindManager set up earlier.
        updateState(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }
}
