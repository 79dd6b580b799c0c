/*
 * Runs the Wi-Fi configuration and binding step and reports its outcome. When its page is shown,
 * onPageShown builds a config processor for the product's config type, starts it with this
 * fragment as listener and starts a countdown. Scan results arrive in onDevicesScanned and are
 * passed to BindManager. The callbacks onDeviceBound and onDeviceBoundByOther fill
 * selectedDevices, which the list shows. In type 11 a matching device opens a success dialog;
 * otherwise onBindTimeout chooses between the fail pages and a done state.
 */
package com.jd.smart.fragment.addDevice;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.adapter.BindResultAdapter;
import com.jd.smart.jdlink.config.ConfigBase;
import com.jd.smart.jdlink.config.ConfigBase.ConfigProcessorListener;
import com.jd.smart.jdlink.config.ConfigFactory;
import com.jd.smart.jdlink.config.SoftApWifiConfig;
import com.jd.smart.jdlink.filter.DeviceFilter;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.bind.BindManager;
import com.jd.smart.utils.bind.BindManager.DiscoveryListener;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
    配网中
 */
public class BindingFragment extends BindStepFragment implements OnClickListener, ConfigProcessorListener, DiscoveryListener {

    TextView timeView;

    LoadingView loadingView;

    /*
        监听发现和绑定结果
     */
    private BindManager discoveryHelper;
    /**
     * Replaced from the host activity each time the page is shown, so it may differ from the value
     * read from the arguments in onViewCreated.
     */
    private ConfigParams configParams;
    private BindResultAdapter deviceAdapter;
    private ConfigBase configProcessor;
    private ListView listView;
    private CountDownTimer countDownTimer;
    /**
     * Defaults to 60 s. onPageShown sets it for the chosen processor, and the timeout message
     * divides it by 1000.
     */
    private long timeoutMillis = 60 * 1000;

    /**
     * This page's position in the pager. onPageShown acts only when the shown position equals it,
     * and showFailPage moves the pager to index + 1.
     */
    private int index;
    private int type;

    /**
     * foundDevices holds the filtered scan result and stays empty in type 11. selectedDevices
     * holds bound devices, is deduplicated with contains and backs the list adapter.
     */
    private ArrayList<ScanDeviceModel> foundDevices = new ArrayList<ScanDeviceModel>();
    private ArrayList<ScanDeviceModel> selectedDevices = new ArrayList<ScanDeviceModel>();

    // 调试日志，当前不输出
    public static void log(String desc) {
    }

