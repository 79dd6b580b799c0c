/*
 * Shows brands in a pull-to-refresh grid. Pulling down requests page 1 from the host activity
 * through setPage. The JSON that arrives in onDataLoaded is parsed with Gson into DeviceListBean
 * items, which replace the contents of deviceList, the list read by both the adapter and
 * BrandItemClickListener. A null parse result shows the hint layout instead and keeps the old
 * items.
 */
package com.jd.smart.fragment.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DeviceListBean;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.view.HeaderGridView;
import com.jd.smart.view.PullToRefreshHeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览品牌的Fragment
 */
public class BrandFragment extends BaseCategoryFragment implements PullToRefreshBase.OnRefreshListener<HeaderGridView> {

    private LinearLayout hintLayout;
    private PullToRefreshHeaderGridView gridView;
    /**
     * The adapter and the click listener both hold this same instance, so onDataLoaded edits it in
     * place rather than replacing it.
     */
    ArrayList<DeviceListBean> deviceList = new ArrayList<>();
    private BrandAdapter adapter;

    public static BrandFragment newInstance() {
        BrandFragment brandFragment = new BrandFragment();
        return brandFragment;
    }

    private void initListeners() {
        /**
         * 下拉刷新
         */
        gridView.setOnRefreshListener(this);
        gridView.setRefreshing(true);
        /**
         * item 点击监听
         */
        gridView.setOnItemClickListener(new BrandItemClickListener(this));
    }

    @Override
    public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // With no network, no page is requested.
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            setPage(1);
        else
            gridView.j();
    }

    @Override
    protected void onDataLoaded(String dataResult) {
        try {
            // The TypeToken subclass carries the generic ArrayList<DeviceListBean> type to Gson;
            // an empty string parses to null.
            List<DeviceListBean> temp = new Gson().fromJson(dataResult, new BrandListTypeToken(this).getType());
            if (temp != null) {
                hintLayout.setVisibility(View.GONE);
                // Clearing before addAll means each load shows only the items of that response.
                deviceList.clear();
                deviceList.addAll(temp);
            } else {
                hintLayout.setVisibility(View.VISIBLE);
            }
            gridView.j();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Malformed JSON is only logged; the list, the hint and the adapter stay as they were.
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_brand, container, false);
        hintLayout = (LinearLayout) findView(R.id.ll_hint_dev_list);
        gridView = (PullToRefreshHeaderGridView) findView(R.id.lv_device_append);
        // Only pull-from-start is enabled, so this grid has no load-more gesture.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter wraps deviceList itself, so calling notifyDataSetChanged after editing the
        // list is enough to redraw.
        adapter = new BrandAdapter(deviceList, activity);
        gridView.setAdapter(adapter);
        initListeners();
        return rootView;
    }

    /**
     * Adapter over the fragment's list that shows each brand's name in a brand_item row.
     */
    private static class BrandAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<DeviceListBean> devices;

        public BrandAdapter(ArrayList<DeviceListBean> devices, Context context) {
            super();
            this.devices = devices;
            this.inflater = LayoutInflater.from(context);
        }

        public DeviceListBean getDevice(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated, and its TextView cached in a ViewHolder tag, only when no
            // recycled view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout params set on the root of brand_item
                // are not applied.
                convertView = inflater.inflate(R.layout.brand_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_brand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceListBean device = getDevice(position);

            holder.nameText.setText(device.getName());

            return convertView;
        }

        private static class ViewHolder {
            private TextView nameText;
        }

    }

}
