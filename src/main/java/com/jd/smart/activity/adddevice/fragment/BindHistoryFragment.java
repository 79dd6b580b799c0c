/*
 * Shows the user's bind history in a pull-to-refresh list and starts the matching add-device flow
 * when a row is tapped. The list passed to newInstance travels through the fragment arguments, and
 * onCreateView hands that same list object to HistoryAdapter, so updateHistories can refill it in
 * place and simply notify the adapter. A pull-down is forwarded to the host BindHistoryActivity. A
 * tap routes by the entry's config and device types: to a BLE scan, to a gateway lookup by
 * product, or to a product-info request. For the gateway case, showChooseGwDialog offers a
 * single-choice gateway list whose confirm button stays disabled until a row is picked.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.activity.ble.BleScanActivity;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.BindHistory;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles row taps itself through onItemClick.
 */
public class BindHistoryFragment extends JDBaseFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Package-visible so BindHistoryRefreshListener can pass it to the host activity.
     */
    PullToRefreshListView refreshListView;

    /**
     * The list read from the arguments; HistoryAdapter holds this same list, and updateHistories
     * refills it in place.
     */
    private ArrayList<BindHistory> histories;
    private HistoryAdapter adapter;

    /**
     * Stores the list as a Serializable under "data", which onCreateView reads back.
     */
    public static BindHistoryFragment newInstance(ArrayList<BindHistory> histories) {
        BindHistoryFragment fragment = new BindHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", histories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the product uuid as a form parameter; the response is handled by BindHistoryCallback
     * with this fragment as its target.
     */
    private void queryMainDevice(String productUuid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_uuid", productUuid);
        String url = "https://gw.devices.example/f/service/queryMainDevice";
        String entity = HttpUtils.buildParams(params);
        HttpUtils.post(url, entity, new
                BindHistoryCallback(BindHistoryFragment.this));
    }

    /**
     * Builds the gateway chooser dialog. The adapter receives the confirm view so that picking a
     * row can enable it. Both buttons get the dialog so they can close it.
     */
    void showChooseGwDialog(List<ChooseGWModel> gwModelList) {
        final Dialog dialog = new Dialog(getActivity(), R.style.jdPromptDialog);
        View contentView = View.inflate(getActivity(), R.layout
                .choose_gw_dialog, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id
                .tv_title);
        // The title shows only the number of gateways, for example "2" for a list of two.
        tvTitle.setText("" + gwModelList.size() + "");
        ListView listView = (ListView) contentView.findViewById(R.id
                .listView);
        View confirm = contentView.findViewById(R.id.confirm);
        GatewayAdapter adapter = new GatewayAdapter(getActivity(),
                gwModelList, confirm);
        listView.setAdapter(adapter);
        // Confirm starts disabled; only a row tap in GatewayAdapter enables it.
        confirm.setEnabled(false);
        contentView.findViewById(R.id.cancel).setOnClickListener(new
                CancelDialogClickListener(BindHistoryFragment.this, dialog));
        confirm.setOnClickListener(new GatewaySelectClickListener
                (BindHistoryFragment.this , dialog , gwModelList));
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Ignores null or empty input, and any call made before onCreateView has created the adapter.
     * Otherwise it copies the new entries into the shared list and notifies the adapter, so the
     * adapter object is never replaced.
     */
    public void updateHistories(ArrayList<BindHistory> histories) {
        if (histories == null || histories.isEmpty() || adapter == null) {
            return;
        }
        this.histories.clear();
        this.histories.addAll(histories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment system attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_bindhistory_layout, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Only pulling down from the top triggers a refresh; there is no pull-up loading.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setShowIndicator(false);
        refreshListView.setOnRefreshListener(new BindHistoryRefreshListener(BindHistoryFragment.this));
        listView = refreshListView.getRefreshableView();
        // The deserialized list object becomes both this.histories and the adapter's backing list.
        histories = (ArrayList<BindHistory>) getArguments().getSerializable("data");
        adapter = new HistoryAdapter(getActivity(), histories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Checks run in order: a BLE config type wins over a gateway device type, and an entry with a
     * device id passes that id and the device name on, while one without passes nulls.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-to-refresh header occupies the first position
        BindHistory bindHistory = adapter.getHistory(position - 1);
        // Records an analytics event before any navigation.
        MobJaAgentProxy.onEvent(activity, "weilian_201607053|49");
        if (bindHistory.config_type == 3) {
            Intent intent = new Intent(activity, BleScanActivity.class);
            activity.startActivity(intent);
        } else if (bindHistory.device_type == 3) {
            queryMainDevice(bindHistory.pro_uuid);
        } else if (!TextUtils.isEmpty(bindHistory.device_id)) {
            QrCodeScanHandler.requestProductInfoWithOptions(bindHistory.pro_uuid, getActivity(), 3 , true , null ,bindHistory.device_id ,bindHistory.device_name);
        } else {
            QrCodeScanHandler.requestProductInfoWithOptions(bindHistory.pro_uuid, getActivity(), 3 , true , null ,null,null);
        }
    }

    /**
     * Adapter over the fragment's history list. It keeps the list reference it is given, so
     * changes made through updateHistories appear after notifyDataSetChanged.
     */
    private static class HistoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BindHistory> histories;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        private HistoryAdapter(Context context, ArrayList<BindHistory> histories) {
            this.context = context;
            this.histories = histories;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
        }

        /**
         * Takes an index into the backing list, not a ListView position that counts the refresh
         * header.
         */
        public BindHistory getHistory(int position) {
            return histories.get(position);
        }

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return getHistory(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        /**
         * Uses a view holder kept in the row's tag, so findViewById runs only when a row is first
         * inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BindHistory history = getHistory(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wait_add_dev_adapter, null);
                HistoryViewHolder viewHolder = new HistoryViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_dev_wait);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_dev_name);
                viewHolder.modelText = (TextView) convertView.findViewById(R.id.tv_dev_model);
                viewHolder.root = convertView;
                convertView.setTag(viewHolder);
            }
            HistoryViewHolder viewHolder = (HistoryViewHolder) convertView.getTag();
            // The model line is a fixed label followed by the entry's add_time.
            viewHolder.modelText.setText("\u4e0a\u6b21\u6dfb\u52a0\u65e5\u671f\uff1a" + history.add_time);
            viewHolder.nameText.setText(history.device_name);
            imageLoader.displayImage(history.img_url, viewHolder.icon);
            // The right-side indicator is set visible on every bind because rows are recycled.
            viewHolder.root.findViewById(R.id.iv_dev_right).setVisibility(View.VISIBLE);
            return convertView;
        }

        private static class HistoryViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView modelText;
            private View root;
        }
    }

    /**
     * Single-choice adapter for the gateway dialog. Each row is its own click target, and a tap
     * marks exactly one model as checked and enables the dialog's confirm button.
     */
    private static class GatewayAdapter extends BaseAdapter implements View.OnClickListener {

        private List<ChooseGWModel> gateways;
        private LayoutInflater inflater;
        private Context context;
        private View confirmButton;

        public GatewayAdapter(Context context, List<ChooseGWModel> gateways , View confirmButton) {
            this.context = context;
            this.gateways = gateways;
            inflater = LayoutInflater.from(context);
            this.confirmButton = confirmButton;
        }

        /**
         * Disabling is possible but never happens here; once one row is picked, confirm stays
         * enabled.
         */
        private void setConfirmEnabled(boolean enabled) {
            confirmButton.setEnabled(enabled);
        }

        public ChooseGWModel getGateway(int position) {
            return gateways.get(position);
        }

        @Override
        public int getCount() {
            return gateways.size();
        }

        @Override
        public Object getItem(int position) {
            return getGateway(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.choose_dialog_item, null);
                GatewayViewHolder viewHolder = new GatewayViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id
                        .tv_text);
                convertView.setTag(viewHolder);
            }
            GatewayViewHolder viewHolder = (GatewayViewHolder) convertView
                    .getTag();
            viewHolder.nameText.setText(getGateway(position)
                    .getDevice_name());
            // The checkbox mirrors the model's isChecked flag, so the selection survives row
            // recycling.
            viewHolder.checkBox.setChecked(getGateway(position).isChecked);
            convertView.setOnClickListener(this);
            // The position is stored under a resource-id key, separate from the plain tag that
            // holds the view holder. It is rewritten on every bind because a recycled row can move
            // to a new position.
            convertView.setTag(R.color._black, position);
            return convertView;
        }

        /**
         * Reads the tapped position, checks that model and unchecks all others. For example, a tap
         * on row 1 of 3 leaves only model 1 checked. It then redraws all rows.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.color._black);
            ChooseGWModel model = getGateway(position);
            for (ChooseGWModel repo : gateways) {
                // Compares by identity, so only the exact tapped object is checked even if two
                // models are equal by value.
                if (model == repo) {
                    repo.isChecked = true;
                    setConfirmEnabled(repo.isChecked);
                } else {
                    repo.isChecked = false;
                }
            }
            notifyDataSetChanged();
        }

        private static class GatewayViewHolder {
            private TextView nameText;
            private CheckBox checkBox;
        }

    }
}