    public static BindingFragment newInstance(int index, int type, ConfigParams configParams) {
        BindingFragment fragment = new BindingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("type", type);
        bundle.putSerializable("configParams", configParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds a fail page and a rebind page to the host activity, then moves the pager to the
     * position right after this one.
     */
    private void showFailPage(String tips) {
        ((AddDeviceActivity) getActivity()).addFragment(BindFailFragment.newInstance(tips));
        ((AddDeviceActivity) getActivity()).addFragment(ReBindFragment.newInstance());
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        viewPager.setCurrentItem(index + 1);
    }

    private void startCountdown() {
        // The timer is created once and reused. showSuccessDialog and onBindTimeout set it to null,
        // so the next start builds a new one with the current timeoutMillis.
        if (countDownTimer == null) {
            countDownTimer = new LoadingCountdownTimer(this, timeoutMillis, 1000);
        }

        countDownTimer.start();
        findContentView(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Ensures the switch to the tips view happens only once, on the first bound device.
     */
    boolean resultShown;


    private void showSuccessDialog() {
        // When the activity is finishing, nothing is done here, not even stopping the processor or
        // timer.
        if (getActivity().isFinishing()) {
            return;
        }
        final PromptDialog dialog = new PromptDialog(getActivity(), R.style.jdPromptDialog);
        dialog.title = "提示";
        dialog.message = configParams.productModel.getName() + "配置wifi成功";
        dialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
        // The dialog can be closed only through its confirm button, which also finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelVisibility(View.GONE);

        if (configProcessor != null) {
            configProcessor.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            findContentView(R.id.layout_loading).setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_binding_layout, null);
    }

    @Override
    public void onDeviceBound(ScanDeviceModel device) {
        log("绑定成功：" + device.toString());
        // Only the first bound device switches from the research controls to the tips; later ones
        // just join the list.
        if (!resultShown) {
            findContentView(R.id.tv_tips).setVisibility(View.VISIBLE);
            findContentView(R.id.layout_research).setVisibility(View.GONE);
            resultShown = true;
        }

        // contains relies on ScanDeviceModel equality, so a device reported twice is added and
        // counted once.
        if (!selectedDevices.contains(device)) {

            MobJaAgentProxy.onEvent(activity, "weilian_201607053|43");

            // A device without a name is labeled with the product name before it is listed.
            if (TextUtils.isEmpty(device.getName())) {
                device.setName(configParams.productModel.getName());
            }
            selectedDevices.add(device);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDevicesScanned(List<ScanDeviceModel> devices, DeviceFilter filter) {
        // A null filter, null list or empty list leaves foundDevices as it was, because it is
        // cleared only below this check.
        if (filter == null || devices == null || devices.size() <= 0) {
            return;
        }

        int lastFoundNum = foundDevices.size();
        foundDevices.clear();


        // In type 11 only a device matching the configured feed counts. The first match shows the
        // success dialog, and each non-matching device met before it is removed from the caller's
        // list.
        if (type == 11) {
            //只是找自己添加的设备
            Iterator<ScanDeviceModel> deviceIterator = devices.iterator();

            while (deviceIterator.hasNext()) {
                ScanDeviceModel tmpDevice = deviceIterator.next();
                if (filter.isSameFeed(tmpDevice)) {
                    showSuccessDialog();
                    return;
                } else {
                    deviceIterator.remove();
                }
            }

            return;
        }

        StringBuffer logBuffer = new StringBuffer();
        for (ScanDeviceModel it : devices) {
            logBuffer.append(it.toString() + ",");
        }
        log("过滤前：" + logBuffer.toString());

        // The filter decides which devices are new. foundDevices is rebuilt from the filter's
        // device list rather than from the raw scan.
        boolean hasNewDevice = filter.filter(devices);
        foundDevices.addAll(filter.getDevices());

        logBuffer = new StringBuffer();
        for (ScanDeviceModel it : foundDevices) {
            logBuffer.append(it.toString() + ",");
        }
        log("过滤后：" + logBuffer.toString());
        log("待处理设备数：" + foundDevices.size() + ",之前的设备数：" + lastFoundNum + ",有新设备发现" + hasNewDevice);
        if (type != 11) {

            // BindManager is called only when the list grew or the filter reports a new device.
            // For example, 2 found before and 3 now triggers it, while 2 and 2 with no new device
            // does not.
            if (foundDevices.size() > lastFoundNum || hasNewDevice) {
                log("处理搜索到的设备:" + foundDevices.size());
                JdLog.logAndPersist("BindingFragment", "扫描到的设备数：" + foundDevices.size());
                discoveryHelper.handleFoundDevices(foundDevices);
            } else {
                return;
            }
        }


    }

    @Override
    public void onDeviceBindFailed(ScanDeviceModel device) {

        MobJaAgentProxy.onEvent(activity, "weilian_201607053|42");

        log("绑定失败：" + device.toString());
    }

    /**
     * 到时间
     */
    public void onBindTimeout() {
        countDownTimer = null;
        if (configProcessor != null) {
            configProcessor.stop();
        }
        // In type 11 the fail page appears only when a feed id was configured; otherwise the
        // timeout shows nothing.
        if (type == 11) {
            if (!TextUtils.isEmpty(configParams.feedid)) {
                showFailPage("设备重置联网失败");
            }
        } else {
            // When nothing was found, the host activity gets a discovery-timeout report whose
            // seconds come from timeoutMillis; for example, 90000 ms gives 90.
            if (foundDevices.isEmpty() && !getActivity().isFinishing()) {
                ((AddDeviceActivity) getActivity()).startBind("isDiscovery", "0",
                        "设备发现超时，超过" + (timeoutMillis / 1000) + "s最长绑定时间了", null);
            } else {
                JdLog.logAndPersist("BindingFragment", "配置结束,总共发现了" + foundDevices.size() + "个设备");
            }

            // With no bound device the fail pages follow. Otherwise the research controls return
            // and the shared action button becomes an enabled button tagged "done".
            if (selectedDevices.isEmpty()) {
                findContentView(R.id.layout_research).setVisibility(View.GONE);
                findContentView(R.id.tv_tips).setVisibility(View.GONE);
                showFailPage("没有找到待添加的设备");
            } else {
                findContentView(R.id.layout_research).setVisibility(View.VISIBLE);
                findContentView(R.id.tv_tips).setVisibility(View.GONE);
                TextView textView = (TextView) getActivity().findViewById(R.id.tv_action);
                textView.setEnabled(true);
                textView.setText("完成");
                textView.setTag("done");
            }
        }
    }

    @Override
    public void onDeviceBoundByOther(ScanDeviceModel device) {
        log("被别人绑定的：" + device.toString());
        // These devices join the same list with the same dedup and naming rule as in
        // onDeviceBound, but they do not set resultShown.
        if (!selectedDevices.contains(device)) {
            MobJaAgentProxy.onEvent(activity, "weilian_201607053|44");

            if (TextUtils.isEmpty(device.getName())) {
                device.setName(configParams.productModel.getName());
            }
            selectedDevices.add(device);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageShown(int position) {
        if (position == index) {
            // Config params are re-read from the host activity so each showing uses the latest
            // values, such as isRetry.
            configParams = ((AddDeviceActivity) getActivity()).getConfigParams();
            if (configParams.canConfig) {
                // The configuration of an earlier showing of this page stops before a new one
                // starts.
                if (configProcessor != null) {
                    configProcessor.stop();
                }
                configProcessor = ConfigFactory.create(configParams.productModel.getConfig_type());
                if (configProcessor != null) {
                    // On retry, the processor's successor is used when it has one; otherwise the
                    // first processor runs again.
                    if (configParams.isRetry) {
                        if (configProcessor.getNext() != null) {
                            configProcessor = configProcessor.getNext();
                        }
                    }

                    // SoftApWifiConfig gets 120 s, one specific product uuid gets 90 s and every
                    // other case gets 60 s; timeView shows the value in seconds.
                    if (configProcessor instanceof SoftApWifiConfig) {
                        timeoutMillis = 2 * 60 * 1000;
                    } else {
                        timeoutMillis = 60 * 1000;
                        if ("M35YEZ".equals(configParams.productModel.getProduct_uuid())) {
                            timeoutMillis = 90 * 1000;
                        }
                    }

                    timeView.setText((timeoutMillis / 1000) + "s");

                    // Context, params and listener are all set before start, so callbacks reach
                    // this fragment from the first one.
                    configProcessor.setContext(getActivity());
                    configProcessor.setParams(configParams);
                    configProcessor.setListener(this);
                    configProcessor.start();
                    startCountdown();
                } else {
                    Toast.makeText(getActivity(), "未知的配网类型", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A rescan works only after onPageShown has created a processor. It reuses that
            // processor, marks the action button as in progress and restarts the countdown.
            case R.id.tv_research:
                if (configProcessor != null) {
                    TextView textView = (TextView) getActivity().findViewById(R.id.tv_action);
                    textView.setEnabled(false);
                    textView.setText("添加中");

                    findContentView(R.id.layout_research).setVisibility(View.GONE);
                    findContentView(R.id.tv_tips).setVisibility(View.GONE);
                    configProcessor.startScan();
                    startCountdown();
                }
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and processor are stopped so neither keeps running once the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (configProcessor != null) {
            configProcessor.stop();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loadingView = (LoadingView) findContentView(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.icon_binding_loading);
        // The loading view needs its laid-out size, so sizing and animation wait for the first
        // layout pass. The listener removes itself first, so this runs only once.
        loadingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                loadingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadingView.setDefaultSquareSize();
                loadingView.startAnimation();
            }
        });

        timeView = (TextView) findContentView(R.id.tv_time);
        // The arguments are read after the base class has made the view, and before BindManager
        // and the adapter, which both use configParams.
        index = getArguments().getInt("index");
        type = getArguments().getInt("type");
        configParams = (ConfigParams) getArguments().getSerializable("configParams");

        discoveryHelper = new BindManager(getActivity(), configParams);
        discoveryHelper.setDiscoveryListener(this);

        listView = (ListView) findContentView(R.id.listView);
        // The adapter is built over selectedDevices; the bound callbacks add to that list and then
        // call notifyDataSetChanged.
        deviceAdapter = new BindResultAdapter(selectedDevices, getActivity(), configParams.productModel.getImg_url());
        listView.setAdapter(deviceAdapter);
        findContentView(R.id.tv_research).setOnClickListener(this);


    }


}
