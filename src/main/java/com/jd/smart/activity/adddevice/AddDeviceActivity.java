/*
 * Runs a paged add-device wizard. onCreate reads ConfigParams from the intent, or shows a toast
 * and finishes when it is absent, then builds the views and requests the product description.
 * addHelpSteps picks help pages from addStepsMap by config type. addDefaultSteps then appends the
 * Wi-Fi config page and the binding page and installs the pager adapter. The fragments list and
 * stepCount are shared state: page indexes are computed from stepCount, and every change to
 * fragments needs notifyDataSetChanged. The next button's tag ("done", "fail" or none) decides
 * what a tap does.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.adapter.FragmentAdapter;
import com.jd.smart.fragment.addDevice.BindFailFragment;
import com.jd.smart.fragment.addDevice.BindStepFragment;
import com.jd.smart.fragment.addDevice.ReBindFragment;
import com.jd.smart.fragment.addDevice.WifiConfigFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.add.AddStep;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.ZoomOutPageTransformer;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AddDeviceActivity extends JDBaseFragmentActivty implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Number of help pages placed before the Wi-Fi config page, or 0 when there are none. The
     * Wi-Fi config page sits at index stepCount and the binding page at stepCount + 1.
     */
    int stepCount;
    private ConfigParams configParams;
    /**
     * Created lazily by startBind, so getConfigUploader returns null until startBind has run.
     */
    private WifiConfigUploader bindManager;
    TextView nextButton;
    /**
     * Built once and restarted with start() each time page 0 is selected.
     */
    private CountDownTimer countDownTimer;
    /**
     * The same list instance is handed to FragmentAdapter, so edits show only after
     * notifyDataSetChanged.
     */
    private ArrayList<BindStepFragment> fragments = new ArrayList<>();
    /**
     * Help steps keyed by config method, such as "onekeyconfig" and "softAp"; filled elsewhere
     * before addHelpSteps runs, and left empty means no help pages.
     */
    HashMap<String, ArrayList<AddStep>> addStepsMap = new HashMap<>();

    /**
     * The refresh is skipped until an adapter exists, so pages added before addDefaultSteps just
     * accumulate and appear when the adapter is installed.
     */
    public void addFragment(BindStepFragment fragment) {
        this.fragments.add(fragment);
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            this.viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_add_device_new);
        setTitleBarBackground(R.color.titile_bar_bg);
        // initViews and loadProductDesc both dereference configParams, so they run only after it
        // parsed as non-null.
        if (parseConfigParams()) {
            initViews();
            loadProductDesc();
            return;
        }
        Toast.makeText(this, "缺少必须的参数", Toast.LENGTH_LONG).show();
        finish();
    }

    private boolean parseConfigParams() {
        this.configParams = (ConfigParams) getIntent().getSerializableExtra("configParams");
        return this.configParams != null;
    }

    private void initViews() {
        this.nextButton = (TextView) findViewById(R.id.tv_action);
        this.nextButton.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("添加" + this.configParams.productModel.getName());
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Runs before any page exists, so the button starts enabled with the plain label and no
        // tag.
        resetNextButton();
        // The device-name alert appears only when pass_action is "re_bind", the config type is
        // "1105" and device_name is non-empty. Gravity 48 is Gravity.TOP and duration 1 is
        // Toast.LENGTH_LONG.
        if ("re_bind".equals(this.configParams.pass_action) && "1105".equals(this.configParams.productModel.getConfig_type()) && !TextUtils.isEmpty(this.configParams.device_name)) {
            TextView view = (TextView) View.inflate(this, R.layout.bind_alert_layout, null);
            view.setText("只能添加“" + this.configParams.device_name + "”这台设备哦");
            Toast toast = new Toast(this);
            toast.setView(view);
            toast.setGravity(48, 0, ScreenUtils.dpToPx(this, 55.125f));
            toast.setDuration(1);
            toast.show();
        }
    }

    // Requests the product description that holds the help steps
    private void loadProductDesc() {
        HashMap<String, String> params = new HashMap<>();
        params.put("proUuid", this.configParams.productModel.getProduct_uuid());
        HttpUtils.post("https://gateway.example/c/service/getProductDesc", HttpUtils.buildEntity(params), new ProductDescCallback(this));
    }

    // Adds the help pages that match the product's config type
    final void addHelpSteps() {
        // With an empty map no help pages are added and stepCount stays 0, so page 0 is the Wi-Fi
        // config page.
        if (!this.addStepsMap.isEmpty()) {
            String str = this.configParams.productModel.getConfig_type();
            BindStepFragment stepFragment;
            // "1113", "1903" and "1115" use the "onekeyconfig" steps, and "1114" uses "softAp".
            // Any other type starting with "11" falls back to "onekeyconfig". All remaining types
            // get no help pages.
            switch (str) {
                case "1113":
                case "1903":
                case "1115":
                    if (this.addStepsMap.get("onekeyconfig") != null) {
                        // stepCount takes the list size, so three onekeyconfig steps give
                        // stepCount 3 and three help pages at indexes 0 to 2.
                        this.stepCount = this.addStepsMap.get("onekeyconfig").size();
                        for (AddStep addStep : this.addStepsMap.get("onekeyconfig")) {
                            stepFragment = BindStepFragment.createHelpStep(addStep.h5_url);
                            addFragment(stepFragment);
                        }
                    }
                    break;
                case "1114":
                    if (this.addStepsMap.get("softAp") != null) {
                        this.stepCount = this.addStepsMap.get("softAp").size();
                        for (AddStep addStep : this.addStepsMap.get("softAp")) {
                            stepFragment = BindStepFragment.createHelpStep(addStep.h5_url);
                            addFragment(stepFragment);
                        }
                    }
                    break;
                default:
                    // For example, "1105" reaches this default branch and takes the onekeyconfig
                    // steps, while "1201" gets no help pages.
                    if (!this.configParams.productModel.getConfig_type().startsWith("11")) {
                        break;
                    } else if (this.addStepsMap.get("onekeyconfig") != null) {
                        this.stepCount = this.addStepsMap.get("onekeyconfig").size();
                        for (AddStep addStep : this.addStepsMap.get("onekeyconfig")) {
                            stepFragment = BindStepFragment.createHelpStep(addStep.h5_url);
                            addFragment(stepFragment);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Must run after addHelpSteps so that stepCount is final; the two default pages are indexed
     * from it. For example, 3 help pages put Wi-Fi config at index 3 and binding at index 4.
     */
    final void addDefaultSteps() {
        addFragment(BindStepFragment.createWifiConfigStep(this.stepCount, this.configParams));
        // The binding page receives 11 when pass_action is "reset_wifi" and 10 otherwise.
        addFragment(BindStepFragment.createBindingStep(this.stepCount + 1, "reset_wifi".equals(this.configParams.pass_action) ? 11 : 10, this.configParams));
        this.viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), this.fragments));
        // The negative 80 dp margin makes neighbouring pages overlap. The true flag reverses the
        // drawing order used with the zoom-out transformer.
        this.viewPager.setPageMargin(-ScreenUtils.dpToPx(this, 80.0f));
        this.viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setCurrentItem(0);
        // ViewPager does not notify listeners when the current item is already 0, so
        // onPageSelected is called directly to start the first page's logic.
        onPageSelected(0);
    }

    private void startNextCountdown() {
        if (this.countDownTimer == null) {
            // Runs for 3000 ms with 1000 ms ticks, matching the "(3)" shown on the button.
            this.countDownTimer = new NextStepCountDownTimer(this, 3000, 1000);
        }
        this.countDownTimer.start();
        this.nextButton.post(new NextButtonRunnable(this));
        this.nextButton.setText("下一步(3)");
    }

    private void resetNextButton() {
        // Clearing the tag sends later taps down the plain next-page branch of onClick.
        this.nextButton.setTag(null);
        this.nextButton.setText("下一步");
        this.nextButton.setEnabled(true);
    }

    /**
     * Marks the config as a retry. With reloadAll, it drops the BindFailFragment and
     * ReBindFragment pages and returns to page 0; without it, only the button is reset.
     */
    private void resetSteps(boolean reloadAll) {
        this.configParams.isRetry = true;
        if (reloadAll) {
            Iterator it = this.fragments.iterator();
            while (it.hasNext()) {
                BindStepFragment stepFragment = (BindStepFragment) it.next();
                if ((stepFragment instanceof BindFailFragment) || (stepFragment instanceof ReBindFragment)) {
                    it.remove();
                }
            }
            this.viewPager.getAdapter().notifyDataSetChanged();
            this.viewPager.setCurrentItem(0);
        }
        resetNextButton();
    }

    public void setConfigParams(ConfigParams configParams) {
        this.configParams = configParams;
        // Any params set here are flagged as configurable again.
        this.configParams.canConfig = true;
    }

    public void startBind(String productUuid, String name, String mac, String failStep) {
        if (this.bindManager == null) {
            // The uploader is built from configParams, not from the productUuid argument, which
            // only goes to reportErrorDetail.
            this.bindManager = WifiConfigUploader.create(this.configParams.productModel.getProduct_uuid(), this.configParams.bindType);
        }
        this.bindManager.reportErrorDetail(this, productUuid, name, mac, failStep);
    }

    public WifiConfigUploader getConfigUploader() {
        return this.bindManager;
    }

    public ConfigParams getConfigParams() {
        return this.configParams;
    }

    @Override
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                return;
            case R.id.tv_action:
                // A "done" tag leaves the wizard and opens the main activity at tab index 0.
                if ("done".equals(v.getTag())) {
                    MobJaAgentProxy.onEvent(this.activity, "weilian_201607053|45");
                    Intent intent = new Intent(this, MainFragmentActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP clears the add-device screens above the main
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index", 0);
                    startPageSilently(intent);
                    return;
                } else if ("fail".equals(v.getTag())) {
                    boolean needReload = true;

                    this.configParams.canConfig = false;
                    if (this.configParams.productModel.getConfig_type().equals("1115")) {
                        MobJaAgentProxy.onEvent(this.activity, "weilian_201607053|40");
                        // Retry with the soft AP steps instead of the one-key steps
                        if (this.addStepsMap.get("softAp") != null) {
                            this.fragments.clear();
                            this.stepCount = 0;
                            // For example, two softAp steps put Wi-Fi config at index 2 and
                            // binding at index 3.
                            this.stepCount = this.addStepsMap.get("softAp").size();
                            Iterator it = this.addStepsMap.get("softAp").iterator();
                            while (it.hasNext()) {
                                this.fragments.add(BindStepFragment.createHelpStep(((AddStep) it.next()).h5_url));
                            }
                            this.fragments.add(BindStepFragment.createWifiConfigStep(this.stepCount, this.configParams));
                            this.fragments.add(BindStepFragment.createBindingStep(this.stepCount + 1, "reset_wifi".equals(this.configParams.pass_action) ? 11 : 10, this.configParams));
                            this.viewPager.getAdapter().notifyDataSetChanged();
                            this.viewPager.setCurrentItem(0);
                            needReload = false;
                        }
                    } else {
                        MobJaAgentProxy.onEvent(this.activity, "weilian_201607053|39");
                    }
                    resetSteps(needReload);
                    return;
                } else {
                    // With no tag, any Wi-Fi input is saved before moving on. The pager advances
                    // one page unless it is already on the last page.
                    i = this.viewPager.getCurrentItem();
                    if (this.fragments.get(i) instanceof WifiConfigFragment) {
                        ((WifiConfigFragment) this.fragments.get(i)).saveWifiInput();
                    }
                    if (i < this.fragments.size() - 1) {
                        this.viewPager.setCurrentItem(i + 1, true);
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        JdLog.logAndPersist("AddDeviceActivity", position + "");
        this.fragments.get(position).onPageSelected(position);
        // The auto-advance countdown runs only on page 0 when help pages exist. With stepCount 0,
        // page 0 is the Wi-Fi config page and does not advance by itself.
        if (position == 0 && this.stepCount > 0) {
            startNextCountdown();
        }
        // With stepCount 3, selecting page 4 disables the button and shows the adding label. Page
        // 5 (stepCount + 2) is left unchanged here.
        if (position != this.stepCount + 2) {
            // The page after the Wi-Fi config page is the binding page
            if (position == this.stepCount + 1) {
                this.nextButton.setEnabled(false);
                this.nextButton.setText("添加中");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed and the timer is cancelled so no page or tick callbacks reach a
        // destroyed activity.
        if (this.viewPager != null) {
            this.viewPager.clearOnPageChangeListeners();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }
}
