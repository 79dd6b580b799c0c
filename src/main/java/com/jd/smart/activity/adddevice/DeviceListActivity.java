/*
 * Lists the devices of one category, whose id and title arrive as the "cid" and "dev_name" intent
 * extras, in a pull-to-refresh list paged 20 at a time. onCreate reads the extras, builds the
 * views, sends the first request and only then binds listeners. Pull-down asks for page 1 and
 * pull-up asks for the next page, through requestList; updateList folds each page into devices and
 * the adapter.
 */
package com.jd.smart.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.DeviceListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.DeviceListBean;
import com.jd.smart.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DeviceListActivity extends JDBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView ivLeft;
    private TextView tvTitle, tvHintNum;

    PullToRefreshListView refreshListView;
    private DeviceListAdapter adapter;
    /**
     * page is the last page merged in; cid is the category id sent with each request, 0 when the
     * extra is absent.
     */
    private int page = 1, cid;
    private String devName;

    DeviceListBean bean;
    JSONArray jsonArray;

    ArrayList<DeviceListBean> devices = new ArrayList<DeviceListBean>();

    LinearLayout hintLayout;

    private void initViews() {
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint_dev_list);
        tvHintNum = (TextView) findViewById(R.id.tv_hint_num);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(devName);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        refreshListView = (PullToRefreshListView) findViewById(R.id.dev_list_refreshScrollView);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开以加载…");
        // The adapter starts on the empty devices list; updateList later swaps in new lists
        // through setList.
        adapter = new DeviceListAdapter(this, devices);
        refreshListView.setAdapter(adapter);
    }

    private void bindListeners() {
        ivLeft.setOnClickListener(this);
        refreshListView.setOnRefreshListener(this);
        // Puts the list into its refreshing state while the first request sent from onCreate is
        // still pending.
        refreshListView.setRefreshing();
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnItemClickListener(new DeviceListItemListener(this));
    }

    /**
     * Appends a page (isRefresh false, page advanced) or replaces the list (page reset to 1), then
     * applies the short-page check to both cases before updating the adapter.
     */
    void updateList(ArrayList<DeviceListBean> beans, boolean isRefresh) {
        if (beans != null) {
            if (!isRefresh) {
                page++;
                devices.addAll(beans);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                devices.clear();
                // devices now refers to the caller's list, which setList below passes to the
                // adapter.
                devices = beans;

            }
            // a page shorter than the page size means there is nothing more to load
            if (beans.size() < 20) {
                // Unlike an append, a refresh that is short ends the refresh without a toast; e.g.
                // a first load of 7 devices switches off pull-up at once.
                if (!isRefresh) {
                    refreshListView.onRefreshComplete();
                    Toast.makeText(this, "没有更多的数据", Toast.LENGTH_SHORT).show();
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshListView.onRefreshComplete();
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        } else {
            // A null page leaves devices unchanged, but the adapter is still reset and notified
            // below.
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
        }
        if (adapter == null) {
            adapter = new DeviceListAdapter(this, devices);
            adapter.setList(devices);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.setList(devices);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestList(false, true);
        } else {
            refreshListView.onRefreshComplete();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestList(false, false);
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }


    private void requestList(boolean isRefresh, boolean refreshDown) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cid", cid + "");
        // Pull-down requests page 1; pull-up requests page + 1, e.g. page 3 after two pages have
        // been merged.
        param.put("page", refreshDown ? "1" : (page + 1) + "");
        param.put("pageSize", "20");
        // Only refreshDown is handed to the callback; isRefresh is not used in this method.
        HttpUtils.post(ApiUrls.DEVICE_LIST, HttpUtils.buildEntity(param), new
                DeviceListPageCallback(this, refreshDown));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        devName = getIntent().getStringExtra("dev_name");
        cid = getIntent().getIntExtra("cid", 0);
        setTitleBarColor(R.color.titile_bar_bg);
        initViews();
        // The first request goes out before the refresh listener is bound in bindListeners.
        requestList(true, true);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
