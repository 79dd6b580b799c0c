/*
 * Shows products in a list that can be pulled both ways. Pulling down reloads page 1 and pulling
 * up requests currentPage + 1, both through setPage. isPullRefresh records which gesture started
 * the request, and onDataLoaded uses it to either replace deviceList or append to it, with a toast
 * when a load-more brings nothing. The hint layout shows only while the list ends up empty.
 */
package com.jd.smart.fragment.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.R;
import com.jd.smart.adapter.DeviceListAdapter;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DeviceListBean;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览产品的Fragment
 */
public class ProductFragment extends BaseCategoryFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private LinearLayout hintLayout;
    private PullToRefreshListView listView;
    ArrayList<DeviceListBean> deviceList = new ArrayList<>();
    private DeviceListAdapter adapter;
    /**
     * True after a pull-down and false after a pull-up; it is read when the data for that request
     * arrives.
     */
    private boolean isPullRefresh;

    public static ProductFragment newInstance() {
        ProductFragment productFragment = new ProductFragment();
        return productFragment;
    }

    private void initListeners() {
    /*
     * 设置监听
     */
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new ProductItemClickListener(this));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        isPullRefresh = true;
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            setPage(1);
        else
            listView.j();
    }

    @Override
    protected void onDataLoaded(String dataResult) {
        try {
            List<DeviceListBean> temp = new Gson().fromJson(dataResult, new ProductListTypeToken(this).getType());
            // A pull-down clears before adding, so a null result leaves the list empty and the
            // hint shows.
            if (isPullRefresh)
                deviceList.clear();
            else {
                // A load-more that returns nothing shows a toast and keeps the existing rows.
                if (temp == null || temp.isEmpty()) {
                    CustomerToast.makeText(getActivity(), "没有更多的数据", 0).show();
                }
            }

            if (temp != null)
                deviceList.addAll(temp);

            listView.j();
            adapter.notifyDataSetChanged();
            // Hint visibility follows the final list: appended pages hide it and an empty first
            // page shows it.
            if (deviceList.isEmpty())
                hintLayout.setVisibility(View.VISIBLE);
            else hintLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isPullRefresh = false;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // E.g. with currentPage 2, a pull-up calls setPage(3).
            setPage(currentPage + 1);
        } else
            listView.j();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_product, container, false);
        hintLayout = (LinearLayout) findView(R.id.ll_hint_dev_list);
        listView = (PullToRefreshListView) findView(R.id.dev_list_refreshScrollView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上拉加载的提示文字
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        // The proxy covers only the end (pull-up) loading layout, so the start layout keeps its
        // default labels.
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开以加载…");

        // 设置适配器
        adapter = new DeviceListAdapter(activity, deviceList);
        listView.setAdapter(adapter);
        initListeners();
        return rootView;
    }

}
