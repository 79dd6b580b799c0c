/*
 * Drives a screen that detects a device already online over a mobile network and prepares it for
 * binding. The product uuid, device id, token, product model and bindType come from intent extras,
 * and the WifiConfigUploader is built from them in onCreate. updateState switches among prompt
 * (0), detecting (1) and failed (2), and onClick uses the stored state to choose the next one.
 * Entering state 1 posts a readyBind request with the ids. startCountDown runs a 180-second timer
 * that cancelCountDown stops.
 */
package com.jd.smart.activity.adddevice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.ArcProgressView;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AddMobileNetDeviceActivity extends JDBaseActivity implements View.OnClickListener {
    View failLayout;
    View promptAndScanLayout;
    ProductModel productModel;
    String deviceId;
    String productUuid;
    String token;
    WifiConfigUploader bindManager;
    TextView configButton;
    TextView countdownText;
    TextView descriptionText;
    View promptLayout;
    View secondsLayout;
    ArcProgressView progressView;
    private RoundedImageView logoView;
    private TextView productNameText;
    /**
     * Null whenever no countdown is running, because cancelCountDown resets it.
     */
    CountDownTimer countDownTimer = null;
    /**
     * Written last in updateState, so onClick always sees the state whose views are showing.
     */
    private int state = 0;
    private int bindType;

    // 0: initial prompt, 1: detecting, 2: detection failed
    void updateState(int newState) {
        switch (newState) {
            case 0:
                this.promptAndScanLayout.setVisibility(View.VISIBLE);
                this.failLayout.setVisibility(View.INVISIBLE);
                this.promptLayout.setVisibility(View.VISIBLE);
                this.countdownText.setVisibility(View.INVISIBLE);
                this.secondsLayout.setVisibility(View.INVISIBLE);
                this.configButton.setText("开始检测");
                this.configButton.setBackgroundColor(Color.parseColor("#e43a3d"));
                this.progressView.setProgress(0, false);
                this.descriptionText.setText("请按纸质说明书的要求，将设备联网后点击开始检测进行配置");
                // Returning to the prompt stops any running countdown, so tapping during detection
                // aborts the wait.
                cancelCountDown();
                break;
            case 1:
                this.promptAndScanLayout.setVisibility(View.VISIBLE);
                this.failLayout.setVisibility(View.INVISIBLE);
                this.promptLayout.setVisibility(View.INVISIBLE);
                this.countdownText.setVisibility(View.VISIBLE);
                this.secondsLayout.setVisibility(View.VISIBLE);
                // Progress and the seconds counter restart from 0 on every attempt. The request is
                // posted here, but the countdown is not started here.
                this.progressView.setProgress(0, false);
                this.countdownText.setText("0");
                this.configButton.setText("正在检测...");
                this.configButton.setBackgroundColor(Color.parseColor("#bdc8d5"));
                this.descriptionText.setText("正在检测联网设备，等待时间最长为180秒");
                startDetection();
                break;
            case 2:
                // Only the layouts and button change. The progress and counter keep whatever state
                // 1 left.
                this.configButton.setBackgroundColor(Color.parseColor("#e43a3d"));
                this.promptAndScanLayout.setVisibility(View.INVISIBLE);
                this.failLayout.setVisibility(View.VISIBLE);
                this.configButton.setText("重新检测");
                break;
            default:
                break;
        }
        // Any value is stored, even one matched by no case, so updateState(5) leaves the views
        // unchanged and makes later button taps do nothing.
        this.state = newState;
    }

    private void startDetection() {
        requestReadyBind();
    }

    private void initViews() {
        this.logoView = (RoundedImageView) findViewById(R.id.riv_logo);
        this.productNameText = (TextView) findViewById(R.id.tv_product_name);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_device);
        this.promptAndScanLayout = findViewById(R.id.prompt_and_scan);
        this.failLayout = findViewById(R.id.fail_layout);
        this.countdownText = (TextView) findViewById(R.id.day_steps);
        this.countdownText.setTypeface(FontLoader.loadFont(this, 0));
        this.secondsLayout = findViewById(R.id.seconds);
        this.promptLayout = findViewById(R.id.prompt);
        this.descriptionText = (TextView) findViewById(R.id.tv_shuoming);
        this.progressView = (ArcProgressView) findViewById(R.id.progress);
        this.configButton = (TextView) findViewById(R.id.btn_config);
        this.configButton.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        // Without a product_model extra, the logo and product name stay unset.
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
        HttpUtils.post("https://gateway.example/f/service/readyBind", HttpUtils.buildEntity(params), new MobileReadyBindCallback(this));
    }

    final void cancelCountDown() {
        // Calling this with no timer running does nothing, and it nulls the field so the next
        // start builds a fresh timer.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    public void startCountDown(Activity context) {
        // 180000 ms with 1000 ms ticks gives up to 180 one-second ticks, matching the 180 seconds
        // named in state 1's description text.
        this.countDownTimer = new MobileNetCountDownTimer(this, 180000, 1000, context);
        this.countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_config:
                // 0 goes to detecting, 1 goes back to the prompt and cancels, and 2 retries
                // detection.
                switch (this.state) {
                    case 0:
                        updateState(1);
                        return;
                    case 1:
                        updateState(0);
                        return;
                    case 2:
                        updateState(1);
                        return;
                    default:
                        return;
                }
            case R.id.iv_left:
                AnalyticsAgent.onEvent(this, "add_wifileave_click");
                // Ends the stay event begun in onCreate.
                AnalyticsAgent.onEventEnd(this, "add_wifi_stay");
                finishWithAnimation();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_addmobilenetdevice);
        AnalyticsAgent.onEventBegin(this, "add_wifi_stay");
        Bundle bundle = getIntent().getExtras();
        // Without extras, the ids stay null and bindType stays 0, yet the uploader is still
        // created from them.
        if (bundle != null) {
            this.productUuid = bundle.getString("product_uuid");
            this.token = bundle.getString("token");
            this.deviceId = bundle.getString("device_id");
            this.productModel = (ProductModel) getIntent().getSerializableExtra("product_model");
            this.bindType = bundle.getInt("bindType", 0);
        }
        this.bindManager = WifiConfigUploader.create(this.productUuid, this.bindType);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no ticks arrive after the activity is destroyed.
        cancelCountDown();
    }
}
