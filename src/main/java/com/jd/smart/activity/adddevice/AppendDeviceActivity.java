/*
 * Shows the add-device screen: a pull-to-refresh scroll view holding a list of device categories
 * loaded 20 per page, with a header row of scan and Bluetooth buttons. Around the list are entries
 * for pending devices, scan history and common problems. onCreate reads the login state, builds
 * the views, binds every click and refresh listener to this activity, and asks for page 1. Pull
 * gestures go through requestList, and updateList merges each page into devices and pushes it to
 * the adapter. Each onResume re-requests the pending-device count.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ble.BleScanActivity;
import com.jd.smart.adapter.DeviceCategoryAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.model.dev.add.DeviceCategoryItem;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.MyListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AppendDeviceActivity extends JDBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private ImageView ivLeft;
    /**
     * 常见问题
     */
    private ImageView ivCommonProblem;
    private TextView tvTitle;

    /**
     * Read once in onCreate and never re-read, so a login made on another screen is not seen until
     * this activity is created again; it gates the scan, Bluetooth, history and pending-device
     * entries.
     */
    boolean loggedIn;

    PullToRefreshScrollView refreshScrollView;

    private MyListView lvDeviceAppend;

    private ImageButton ivScanAdd, ivBluetoothAdd;

    private RelativeLayout rlStayAdd;

    TextView tvStayAddNum;

    ArrayList<DeviceCategoryItem> devices = new ArrayList<DeviceCategoryItem>();
    private DeviceCategoryAdapter adapter;
    private ImageView ivAddHistory;

    /**
     * Number of the last page merged in; pull-up asks for currentPage + 1, and updateList advances
     * it on append or resets it to 1 on refresh.
     */
    private int currentPage = 1;
    /**
     * Starts at -1 and is forwarded as the "wait_num" extra; nothing in this class assigns it.
     */
    int waitNum = -1;

    private void initViews() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);

        ivCommonProblem = (ImageView) findViewById(R.id.iv_common_problem);
        ivCommonProblem.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("添加设备");

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.add_refreshScrollView);
        // BOTH enables pull-down refresh and pull-up paging; the (false, true) proxy relabels only
        // the bottom (end) loading layout.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        refreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开以加载…");
        lvDeviceAppend = (MyListView) findViewById(R.id.lv_device_append);

        rlStayAdd = (RelativeLayout) findViewById(R.id.rl_stay_add);
        tvStayAddNum = (TextView) findViewById(R.id.tv_stay_add_num);

        ivAddHistory = (ImageView) findViewById(R.id.iv_add_history);
        // The scan and Bluetooth buttons sit in a list header inflated without a parent, so they
        // scroll with the categories and must be looked up through header rather than the
        // activity.
        View header = LayoutInflater.from(this).inflate(R.layout.add_view_append_dev, null);
        ivScanAdd = (ImageButton) header.findViewById(R.id.iv_scan_add);
        ivBluetoothAdd = (ImageButton) header.findViewById(R.id.iv_bluetooth_add);
        lvDeviceAppend.addHeaderView(header);
        adapter = new DeviceCategoryAdapter(this, devices);
        lvDeviceAppend.setAdapter(adapter);
    }

    /**
     * Merges one page: with isRefresh false it appends and advances currentPage, otherwise it
     * replaces devices and resets to page 1; either way the adapter is re-pointed at devices and
     * notified.
     */
    void updateList(ArrayList<DeviceCategoryItem> beans, boolean isRefresh) {
        if (beans != null) {
            if (!isRefresh) {
                // Example: after page 1 currentPage is 1, a pull-up requests page 2, and once it
                // arrives currentPage becomes 2.
                currentPage++;
                // a page shorter than the page size means there is nothing more to load
                if (beans.size() < 20) {
                    if (!isRefresh) {
                        refreshScrollView.onRefreshComplete();
                        Toast.makeText(this, "没有更多的数据", Toast.LENGTH_SHORT).show();
                        // PULL_FROM_START turns off pull-up loading until a refresh switches the
                        // mode back to BOTH.
                        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refreshScrollView.onRefreshComplete();
                        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                devices.addAll(beans);
            } else {
                refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                currentPage = 1;
                devices.clear();
                // From here devices is the caller's list itself, and setList below hands that same
                // list to the adapter.
                devices = beans;
                if (beans.size() < 20) {
                    refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        } else {
            // On a null page the list is left as it was, but the adapter below is still reset and
            // notified.
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
        }
        if (adapter == null) {
            adapter = new DeviceCategoryAdapter(this, devices);
            adapter.setList(devices);
            lvDeviceAppend.setAdapter(adapter);
        } else {
            adapter.setList(devices);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestList(false, true);
        } else {
            refreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestList(false, false);
        } else {
            refreshScrollView.onRefreshComplete();
        }
    }

    private void bindListeners() {
        ivLeft.setOnClickListener(this);
        ivCommonProblem.setOnClickListener(this);
        ivScanAdd.setOnClickListener(this);
        ivBluetoothAdd.setOnClickListener(this);
        rlStayAdd.setOnClickListener(this);
        ivAddHistory.setOnClickListener(this);
        refreshScrollView.setOnRefreshListener(this);
        lvDeviceAppend.setOnItemClickListener(new OnDeviceItemClickListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_stay_add:
                // When logged out these entries open nothing, while the analytics event below
                // still fires.
                if (loggedIn) {
                    Intent waitAddIntent = new Intent(getApplicationContext(), WaitAddDeviceActivity.class);
                    waitAddIntent.putExtra("wait_num", waitNum);
                    startActivity(waitAddIntent);
                }
                MobJaAgentProxy.onEvent(this, "JDweilink_201510163|1");
                break;
            case R.id.iv_add_history:
                if (loggedIn) {
                    startActivity(new Intent(getApplicationContext(), ScanHistoryActivity.class));
                }
                MobJaAgentProxy.onEvent(this, "JDweilink_201510163|18");
                break;
            case R.id.iv_scan_add:
                if (loggedIn) {
                    startActivity(new Intent(getApplicationContext(), CaptureActivity.class));
                }
                break;
            case R.id.iv_bluetooth_add:
                if (loggedIn) {
                    startActivity(new Intent(getApplicationContext(), BleScanActivity.class));
                }
                break;
            case R.id.iv_common_problem:
                MobJaAgentProxy.onEvent(this, "JDweilink_201510163|19");
                startActivity(new Intent(getApplicationContext(), CommonProblemActivity.class));
                break;
        }
    }

    private void requestList(boolean isRefresh, boolean refreshDown) {
        Map<String, String> param = new HashMap<String, String>();
        // Pull-down always asks for page 1; pull-up asks for the page after currentPage, and
        // pageSize 20 matches the size checks in updateList.
        param.put("page", refreshDown ? "1" : (currentPage + 1) + "");
        param.put("pageSize", "20");
        HttpUtils.post(ApiUrls.DEVICE_CATEGORY_LIST, HttpUtils.buildEntity(param),
                new DeviceListCallback(this, isRefresh, refreshDown));
    }

    /**
     * 请求待添加数
     */
    private void requestAddCount() {
        // Posts with a null body, and the reply goes to AddCountCallback.
        HttpUtils.post(ApiUrls.WAIT_ADD_COUNT, (StringEntity) null,
                (ResponseCallback) new AddCountCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state is captured before the views exist, since onClick checks it for every gated
        // entry.
        loggedIn = JDApplication.getInstance().hasLoginInfo(this);
        setContentView(R.layout.add_device_activity);
        setTitleBarColor(R.color.titile_bar_bg);
        initViews();
        bindListeners();
        if (loggedIn) {
        }
        // The count shows 0 until a count request runs, which first happens in onResume, after
        // onCreate.
        tvStayAddNum.setText("0");
        requestList(true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count is asked for again after returning from screens
        // opened here.
        requestAddCount();
    }

}
