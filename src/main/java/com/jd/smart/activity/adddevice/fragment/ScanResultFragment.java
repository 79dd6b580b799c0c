package com.jd.smart.activity.adddevice.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.adapter.ScanResultAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.ProductModel;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描结果页面fragment
 */
public class ScanResultFragment extends JDBaseFragment implements
        View.OnClickListener {

    /**
     * One list for devices not yet added and one for devices already added, each with its own
     * adapter.
     */
    private ListView notAddedListView, addedListView;
    private ScanResultAdapter notAddedAdapter, addedAdapter;
    private View rootView;

    public ProductModel productModel;
    /**
     * Starts empty and is replaced by the argument list in onCreate or by setDevices.
     */
    private ArrayList<ScanDeviceModel> devices = new ArrayList<>();
    /**
     * Passed as the bind mode to the not-added adapter only.
     */
    private int feedIdType;

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static String LIST_KEY = "data_list";
    private static String PRODUCT_KEY = "data_productmodel";
    private static String FEEDID_TYPE_KEY = "data_write_feedidtype";

    public static ScanResultFragment newInstance(ArrayList<ScanDeviceModel> list,
                                                 ProductModel productModel, int feedIdType) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(LIST_KEY, list);
        args.putSerializable(PRODUCT_KEY, productModel);
        args.putInt(FEEDID_TYPE_KEY, feedIdType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the id as a long before building the request, so a non-numeric id throws
     * NumberFormatException and nothing is sent; "123" becomes 123L. The response goes to
     * ProductInfoCallback, which receives the context and the original id string.
     */
    public static void queryFeed(String id, final Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        long feed_id = Long.parseLong(id);
        params.put("feed_id", feed_id);
        String url = ApiUrls.getStreamsAndH5InfoUrl;
        String entity = HttpUtils.buildParams(params);
        HttpUtils.post(url, entity, new
                ProductInfoCallback(context, id));
    }

    /**
     * 给listview添加header和footer
     */
    public void addPaddingHeaders(ListView listView) {
        // Header and footer are thin gray strips 0.67 dp high that act as top and bottom dividers.
        View headerView = new View(activity);
        headerView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, 0.67f));
        headerView.setLayoutParams(params);

        View footerView = new View(activity);
        footerView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, 0.67f));
        footerView.setLayoutParams(params2);
        // onCreateView calls this before setAdapter, which older Android versions require for
        // header views. The header also shifts ListView positions by one relative to adapter
        // positions.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
    }

    /**
     * Replaces the device list with the given one and rebuilds both lists; the adapters must
     * already exist, so onCreateView has to have run.
     */
    public void setDevices(ArrayList<ScanDeviceModel> scanDeviceModels) {
        this.devices = scanDeviceModels;
        refreshLists();
    }

    /**
     * Sorts the device list in place with BindStatusComparator and overwrites every device's name
     * with the product name. It then splits the devices by bind status: 0 goes to the not-added
     * list and any other value to the added list. For example, statuses 0, 2 and 1 give one
     * not-added device and two added ones, in sorted order.
     */
    public void refreshLists() {
        Collections.sort(devices, new BindStatusComparator(this));
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setName(productModel.getName());
        }
        ArrayList<ScanDeviceModel> notAddedList = new ArrayList<ScanDeviceModel>();
        ArrayList<ScanDeviceModel> addedList = new ArrayList<ScanDeviceModel>();
        for (ScanDeviceModel deviceModel : devices) {
            if (deviceModel.getBind_status() == 0) {
                notAddedList.add(deviceModel);
            } else {
                addedList.add(deviceModel);
            }
        }
        notAddedAdapter.setList(notAddedList);
        addedAdapter.setList(addedList);
        notAddedAdapter.notifyDataSetChanged();
        addedAdapter.notifyDataSetChanged();
        // A list with no devices is hidden entirely, so an empty section takes no space.
        notAddedListView.setVisibility(notAddedList.size() == 0 ?
                View.GONE : View.VISIBLE);
        addedListView.setVisibility(addedList.size() == 0 ? View.GONE : View
                .VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            devices = (ArrayList<ScanDeviceModel>) bundle.getSerializable(LIST_KEY);
            productModel = (ProductModel) bundle.getSerializable(PRODUCT_KEY);
            feedIdType = bundle.getInt(FEEDID_TYPE_KEY);
            // A short toast is shown only when arguments are present.
            CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the view once and caches it. Later calls reuse it and first detach it from its
     * previous parent, because a view can have only one parent and returning it while still
     * attached would fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.scanresult_fragment, null);
            rootView.findViewById(R.id.iv_left).setOnClickListener(this);
            // The stored image URL is URL-decoded before it is handed to the image loader.
            ImageLoader.getInstance().displayImage(URLDecoder.decode(productModel.getImg_url()),
                    (ImageView) rootView.findViewById(R.id.riv_logo));
            ((TextView) rootView.findViewById(R.id.tv_product_name))
                    .setText(productModel.getName());
            ((TextView) rootView.findViewById(R.id.tv_title)).setText("");
            notAddedListView = (ListView) rootView
                    .findViewById(R.id.lv_not_added);
            addedListView = (ListView) rootView.findViewById(R.id.lv_added);
            addPaddingHeaders(notAddedListView);
            addPaddingHeaders(addedListView);
            notAddedAdapter = new ScanResultAdapter(activity, this);
            // Only the not-added adapter gets the bind mode from feedIdType.
            notAddedAdapter.setBindMode(feedIdType);
            addedAdapter = new ScanResultAdapter(activity, this);
            notAddedListView.setAdapter(notAddedAdapter);
            addedListView.setAdapter(addedAdapter);
            // Fills both lists from the argument devices as soon as the adapters exist.
            refreshLists();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Leaving this screen stops every configuration process on the host, which must be a
     * Step21Activity or the cast fails.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((Step21Activity) activity).stopAllConfig();
    }
}
