package com.jd.smart.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.adapter.WaitAddDeviceAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.WaitAddDeviceBean;
import com.jd.smart.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Devices the user bought and has not added yet. Tapping one looks its product up and opens its
 * add step; a long press offers to remove it from the list; pulling down reloads.
 */
public class WaitAddDeviceActivity extends JDBaseActivity implements View.OnClickListener {
    static final String URL_LIST = "https://gw.vendor.example/c/service/getNewDevicePushList";
    static final String URL_DELETE = "https://gw.vendor.example/c/service/deleteNewDevicePush";

    final ArrayList<WaitAddDeviceBean> waitDevices = new ArrayList<WaitAddDeviceBean>();
    WaitAddDeviceAdapter adapter;
    LoadingDialog loadingView;
    View emptyView;
    View deviceListView;
    private PullToRefreshListView refreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_add_device);
        ((TextView) findViewById(R.id.tv_title)).setText("待添加设备");
        findViewById(R.id.iv_left).setOnClickListener(this);
        emptyView = findViewById(R.id.layout_empty);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_wait_devices);
        deviceListView = refreshListView;
        adapter = new WaitAddDeviceAdapter(this);
        adapter.setList(waitDevices);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new WaitDeviceItemClickListener(this));
        refreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position - ((ListView) parent).getHeaderViewsCount());
                return true;
            }
        });
        refreshListView.setOnRefreshListener(new WaitDeviceRefreshListener(this));
        loadingView = new LoadingDialog(this);
        refreshDevices();
    }

    void refreshDevices() {
        HttpUtils.post(URL_LIST, (String) null, new WaitDeviceLoadHandler(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                refreshListView.onRefreshComplete();
            }
        });
    }

    private void confirmDelete(final int position) {
        if (position < 0 || position >= waitDevices.size()) {
            return;
        }
        final PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
        dialog.title = "提示";
        dialog.message = "从待添加列表中删除“" + waitDevices.get(position).getName() + "”？";
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", waitDevices.get(position).id);
                HttpUtils.post(URL_DELETE, HttpUtils.buildEntity(params), new DeleteWaitDeviceHandler(WaitAddDeviceActivity.this, position));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }
}
