/*
 * Shows the home tab: a list of the user's devices under a network retry header. When there are no
 * devices, the list holds a single trial device and gets an advertising footer. The view is built
 * once in onCreateView, which also sends the first device request. On each onResume while logged
 * in, it hides the login entry, shows or hides the voice icon from a per-user preference,
 * schedules a DeviceRefreshTask every six seconds and requests the devices again; while logged
 * out, it shows the login entry and lists only the trial device. onStop cancels the timer, and
 * list clicks route by product id to the trial, health detail or model detail screens.
 */
package com.jd.smart.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.SmartAirconUI;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.adapter.HomeAdapter;
import com.jd.smart.adapter.HorizontalScrollViewAdapter;
import com.jd.smart.adapter.TabAdAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.ProductDataInfo;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.model.pushMsg.msgModel;
import com.jd.smart.utils.PrefUtils;
import com.jd.smart.utils.VoiceIconControler;
import com.jd.smart.view.AutoScrollViewPager;
import com.jd.smart.view.MyHorizontalScrollView;
import com.jd.smart.view.ProductClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeFragment1 extends JDBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ProductClickListener {

    private RelativeLayout loginEntry; // 未登录时,给出登入入口

    private boolean loggedIn;
    com.google.gson.e gson;

    /*
     * header 布局
     */
    private LinearLayout headerLayout;

    private LinearLayout middleLayout;

    private LinearLayout footerLayout;

    boolean networkError = false;

    /*
     * 设备列表
     */
    private Timer refreshTimer;
    private ListView deviceList;
    private View rootView;
    /**
     * Unread device messages; onItemClick searches them for one whose feed id matches the clicked
     * device and tolerates null.
     */
    List<msgModel> messages;
    List<DevDetailModel> devices = new ArrayList<DevDetailModel>();
    HomeAdapter deviceAdapter;

    /**
     * Inflated in onCreateView but attached to the list, as a footer, only by buildDeviceList when
     * the user has no devices.
     */
    private View adHeaderView;

    /*
     * 产品广告滚动
     */
    List<ProductDataInfo> products = new ArrayList<ProductDataInfo>();
    MyHorizontalScrollView adScrollView;
    HorizontalScrollViewAdapter adScrollAdapter;

    /*
     * 首页用户广告滚动
     */
    TextView adBuyText;
    String buyUrl;
    private AutoScrollViewPager adPager;
    TabAdAdapter adPagerAdapter;

    /*
     * json 解析方法
     */
    public static String getJsonString(String name, JSONObject json) {
        // Returns null for a missing key, because getString throws JSONException, and also for a
        // JSON null and for the literal text "null". Any other value comes back in string form;
        // for example, {"n":5} gives "5".
        String text = null;
        try {
            text = json.getString(name);
            if (json.isNull(name) || "null".equals(text))
                return null;
        } catch (JSONException e) { // 捕获null
            return null;
        }
        return text;
    }

    /**
     * 根据返回结果返回可展示的设备列表，如果数据为空,则默认使用测试设备
     *
     * @param deviceModel
     */
    private List<DevDetailModel> buildDeviceList(List<DeviceModel> deviceModel) {
        // Flattens each DeviceModel's inner list into one list, skipping models whose inner list
        // is null. The result is stored in the application whenever the input is non-null, even if
        // it flattens to nothing.
        List<DevDetailModel> devices = new ArrayList<DevDetailModel>();
        if (deviceModel != null) {
            for (DeviceModel model : deviceModel) {
                List<DevDetailModel> tmplist = model.getList();
                if (model.getList() != null) {
                    devices.addAll(tmplist);
                }
            }

            JDApplication.getInstance().setDevices(devices);
        }
        // An empty result, including the logged-out call with null, gets one trial device whose
        // product id local_1 makes onItemClick open the air conditioner screen.
        if (devices.size() == 0) {
            DevDetailModel testDevice = new DevDetailModel();
            testDevice.setP_img_url("drawable://2130838245");
            testDevice.setDevice_name("试用体验设备");
            testDevice.setStatus("1");
            testDevice.setProduct_id("local_1");
            devices.add(testDevice);

            // The footer count is 0 only while the ad view is not attached, so the recommendation
            // and config requests and addFooterView run once per attachment rather than on every
            // refresh.
            if (deviceList.getFooterViewsCount() == 0) {
                HttpUtils.post("http://gw.example/c/service/getRecommendItem",
                        null, new RecommendItemCallback(this));
                HttpUtils.post("http://gw.example/c/service/getConfigItems",
                        null, new ConfigItemsCallback(this));
                this.deviceList.addFooterView(this.adHeaderView); // 添加广告视图
            }
         } else
             this.deviceList.removeFooterView(adHeaderView); // 移除广告视图

        // When real devices exist, the ad footer was removed just above; removeFooterView does
        // nothing when the view is not attached.
        return devices;
     }

    /**
     * 请求设备的未读消息
     */
    void loadUnreadMessages() {
        HttpUtils.post("http://gw.example/f/service/getUnreadedDeviceMsg",
                null, new UnreadMessageCallback(this));
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected() {
        // Returns false before the application context exists. Wi-Fi is checked first, and mobile
        // only when Wi-Fi is absent or not connected, so the result is true when either reports
        // connected.
        if (JDApplication.appContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) JDApplication.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi == null || !mWifi.isConnected()) {
                mWifi = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
            return mWifi != null && mWifi.isConnected();
        }
        return false;
    }

    /**
     * 请求用户的全部设备列表
     */
    private void loadDevices() {
        // Sent on the first onCreateView and again on every logged-in onResume; the reply goes to
        // UserDevicesCallback with this fragment.
        HttpUtils.post("http://gw.example/f/service/listAllUserDevices",
                null, new UserDevicesCallback(this));
    }

    /*
     * 产品广告图片点击,打开购买页面
     */
    @Override
    public final void onProductClick(int position) {
        // position indexes products directly, so it must fall inside that list. The shop opens
        // only for a non-null product with a non-null URL, passed as buy_url.
        ProductDataInfo product = products.get(position);
        if (product != null) {
            String buy_url = product.getUrl();
            if (buy_url != null) {
                Intent intent1 = new Intent(getActivity(),SmartShopActivity.class);
                intent1.putExtra("buy_url", buy_url);
                openActivity(intent1);
            }
        }
    }

    /*
     * component click listener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_buy_now:
            Intent intent = new Intent(getActivity(), SmartShopActivity.class);
            intent.putExtra("buy_url", buyUrl);
            openActivity(intent);
            break;
        case R.id.login_tip_entry:
            Intent intent1 = new Intent(getActivity(), LoginActivity.class);
            openActivity(intent1);
            break;
        case R.id.network_retry_layout_entry:
            // The retry header only records the current connectivity in networkError; it sends no
            // request itself.
            if (!isNetworkConnected()) {
                networkError = true;
            } else {
                networkError = false;
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    LinearLayout networkRetryLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (rootView == null) {
            // The view is built only on this first call and cached; later calls detach it from its
            // old parent before returning it.
            rootView = inflater.inflate(R.layout.fragment_tab_home1, null);

            View v = inflater.inflate(R.layout.layout_tab_home_header, null);

            headerLayout = (LinearLayout) getActivity().findViewById(
                    R.id.union_header_layout);

            middleLayout = (LinearLayout) getActivity().findViewById(
                    R.id.tabLayout);

            footerLayout = (LinearLayout) getActivity().findViewById(
                    R.id.footer_layout);

            networkRetryLayout = (LinearLayout) v
                    .findViewById(R.id.network_retry_layout_entry);
            networkRetryLayout.setOnClickListener(this);

            deviceList = (ListView) rootView
                    .findViewById(R.id.home_devices_list);
            // The retry header is added before setAdapter, which older Android versions require
            // for ListView headers. The header row has no item, which onItemClick relies on.
            deviceList.addHeaderView(v);
            gson = new com.google.gson.e();
            deviceAdapter = new HomeAdapter(getActivity());

            deviceList.setAdapter(deviceAdapter);
            deviceList.setOnItemClickListener(this);
            /*
             * 广告
             */
            adHeaderView = View.inflate(getActivity(),
                    R.layout.tab_home_ad_header, null);
            // The product scroller reports its clicks to onProductClick; the auto-scrolling pager
            // below shares the same ad view.
            adScrollView = (MyHorizontalScrollView) adHeaderView
                    .findViewById(R.id.ad_scroll_tab_home);
            adScrollAdapter = new HorizontalScrollViewAdapter(getActivity());
            adScrollView.setOnProductClickListener(this);

            adPager = (AutoScrollViewPager) adHeaderView.findViewById(R.id.advertise_view_pager_tab_home);
            adPagerAdapter = new TabAdAdapter(getFragmentManager());
            adPager.setAdapter(adPagerAdapter);

            loginEntry = (RelativeLayout) rootView
                    .findViewById(R.id.login_tip_entry);
            loginEntry.setOnClickListener(this);

            adBuyText = (TextView) adHeaderView.findViewById(R.id.tv_buy_now);
            // voiceControl is created only here, so onResume and onStop, which call it, need
            // onCreateView to have run first.
            voiceControl = new VoiceIconControler(context);
            initActivity(getActivity());
            loadDevices();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* 设备列表item点击事件 */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 忽略广告视图的点击
        if (view != adHeaderView) {
            // Positions include the header row, whose item is null, so a null model ends the click
            // here.
            DevDetailModel model = (DevDetailModel) parent.getItemAtPosition(position);
            if (model == null) {
                return;
            }
            // local_1 is the trial device from buildDeviceList, and local_2 is ignored. Other
            // devices with a non-empty stream type list open the health details screen; the rest
            // open the model detail screen.
            if (model.getProduct_id().equals("local_1")) {
                AnalyticsAgent.onEvent(getActivity(), "tryout_click");
                Intent jump2aircon = new Intent(getActivity(),SmartAirconUI.class);
                openActivity(jump2aircon);
            } else if (!model.getProduct_id().equals("local_2")) {

                if (model.getStream_type_list() != null && model.getStream_type_list().length > 0) {
                    HealthDetailsActivity.launch((JDBaseFragmentActivty)getActivity(), model);
                 } else {
                    Intent intent1 = new Intent(getActivity(), ModelDetailActivity.class);
                    // The first unread message whose feed id equals the device's supplies msg_id;
                    // with no match, or no messages, that extra is left out.
                    if(messages != null){
                        for(int i=0; i<messages.size(); i++){
                            if(messages.get(i).getFeed_id().equals(model.getFeed_id())){
                                intent1.putExtra("msg_id", messages.get(i).getMsg_id());
                                break;
                            }
                        }
                    }
                    intent1.putExtra("url", model.getP_img_url());
                    intent1.putExtra("feed_id", model.getFeed_id());
                    openActivity(intent1);
                }
            }
        }
    }

    private VoiceIconControler voiceControl;


    @Override
    public void onResume() {
        super.onResume();

        JDApplication.getInstance();
        loggedIn = JDApplication.isLoggedIn(getActivity());
        headerLayout.setVisibility(View.GONE);
        middleLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        if (loggedIn) {
            loginEntry.setVisibility(View.GONE);
            String userName = PrefUtils.getString(context,
                    "pref_user", "user_name", "");
            // The voice icon setting is read from a preference store named after the saved user
            // name and counts as shown when unset.
            Boolean voiceShow = PrefUtils.getBoolean(context, userName,
                    "voice_control_state", true);
            if (voiceShow) {
                voiceControl.show();
            } else {
                voiceControl.hide();
            }
            // A new Timer is made after onStop has cancelled the old one, since a cancelled Timer
            // accepts no new tasks. The refresh task runs at once and then every 6000 ms.
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            }
            refreshTimer.schedule(new DeviceRefreshTask(this), 0, 6 * 1000);
            loadDevices();
        } else {
            loginEntry.setVisibility(View.VISIBLE);
            // While logged out, the list shows only the trial device, with the ad footer attached
            // by buildDeviceList.
            devices = buildDeviceList(null);
            deviceAdapter.setData(devices);
        }

        AnalyticsAgent.onResume(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the periodic refresh, and nulling the field makes the next onResume
        // create a fresh Timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        voiceControl.hide();
    }

}
