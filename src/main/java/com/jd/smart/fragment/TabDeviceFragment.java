/*
 * Drives the home tab: a pull-to-zoom device list under a header whose day or night look is chosen
 * by the hour of the day, with weather, greeting, top news and a prompt for the last device not
 * yet added. Header views are inflated once per mode by refreshHeader, and many fields are
 * repointed to whichever header is current, so weather and animation code always acts on the
 * visible mode. Looping header animations post message codes through handler; processMessage turns
 * each code into the next step, and stopAnimations removes all of them. onResume reloads login
 * state, devices, weather and greeting and starts a 6-second timer, which onStop cancels.
 */
package com.jd.smart.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.ChangeCityActivity;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.KnowSmartActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.activity.VoiceControlActivity;
import com.jd.smart.activity.ble.BleDetailActivity;
import com.jd.smart.activity.scene.SceneListUI;
import com.jd.smart.adapter.HomeAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductDataInfo;
import com.jd.smart.model.UnAddDeviceModel;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.model.pushMsg.msgModel;
import com.jd.smart.utils.AnimationListsUtils;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PointAnimator;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.FadeAnimUtil;
import com.jd.smart.utils.RotateAnimUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.StatusBarTint;
import com.jd.smart.utils.ClickThrottle;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.jd.smart.view.PullToZoomListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.android.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.entity.StringEntity;

public class TabDeviceFragment extends JDBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToZoomListView.DPXListViewListener {
    /**
     * Message codes for the header animation loops. processMessage dispatches on them, and
     * updateAnimationsForMode and stopAnimations remove them, so each value must stay distinct.
     */
    static final int START_ANIMATION_METEOR = 20;
    private static final int START_ANIMATION_NIGHT_SUN = 30;
    private static final int START_ANIMATION_NIGHT_STAR_LEFT = 50;
    private static final int START_ANIMATION_NIGHT_STAR_RIGHT_UP = 60;
    private static final int START_ANIMATION_NIGHT_STAR_RIGHT_DOWN = 70;
    private static final int START_ANIMATION_DAY_STAR_LEFT = 80;
    private static final int START_ANIMATION_DAY_STAR_RIGHT_UP = 90;
    private static final int START_ANIMATION_DAY_STAR_RIGHT_DOWN = 100;

    /**
     * Set to the current fragment in onCreateView and cleared in onDestroy only when it still
     * refers to this object.
     */
    public static TabDeviceFragment instance;

    private View rootView;
    RelativeLayout titleLayout;
    private View statusBarView, statusBarSpacer;
    private TextView titleText;
    private ImageView addDeviceButton, voiceButton;
    PullToZoomListView listView;
    HomeAdapter homeAdapter;
    Gson gson;
    private Timer timer;
    private PopupWindow weatherPopup;
    List<msgModel> messages;
    private RelativeLayout tipLayout;
    /**
     * Login state, read again in onCreateView and onResume; it decides whether devices are loaded
     * and where the scene button leads.
     */
    private boolean loggedIn;
    boolean networkDisconnected = false;

    UnAddDeviceModel lastUnAddDevice;
    PopupWindow unAddDevicePopup;

    TextView nightSceneButton;

    /**
     * The list the adapter shows. updateDeviceList clears and refills this same list, so
     * homeAdapter, built once over it, sees each update after notifyDataSetChanged.
     */
    List<DevDetailModel> devices = new ArrayList<DevDetailModel>();
    private List<ProductDataInfo> productDataList = new ArrayList<ProductDataInfo>();
    private View nightHeaderView = null;
    private View dayHeaderView = null;

    private ImageView nightSunOutsideView, nightSunMiddleView, nightSunInsideView;
    private ImageView sunOutsideView, sunMiddleView, sunInsideView;
    private ImageView startLeftView, startRightUpView, startRightDownView,startLeftView1, startRightUpView1, startRightDownView1;
    private ImageView nightStartLeftView, nightStartRightUpView, nightStartRightDownView,nightStartLeftView1, nightStartRightUpView1, nightStartRightDownView1;
    private View waveView1, waveView2, waveView3;
    View meteorView1;
    View meteorView2;
    View meteorView3;


    TextView greetingTitle;
    TextView sceneButton;
    private TextView greetingDetail;


    private RelativeLayout positionLayout;
    private TextView cityNameText, weatherText, temperatureText;

    private ImageView closeTopNewsButton;
    private ImageView topNewsDetailButton;
    private TextView topNewsText,topNewsUrlText;
    RelativeLayout topNewsLayout;


    private LinearLayout weatherCityLayout;
    private ImageView positionSignImage,selectCityImage;
    private FrameLayout topSunLayout,topOtherLayout;
    private ImageView topOtherImage;

    DeviceListLoadTask loadDevicesTask;

    /**
     * True while the night header is in place; set by refreshHeader and compared against the clock
     * in onResume to decide whether the header must be rebuilt.
     */
    boolean isNight = false;
    private int statusBarHeight;
    private boolean isHeaderVisible = true;
    /**
     * Set in onCreate to 43% of the screen height and used for the header, the top news area and
     * the meteor paths.
     */
    private float headerHeight;
    private String cityCode;
    private String buyUrl;
    private String gpsOpenState;
    private int cityChangeDelay = 1000;
    String defaultGreeting;

    long refreshTime;
    long lastUpdateTime;
    long resumeTime;
    /**
     * Lets onResume pass true to loadDevices only on its first network load; later resumes pass
     * false.
     */
    boolean firstLoad = true;

    /**
     * Set by updateWeatherBackground for haze, cloud, snow or rain; while true,
     * updateAnimationsForMode and startSunAnimations skip the sun and star animations.
     */
    private boolean isSpecialWeather = false;
    LocationManager locationManager;
    /**
     * Empty until a position is known; onPullRefresh and loadLocationWeather check these before
     * falling back to a cached city code or fixed coordinates.
     */
    String positionLongitude = "";
    String positionLatitude = "";

    protected String locationProvider;

    Handler uiHandler = new LocationResultHandler(this);

    protected final LocationListener locationListener = new LocationUpdateListener(this);

    /**
     * Day runs from 08:00 up to but not including 18:00 in local time. For example, 17:59 gives
     * true and 18:00 gives false, as does 07:59.
     */
    private boolean isDaytime() {
        boolean day = false;
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 8 && calendar.get(Calendar.HOUR_OF_DAY) < 18) {
            day = true;
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 18 || calendar.get(Calendar.HOUR_OF_DAY) < 8) {
            day = false;
        }
        return day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //首先选择provider
        // 通过系统服务，取得LocationManager对象
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 较高的精度
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 较低的功耗
        criteria.setAltitudeRequired(false);// 不要求海拔
        criteria.setSpeedRequired(false);// 不要求速度
        criteria.setCostAllowed(false);// 不允许有话费
        // 根据设置的条件，自动选择满足条件的provider
        locationProvider = locationManager.getBestProvider(criteria, false);

        statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        // The float is kept and cast to int where used; for a 1920-pixel screen this gives 825.6,
        // so the header becomes 825 pixels tall.
        headerHeight = ScreenUtils.getScreenHeight() * 0.43f;


        // Asks for updates no more often than every 5000 ms and only after a move of at least 2000
        // metres.
        locationManager.requestLocationUpdates(locationProvider,
                5000L, 2000.0f, locationListener);
    }


    /**
     * Restarts the header animations for the given mode. Pending messages for a chain are removed
     * before it starts again, so a second call does not leave two copies of the same loop running.
     * The waves always start; in special weather the sun and stars are skipped and the other layer
     * is hidden.
     */
    public void updateAnimationsForMode(boolean night) {

        startWaveAnimation(night);
        if (isSpecialWeather) {
            topOtherLayout.setVisibility(View.GONE);
        } else {
            if (night) {
                handler.removeMessages(START_ANIMATION_NIGHT_SUN);
                startNightSunAnimations();

                handler.removeMessages(START_ANIMATION_NIGHT_STAR_LEFT);
                handler.removeMessages(START_ANIMATION_NIGHT_STAR_RIGHT_UP);
                handler.removeMessages(START_ANIMATION_NIGHT_STAR_RIGHT_DOWN);
                startNightRightUpStarAnimation();
                handler.removeMessages(START_ANIMATION_METEOR);
                // The first meteor run is posted 5 seconds after the night animations start rather
                // than at once.
                handler.sendEmptyMessageDelayed(START_ANIMATION_METEOR, 5000L);
            } else {
                handler.removeMessages(START_ANIMATION_DAY_STAR_LEFT);
                handler.removeMessages(START_ANIMATION_DAY_STAR_RIGHT_UP);
                handler.removeMessages(START_ANIMATION_DAY_STAR_RIGHT_DOWN);
                startDayRightUpStarAnimation();

                startDaySunAnimations();
            }
        }
    }


    /**
     * Picks the header for the current hour. When the mode differs from the header on screen, the
     * container is cleared and the other layout is inflated. Only the fields of the chosen mode
     * are repointed; fields of the other mode keep their old views. It ends by restarting the
     * mode's animations and creating the adapter the first time.
     */
    private void refreshHeader() {
        if (isDaytime()) {
            if (nightHeaderView != null) {
                // The old header is removed first so the container never holds both layouts at
                // once.
                listView.clearHeaderContainer();
                nightHeaderView = null;
            }
            isNight = false;
            listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_day);
            listView.setHeaderHeight((int) headerHeight);
            if(dayHeaderView == null) {
                dayHeaderView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.tab_device_item_home_header_layout, null);
                topSunLayout = (FrameLayout) dayHeaderView.findViewById(R.id.top_sun_layout);
                // A negative top padding pulls the sun block upward inside its frame; both modes
                // use the same shift of -205 pixels.
                topSunLayout.setPadding(0,-205,0,0);
                topOtherLayout = (FrameLayout) dayHeaderView.findViewById(R.id.top_other_layout);
                topOtherLayout.setPadding(0,-205,0,0);
                topOtherImage = (ImageView) dayHeaderView.findViewById(R.id.tab_device_other_iv_day);

                greetingTitle = (TextView) dayHeaderView.findViewById(R.id.greeting_tital);
                greetingDetail = (TextView) dayHeaderView.findViewById(R.id.greeting_detail);

                sceneButton = (TextView) dayHeaderView.findViewById(R.id.enter_intelligent_scene);

                sunOutsideView = (ImageView) dayHeaderView.findViewById(R.id.tab_device_sun_outside_iv);
                sunMiddleView = (ImageView) dayHeaderView.findViewById(R.id.tab_device_sun_middle_iv);
                sunInsideView = (ImageView) dayHeaderView.findViewById(R.id.tab_device_sun_inside_iv);

                waveView1 = dayHeaderView.findViewById(R.id.wave_iv1);
                waveView2 = dayHeaderView.findViewById(R.id.wave_iv2);
                waveView3 = dayHeaderView.findViewById(R.id.wave_iv3);

                startLeftView = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_left);
                startRightUpView = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_right_up);
                startRightDownView = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_right_down);
                startLeftView1 = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_left_1);
                startRightUpView1 = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_right_up_1);
                startRightDownView1 = (ImageView) dayHeaderView.findViewById(R.id.start_imageview_right_down_1);

                weatherCityLayout = (LinearLayout) dayHeaderView.findViewById(R.id.ll_weacher_city);
                positionSignImage = (ImageView) dayHeaderView.findViewById(R.id.iv_position_sign);
                selectCityImage = (ImageView) dayHeaderView.findViewById(R.id.iv_select_city);
                positionLayout = (RelativeLayout) dayHeaderView.findViewById(R.id.rl_position);
                cityNameText = (TextView) dayHeaderView.findViewById(R.id.tv_position_city);
                temperatureText = (TextView) dayHeaderView.findViewById(R.id.tv_temperature);
                weatherText = (TextView) dayHeaderView.findViewById(R.id.tv_weather);
                // refreshHeaderContainer is called after the view is added so the list picks up
                // the new header content.
                listView.getHeaderContainer().addView(dayHeaderView);
                listView.refreshHeaderContainer();
                sceneButton.setOnClickListener(this);

                positionLayout.setOnClickListener(this);


            }
        } else {


            if (dayHeaderView != null) {
                listView.clearHeaderContainer();
                dayHeaderView = null;
            }


            isNight = true;
            listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_night);
            listView.setHeaderHeight((int) headerHeight);
            if (nightHeaderView == null) {
                nightHeaderView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.tab_device_item_home_header_night_layout, null);
                topSunLayout = (FrameLayout) nightHeaderView.findViewById(R.id.top_sun_layout);
                topSunLayout.setPadding(0,-205,0,0);

                topOtherLayout = (FrameLayout) nightHeaderView.findViewById(R.id.top_other_layout);
                topOtherLayout.setPadding(0,-205,0,0);
                topOtherImage = (ImageView) nightHeaderView.findViewById(R.id.tab_device_other_iv_night);

                greetingTitle = (TextView) nightHeaderView.findViewById(R.id.greeting_tital);
                greetingDetail = (TextView) nightHeaderView.findViewById(R.id.greeting_detail);

                nightSceneButton = (TextView) nightHeaderView.findViewById(R.id.enter_intelligent_scene_night);

                nightSunOutsideView = (ImageView) nightHeaderView.findViewById(R.id.tab_device_sun_outside_iv_night);
                nightSunMiddleView = (ImageView) nightHeaderView.findViewById(R.id.tab_device_sun_middle_iv_night);
                nightSunInsideView = (ImageView) nightHeaderView.findViewById(R.id.tab_device_sun_inside_iv_night);

                nightStartLeftView = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_left_night);
                nightStartRightUpView = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_right_up_night);
                nightStartRightDownView = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_right_down_night);

                nightStartLeftView1 = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_left_night_1);
                nightStartRightUpView1 = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_right_up_night_1);
                nightStartRightDownView1 = (ImageView) nightHeaderView.findViewById(R.id.start_imageview_right_down_night_1);

                waveView1 = nightHeaderView.findViewById(R.id.wave_iv1);
                waveView2 = nightHeaderView.findViewById(R.id.wave_iv2);
                waveView3 = nightHeaderView.findViewById(R.id.wave_iv3);

                weatherCityLayout = (LinearLayout) nightHeaderView.findViewById(R.id.ll_weacher_city);
                positionSignImage = (ImageView) nightHeaderView.findViewById(R.id.iv_position_sign);
                selectCityImage = (ImageView) nightHeaderView.findViewById(R.id.iv_select_city);
                positionLayout = (RelativeLayout) nightHeaderView.findViewById(R.id.rl_position);
                cityNameText = (TextView) nightHeaderView.findViewById(R.id.tv_position_city);
                temperatureText = (TextView) nightHeaderView.findViewById(R.id.tv_temperature);
                weatherText = (TextView) nightHeaderView.findViewById(R.id.tv_weather);

                meteorView1 = nightHeaderView.findViewById(R.id.iv_meteor1);
                meteorView2 = nightHeaderView.findViewById(R.id.iv_meteor2);
                meteorView3 = nightHeaderView.findViewById(R.id.iv_meteor3);

                listView.getHeaderContainer().addView(nightHeaderView);
                listView.refreshHeaderContainer();

                nightSceneButton.setOnClickListener(this);
                positionLayout.setOnClickListener(this);
            }
        }

        listView.setNight(isNight);
        updateAnimationsForMode(isNight);

        // The adapter is created only once and holds the same devices list for the life of the
        // fragment.
        if (homeAdapter == null) {
            homeAdapter = new HomeAdapter(getActivity(), devices);
            listView.setAdapter(homeAdapter);
        }
    }


    private void loadTopNews() {
        HttpUtils.post("https://gateway.devicecloud.example/c/service/getTopNews", (StringEntity) null,
                new TopNewsResponseHandler(this));

    }

    /**
     * Fills the top news area with text and link. The close button and the detail button get their
     * own listeners, and the link is handed to the detail listener.
     */
    void showTopNews(String newsText,final String newsUrl) {
        closeTopNewsButton = (ImageView) rootView.findViewById(R.id.close_pop_for_top_news);
        topNewsDetailButton = (ImageView) rootView.findViewById(R.id.show_top_news_detail);
        topNewsText = (TextView) rootView.findViewById(R.id.show_weilian_top_news_tv);
        topNewsUrlText = (TextView) rootView.findViewById(R.id.tv_top_url);
        topNewsText.setText(newsText);
        topNewsUrlText.setText(newsUrl);

        closeTopNewsButton.setOnClickListener(new DismissPopClickListener(this));
        topNewsDetailButton.setOnClickListener(new BuyUrlClickListener(this,newsUrl));
    }



    private void loadLastUnAddDevice() {
        HttpUtils.post("https://gateway.devicecloud.example/f/service/getLastUnAddDevice", (StringEntity) null,
                new DeviceLastUnAddDeviceResponseHandler(this));
    }

    /**
     * Shows a full-height popup describing the last device the user has not added yet. The
     * backdrop is transparent and the popup takes focus, and it is anchored to the top of the
     * add-device button's window.
     */
    void showUnAddDevicePopup(UnAddDeviceModel model) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(
                R.layout.tab_device_un_add_device_pop_layout, null);
        unAddDevicePopup = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenHeight());

        TextView closePop = (TextView) v
                .findViewById(R.id.close_pop_button_tv);
        ImageView lastUnAddDeviceIconImageView = (ImageView) v
                .findViewById(R.id.last_un_add_device_iv);
        TextView lastUnAddDeviceNameTextView = (TextView) v
                .findViewById(R.id.last_un_add_device_name);
        TextView lastUnAddDeviceTypeTextView = (TextView) v
                .findViewById(R.id.last_un_add_device_type);
        TextView addDeviceAreaTextView = (TextView) v
                .findViewById(R.id.add_device_button_tv);


        ImageLoader.getInstance().displayImage(model.getUrl(), lastUnAddDeviceIconImageView);
        lastUnAddDeviceNameTextView.setText(model.getName());
        lastUnAddDeviceTypeTextView.setText(model.getType());
        // Full screen is switched on before the popup appears, so it covers the status bar area.
        setFullscreen(true);
        unAddDevicePopup.setContentView(v);
        unAddDevicePopup.setFocusable(true);

        unAddDevicePopup.setOutsideTouchable(false);
        unAddDevicePopup.update();
        // A background drawable, even a transparent one, is set so the popup reacts to the back
        // key as the existing comment notes.
        ColorDrawable dw = new ColorDrawable(0);
        unAddDevicePopup.setBackgroundDrawable(dw);// 点击返回键和弹窗外部消失
        unAddDevicePopup.setAnimationStyle(R.style.AnimationForPop);
        unAddDevicePopup.showAtLocation(addDeviceButton, Gravity.TOP,
                0, 0);

        closePop.setOnClickListener(new DeviceDismissListener(this));
        addDeviceAreaTextView
                .setOnClickListener(new DeviceAddDeviceClickListener(this, model));
    }

    private void loadGreeting() {
        HttpUtils.post("https://gateway.devicecloud.example/c/service/getGreeting", (StringEntity) null,
                new GreetingsResponseHandler(this));
    }

    /**
     * Fills the weather row from the cached values under "weather_cache". The cache counts only
     * when its stamp equals today's date in yyyyMMdd form, or when no stamp is stored. A city and
     * weather text are required. The temperature is shown as a range when both bounds exist, or as
     * a single value when only one does. A stale cache is cleared and the greeting is shown in its
     * place.
     */
    final void loadCachedWeather() {

        final String cityName = PreferenceUtil.getValue(activity,
                "weather_cache", "city_name", "");
        final String temperatureLow = PreferenceUtil.getValue(activity,
                "weather_cache", "temperature_low", "");
        final String temperatureHigh = PreferenceUtil.getValue(activity,
                "weather_cache", "temperature_high", "");
        final String weather = PreferenceUtil.getValue(activity,
                "weather_cache", "weather", "");
        final String textDay = PreferenceUtil.getValue(activity,
                "weather_cache", "text_day", "");
        final String textNight = PreferenceUtil.getValue(activity,
                "weather_cache", "text_night", "");
        String validity = PreferenceUtil.getValue(activity,
                "weather_cache", "validicy", "");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String s = sdf.format(date);
        cityCode = PreferenceUtil.getValue(activity, "weather_cache", "cityCode", "");

        // An empty stamp counts as valid, so a cache written without a stamp is still shown.
        if (validity.equals(s) || validity.isEmpty()) {
            if (isValidText(cityName) && isValidText(weather)) {

                if (isValidText(temperatureLow) && isValidText(temperatureHigh)) {

                    // The header text fields are null until a header has been inflated; in that
                    // case nothing is shown.
                    if (cityNameText != null) {

                        cityNameText.setText(cityName);
                        // For a low of "5" and a high of "12" this shows "5℃~12℃".
                        temperatureText.setText(temperatureLow + "℃~" + temperatureHigh + "℃");
                        weatherText.setText(weather);

                        // Only the weather text for the current half of the day picks the
                        // background, so the day and night header can differ for the same cache.
                        updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                        weatherCityLayout.setVisibility(View.VISIBLE);
                        greetingDetail.setVisibility(View.GONE);
                    }

                } else if (isValidText(temperatureLow) && !isValidText(temperatureHigh)) {

                    if (cityNameText != null) {
                        cityNameText.setText(cityName);
                        temperatureText.setText(temperatureLow + "℃");
                        weatherText.setText(weather);

                        updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                        weatherCityLayout.setVisibility(View.VISIBLE);
                        greetingDetail.setVisibility(View.GONE);
                    }


                } else if (isValidText(temperatureHigh) && !isValidText(temperatureLow)) {
                    if (cityNameText != null) {
                        cityNameText.setText(cityName);
                        temperatureText.setText(temperatureHigh + "℃");
                        weatherText.setText(weather);

                        updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                        weatherCityLayout.setVisibility(View.VISIBLE);
                        greetingDetail.setVisibility(View.GONE);
                    }
                } else {
                    weatherCityLayout.setVisibility(View.GONE);
                    greetingDetail.setVisibility(View.VISIBLE);
                    greetingDetail.setText(defaultGreeting);
                }


            } else {
                weatherCityLayout.setVisibility(View.GONE);
                greetingDetail.setVisibility(View.VISIBLE);
                greetingDetail.setText(defaultGreeting);
            }
        } else {
            weatherCityLayout.setVisibility(View.GONE);
            greetingDetail.setVisibility(View.VISIBLE);
            greetingDetail.setText(defaultGreeting);
            // Removes every entry of the stale cache, so a later call sees an empty stamp.
            PreferenceUtil.clearPrefs("weather_cache", activity);
        }

    }

    /**
     * Rejects null, the empty string and the literal text "null"; TextUtils.isEmpty treats null as
     * empty.
     */
    public boolean isValidText(String text) {
        return !"null".equals(text) && !TextUtils.isEmpty(text);
    }

    /**
     * Starts the sun rings for the given mode, or the special-weather layer instead of both. Night
     * rings use startRotation with a 2000 ms period; day rings use rotate animations from
     * AnimationListsUtils.
     */
    public void startSunAnimations(boolean night) {
        if (isSpecialWeather) {
            startOtherAnimation();
        } else {
            if (night) {

                if (nightSunOutsideView != null) {
                    startRotation(nightSunOutsideView, 0L, 2_000L);
                }

                if (nightSunMiddleView != null) {
                    startRotation(nightSunMiddleView, 0L, 2_000L);
                }

                if (nightSunInsideView != null) {
                    startRotation(nightSunInsideView, 0L, 2_000L);
                }

            } else {

                if (sunOutsideView != null) {
                    sunOutsideView.clearAnimation();
                }
                sunOutsideView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateAnimation(2000));

                if (sunMiddleView != null) {
                    sunMiddleView.clearAnimation();
                }

                sunMiddleView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateAnimation(2000));
                if (sunInsideView != null) {
                    sunInsideView.clearAnimation();
                }
                sunInsideView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateAnimation(2000));
            }
        }
    }

    /**
     * Each wave view is cleared before a new animation starts so they never run twice. Night moves
     * the waves right and day moves them left.
     */
    private void startWaveAnimation(boolean night) {
        waveView1.clearAnimation();
        waveView2.clearAnimation();
        waveView3.clearAnimation();

        if (night) {
            waveView1.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_right1));
            waveView2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_right2));
            waveView3.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_right3));
        } else {
            waveView1.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_left1));
            waveView2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_left2));
            waveView3.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_translate_left3));

        }
    }


    /**
     * Each code posted by a star or meteor step arrives here and starts the matching step; this
     * switch is what keeps the loops going. Unknown codes are ignored.
     */
    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
            case START_ANIMATION_METEOR:
                startMeteorAnimations();
                break;

            case START_ANIMATION_NIGHT_SUN:
                startNightSunAnimations();
                break;

            case START_ANIMATION_NIGHT_STAR_LEFT:
                startNightLeftStarAnimation();
                break;

            case START_ANIMATION_NIGHT_STAR_RIGHT_UP:
                startNightRightUpStarAnimation();
                break;

            case START_ANIMATION_NIGHT_STAR_RIGHT_DOWN:
                startNightRightDownStarAnimation();
                break;

            case START_ANIMATION_DAY_STAR_LEFT:
                startDayLeftStarAnimation();
                break;

            case START_ANIMATION_DAY_STAR_RIGHT_UP:
                startDayRightUpStarAnimation();
                break;

            case START_ANIMATION_DAY_STAR_RIGHT_DOWN:
                startDayRightDownStarAnimation();
                break;

            default:
                break;
        }
    }

    /**
     * Runs only while the night header exists. Three meteors get start and end points from the
     * screen width and headerHeight. With a width of 1080 and headerHeight 825.6, meteor one
     * starts at (540, -148), meteor three at (1080, 116.8) with an end y of 973.6. They play in
     * order: the listener on the first starts the second, and the one on the second starts the
     * third.
     */
    private void startMeteorAnimations() {
        if (nightHeaderView != null) {
            PointAnimator.FloatPoint p, q;
            p = new PointAnimator.FloatPoint(ScreenUtils.getScreenWidth() / 2.0f, -148.0f);
            q = new PointAnimator.FloatPoint(-234.0f, 230.0f);
            Animator anim1 = PointAnimator.animatePoint(meteorView1, p, q, 4000);

            p = new PointAnimator.FloatPoint(ScreenUtils.getScreenWidth() - 20, -148.0f);
            q = new PointAnimator.FloatPoint(-234.0f, 526.0f);
            Animator anim2 = PointAnimator.animatePoint(meteorView2, p, q, 6000);

            p = new PointAnimator.FloatPoint(ScreenUtils.getScreenWidth(), headerHeight / 2.0f - 296.0f);
            q = new PointAnimator.FloatPoint(-234.0f, headerHeight + 148.0f);

            Animator anim3 = PointAnimator.animatePoint(meteorView3, p, q, 6000);
            // 三颗流星依次播放
            anim1.addListener(new VisibilityAnimatorListener(this, anim2));
            anim2.addListener(new MeteorChainListener(this, anim3));
            anim3.addListener(new MeteorEndListener(this));
            anim1.start();
        }
    }

    /**
     * 根据标题栏是否可见设置全屏模式和标题栏透明度
     */
    private void toggleTitleAlpha() {
        // Keeps the title bar in step with isHeaderVisible after a resume: a visible header means
        // full screen with a clear title, a scrolled header means a solid title.
        if (isHeaderVisible) {
            setFullscreen(true);
            ViewHelper.setAlpha(titleLayout, 0.0f);

        } else {
            setFullscreen(false);
            ViewHelper.setAlpha(titleLayout, 1.0f);
        }
    }

    /**
     * 标题栏透明度渐变动画
     * @param values
     */
    private void animateTitleAlpha(float... values) {
        // The alpha value passes through AlphaUpdateListener over 700 ms; onScrolled calls this
        // with 0 to 1 or 1 to 0.
        ValueAnimator titleAlphaAnimator = ValueAnimator.ofFloat(values).setDuration(700L);
        titleAlphaAnimator.addUpdateListener(new AlphaUpdateListener(this));
        titleAlphaAnimator.start();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // instance is set before anything else so other code can reach this fragment while the
        // view is being built.
        instance = this;

        loggedIn = JDApplication.getInstance().hasLoginInfo(getActivity());


        // When the stored value is "isOpen_index", the GPS check and the first weather display
        // below are skipped.
        gpsOpenState = PreferenceUtil.getValue(activity, "isOpenGps", "Open", "");
        // The view tree is built only once and reused. A later call only detaches it from its old
        // parent, because Android will not add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_home, null);
            listView = (PullToZoomListView) rootView.findViewById(R.id.list_view);
            listView.setDPXListViewListener(this);
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);


            statusBarView = rootView.findViewById(R.id.status_bar_view);
            statusBarSpacer = rootView.findViewById(R.id.status_bar_view1);


            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            titleText.setText("微联");

            addDeviceButton = (ImageView) rootView.findViewById(R.id.add_device_iv);
            voiceButton = (ImageView) rootView.findViewById(R.id.device_voice_iv);
            adjustStatusBar();

            topNewsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_new);
            ViewGroup.LayoutParams layoutParams = topNewsLayout.getLayoutParams();
            // The top news area is sized to the header height so it fits over the zoom header.
            layoutParams.height = (int) headerHeight;
            topNewsLayout.setLayoutParams(layoutParams);



            gson = new Gson();
            listView.setOnItemClickListener(this);
            addDeviceButton.setOnClickListener(this);
            voiceButton.setOnClickListener(this);
            tipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tip);
            tipLayout.setOnClickListener(this);


            // refreshHeader needs listView set and must come before weather work, since the header
            // fields it fills are used by checkGpsAndWeather.
            refreshHeader();

            if (!gpsOpenState.equals("isOpen_index")) {
                checkGpsAndWeather();
            }

            loadTopNews();

            // The unadded-device prompt is fetched only for a logged-in user.
            if(loggedIn){
                loadLastUnAddDevice();
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every view creation, including reuse, so the waves and day sun restart after the
        // view is reattached.
        startWaveAnimation(isNight);
        if (!isNight) {
            startDaySunAnimations();
        }

        return rootView;
    }

    /**
     * Clears all three day rings before starting any, and each step is null-guarded because the
     * day header may never have been inflated.
     */
    private void startDaySunAnimations() {


        if (sunOutsideView != null) {
            sunOutsideView.clearAnimation();
        }
        if (sunMiddleView != null) {
            sunMiddleView.clearAnimation();
        }
        if (sunInsideView != null) {
            sunInsideView.clearAnimation();
        }


        if (sunOutsideView != null) {
            sunOutsideView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateOutsideAnimation());
        }
        if (sunMiddleView != null) {
            sunMiddleView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateMiddleAnimation());
        }
        if (sunInsideView != null) {
            sunInsideView.startAnimation(AnimationListsUtils.getInstance(getActivity()).getRotateInsideAnimation());
        }
    }

    /**
     * Each night ring gets its own numeric settings. Only the outer ring is given handler; the
     * middle and inner rings pass null.
     */
    private void startNightSunAnimations() {

        if (nightSunOutsideView != null) {
            RotateAnimUtil.startRotateSequence(nightSunOutsideView, 210, 2_000, 10_000, 359, 4_000, 10_000, 3_000, handler);
        }
        if (nightSunMiddleView != null) {
            RotateAnimUtil.startRotateSequence(nightSunMiddleView, 180, 2_500, 10_500, 359, 4_000, 10_500, 1_500, null);
        }
        if (nightSunInsideView != null) {
            RotateAnimUtil.startRotateSequence(nightSunInsideView, 236, 3_000, 11_000, 359, 4_000, 11_000, 0, null);
        }
    }

    /**
     * Cancels whatever RotateAnimUtil tracks on the view, then runs a linear, endlessly repeating
     * ValueAnimator. Each update goes to RotationAnimatorUpdateListener for this view.
     */
    private void startRotation(View view, long delay, long length) {
        ValueAnimator anim = null;
        RotateAnimUtil.cancelAnimations(view);
        anim = ValueAnimator.ofInt(360);
        anim.setDuration(length);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(-1);
        anim.addUpdateListener(new RotationAnimatorUpdateListener(this, view));
        anim.setStartDelay(delay);
        anim.start();

        // The animator is stored as the view's tag, so it can be reached later through the view
        // itself.
        view.setTag(anim);
    }

    // 每组星星闪烁结束后通过消息启动下一组
    private void startDayRightDownStarAnimation() {
        // The day groups form a cycle: right-up passes on to left, left to right-down, and
        // right-down back to right-up. Each starter is given handler and the next code, and
        // processMessage picks the code up.
        FadeAnimUtil.playCombinedAnimation(activity, startRightDownView, startRightDownView1, handler, 30_000, START_ANIMATION_DAY_STAR_RIGHT_UP);
    }

    private void startDayRightUpStarAnimation() {
        FadeAnimUtil.playCombinedAnimation(activity, startRightUpView, startRightUpView1, handler, 2_000, START_ANIMATION_DAY_STAR_LEFT);
    }

    private void startDayLeftStarAnimation() {
        FadeAnimUtil.playCombinedAnimation(activity, startLeftView, startLeftView1, handler, 1_000, START_ANIMATION_DAY_STAR_RIGHT_DOWN);
    }

    /**
     * Night stars follow the same right-up, left, right-down cycle with their own message codes,
     * so day and night chains can be stopped separately.
     */
    private void startNightRightDownStarAnimation() {
        FadeAnimUtil.playCombinedAnimation(activity, nightStartRightDownView, nightStartRightDownView1, handler, 30_000, START_ANIMATION_NIGHT_STAR_RIGHT_UP);
    }

    private void startNightRightUpStarAnimation() {
        FadeAnimUtil.playCombinedAnimation(activity, nightStartRightUpView, nightStartRightUpView1, handler, 2_000, START_ANIMATION_NIGHT_STAR_LEFT);
    }

    private void startNightLeftStarAnimation() {
        FadeAnimUtil.playCombinedAnimation(activity, nightStartLeftView, nightStartLeftView1, handler, 1_000, START_ANIMATION_NIGHT_STAR_RIGHT_DOWN);
    }

    /**
     * Shows the special-weather layer and attaches a weather animation with a linear interpolator
     * to its image.
     */
    private void startOtherAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.weather_other_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        topOtherLayout.setVisibility(View.VISIBLE);
        topOtherImage.setAnimation(operatingAnim);

    }

    /**
     * Removes every pending animation message of both modes, whichever mode is given, then cancels
     * only the views of that mode. Night clears the ring rotations and meteors; day clears the sun
     * rings. The star views of that mode get their alpha and scale reset.
     */
    public void stopAnimations(boolean isNight) {
        JdLog.logAndPersist("TabDeviceFragment", "stopAnim   " + isNight);
        handler.removeMessages(START_ANIMATION_METEOR);
        handler.removeMessages(START_ANIMATION_NIGHT_SUN);


        handler.removeMessages(START_ANIMATION_NIGHT_STAR_LEFT);
        handler.removeMessages(START_ANIMATION_NIGHT_STAR_RIGHT_UP);
        handler.removeMessages(START_ANIMATION_NIGHT_STAR_RIGHT_DOWN);


        handler.removeMessages(START_ANIMATION_DAY_STAR_LEFT);
        handler.removeMessages(START_ANIMATION_DAY_STAR_RIGHT_UP);
        handler.removeMessages(START_ANIMATION_DAY_STAR_RIGHT_DOWN);
        if (isNight) {

            RotateAnimUtil.cancelAnimations(nightSunInsideView);
            RotateAnimUtil.cancelAnimations(nightSunMiddleView);
            RotateAnimUtil.cancelAnimations(nightSunOutsideView);



            PointAnimator.cancelAnimation(meteorView1);
            PointAnimator.cancelAnimation(meteorView2);
            PointAnimator.cancelAnimation(meteorView3);

            FadeAnimUtil.resetAlpha(nightStartLeftView);
            FadeAnimUtil.resetAlpha(nightStartRightUpView);
            FadeAnimUtil.resetAlpha(nightStartRightDownView);

            FadeAnimUtil.resetScale(nightStartLeftView1);
            FadeAnimUtil.resetScale(nightStartRightUpView1);
            FadeAnimUtil.resetScale(nightStartRightDownView1);

        } else {
            if (sunInsideView != null) {
                sunInsideView.clearAnimation();

            }
            if (sunMiddleView != null) {
                sunMiddleView.clearAnimation();

            }
            if (sunOutsideView != null) {
                sunOutsideView.clearAnimation();

            }




            FadeAnimUtil.resetAlpha(startLeftView);
            FadeAnimUtil.resetAlpha(startRightUpView);
            FadeAnimUtil.resetAlpha(startRightDownView);

            FadeAnimUtil.resetScale(startLeftView1);
            FadeAnimUtil.resetScale(startRightUpView1);
            FadeAnimUtil.resetScale(startRightDownView1);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the shop page with the current buyUrl as an extra.
            case R.id.tv_scan_all: {
                Intent intent = new Intent(getActivity(), SmartShopActivity.class);
                intent.putExtra("buy_url", buyUrl);
                startPageForward(intent);
                break;
            }
            case R.id.rl_tip:
                startPageForward(new Intent(getActivity(), LoginActivity.class));
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|17");
                break;
            case R.id.device_voice_iv:
                startActivityIfLoggedIn(activity, VoiceControlActivity.class);
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|16");
                break;
            case R.id.add_device_iv:
                startActivityIfLoggedIn(activity, CaptureActivity.class);
                break;
            case R.id.ll_wifi_conf:
                // Only records whether neither Wi-Fi nor mobile data is connected.
                networkDisconnected = !isNetworkConnected();
                break;
            case R.id.enter_intelligent_scene:
                // ClickThrottle drops rapid repeat taps so the page is not opened twice.
                if (!ClickThrottle.isFastClick()) {
                    // The scene list opens only for a logged-in user whose list is not just the
                    // placeholder device. Logged out, or with devices holding only "local_1", the
                    // intro page opens instead.
                    if (loggedIn && !(devices.size() == 1 && "local_1".equals(devices.get(0).getProduct_id()))) {
                        startActivity(new Intent(activity, SceneListUI.class));
                    } else {
                        startActivity(new Intent(activity, KnowSmartActivity.class));
                        MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|13");
                    }
                }
                break;
            case R.id.rl_position: {
                Intent intent = new Intent(activity, ChangeCityActivity.class);
                // Passes the city name now shown so the city picker can start from it.
                intent.putExtra("current_city", cityNameText.getText().toString());
                startActivity(intent);
                break;
            }
            case R.id.enter_intelligent_scene_night:
                if (!ClickThrottle.isFastClick()) {
                    if (loggedIn && !(devices.size() == 1 && "local_1".equals(devices.get(0).getProduct_id()))) {
                        startActivity(new Intent(activity, SceneListUI.class));
                    } else {
                        startActivity(new Intent(activity, KnowSmartActivity.class));
                        MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|13");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Activity被切换到前台时调用刷新设备列表和天气信息
     */
    @Override
    public void onResume() {
        super.onResume();

        loggedIn = JDApplication.getInstance().hasLoginInfo(
                getActivity());

        toggleTitleAlpha();

        setTitleBarBackground(android.R.color.transparent);


        // This local value shadows the field. If the hour crossed 08:00 or 18:00 while the
        // fragment was away, for example left at 17:50 and resumed at 18:05, the header is rebuilt
        // for the new mode.
        boolean isNight = !isDaytime();
        if (isNight != this.isNight) {
            refreshHeader();
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadGreeting();
            // The greeting and cached weather are requested only when the network is available;
            // without it the greeting text is simply shown.
            loadCachedWeather();
        } else {
            greetingDetail.setVisibility(View.VISIBLE);
        }

        // Start of the stay interval that onStop reports as a duration.
        resumeTime = System.currentTimeMillis();

        if (loggedIn) {
            tipLayout.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // Only the first networked resume passes true; firstLoad is then cleared for good.
                loadDevices(firstLoad);
                firstLoad = false;
            }
            // The timer is created only when none exists; onStop cancels and nulls it, so each
            // resume after a stop schedules a fresh one. UiRefreshTask runs at once and then every
            // 6 seconds.
            if (timer == null) {
                timer = new Timer();

                timer.schedule(new UiRefreshTask(this), 0L, 6_000L);
            }
            startDeviceTask();

        } else {
            tipLayout.setVisibility(View.GONE);
            // Passing null leaves only the placeholder device in the list.
            updateDeviceList(null);
            homeAdapter.notifyDataSetChanged();

            // Uses the local isNight, which matches the field here, since a mismatch was handled
            // by refreshHeader above.
            if (isNight) {
                if (nightSceneButton != null) {
                    nightSceneButton.setBackgroundResource(R.drawable.know_smart);
                }

            } else {
                if (sceneButton != null) {
                    sceneButton.setBackgroundResource(R.drawable.know_smart);
                }
            }

        }

        AnalyticsAgent.onResume(getActivity());
    }

    /**
     * Starts a new device task only when none exists or the previous one has finished, so two
     * never overlap.
     */
    private void startDeviceTask() {
        if (loadDevicesTask == null || loadDevicesTask.isFinished()) {
            loadDevicesTask = new DeviceListLoadTask(this);
            loadDevicesTask.executeOnExecutor(AsyncTaskCompat.threadPool, new Void[0]);
        }
    }

    /**
     * Sends the action "restart_service" to DeviceService through startService.
     */
    private void restartDeviceService() {
        Intent restartSocketService = new Intent();
        restartSocketService.setClass(activity, DeviceService.class);
        restartSocketService.setAction("restart_service");
        activity.startService(restartSocketService);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (weatherPopup != null) {
            weatherPopup.dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the time since the last onResume as the stay duration.
        long duration = System.currentTimeMillis() - resumeTime;
        MobJaAgentProxy.onEventDuration(activity, "Stay_Equipment", duration);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waveView1 != null) {
            waveView1.clearAnimation();
        }
        if (waveView2 != null) {
            waveView2.clearAnimation();
        }
        if (waveView3 != null) {
            waveView3.clearAnimation();
        }

        stopAnimations(isNight);
        if (loadDevicesTask != null) {
            // Passing true asks the task to interrupt its thread if it is running.
            loadDevicesTask.cancel(true);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Clears the static only if it still points here, so a newer fragment that has already set
        // instance is not cleared.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 never opens a device, and placeholder entries with product ids "local_1" or
        // "local_2" are ignored.
        if (position != 0) {
            DevDetailModel devObj = (DevDetailModel) adapterView.getItemAtPosition(position);
            if (devObj.getProduct_id().equals("local_1") || devObj.getProduct_id().equals("local_2")) {
                return;
            }
            MobJaAgentProxy.onEvent(getActivity(),"JDweilink_201506253|24");
            // Routing order: BLE protocol "2.0" opens the BLE detail page, then any stream types
            // open the health page, else the generic detail or video page. Only the last branch
            // may first restart the device service when DeviceService.authRequired is set.
            if("2.0".equals(devObj.getBle_protocol())){
                Intent intent = new Intent();
                intent.setClass(getActivity(), BleDetailActivity.class);
                String feedId = devObj.getFeed_id();
                intent.putExtra("feed_id", feedId);
                intent.putExtra("device_ble", devObj.getDeviceId_ble());
                intent.putExtra("ble_protocol", devObj.getBle_protocol());
                startPageForward(intent);

            }else if(devObj.getStream_type_list() != null && devObj.getStream_type_list().length > 0) {
                HealthDetailsActivity.start((JDBaseFragmentActivty)getActivity(), devObj);

                String deviceUUid = devObj.getProduct_uuid();
                MobJaAgentProxy.onEvent(activity,"JDweilink_201510163|12",deviceUUid);
            } else {
                if (DeviceService.authRequired)
                    restartDeviceService();
                // Devices with cid "105001" open the video player. It gets the msg_id of the first
                // unread message whose feed id matches, if there is one.
                if ("105001".equals(devObj.getCid())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoPlayerActivity.class);

                    if (messages != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getFeed_id().equals(devObj.getFeed_id())) {
                                intent.putExtra("msg_id", messages.get(i).getMsg_id());
                                break;
                            }
                        }
                    }

                    intent.putExtra("url", devObj.getP_img_url());
                    intent.putExtra("title", devObj.getDevice_name());
                    intent.putExtra("feed_id", devObj.getFeed_id());
                    startPageForward(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ModelDetailActivity.class);
                    // For other devices the first matching unread message adds both its msg_id and
                    // content to the detail intent.
                    if (messages != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getFeed_id().equals(devObj.getFeed_id())) {
                                intent.putExtra("msg_id", messages.get(i).getMsg_id());
                                intent.putExtra("content", messages.get(i).getContent());
                                break;
                            }
                        }
                    }

                    intent.putExtra("list_model", devObj);
                    intent.putExtra("url", devObj.getP_img_url());
                    intent.putExtra("feed_id", devObj.getFeed_id());
                    startPageForward(intent);
                }
            }

        }
    }


    /**
     * Stamps refreshTime and reloads devices with show set to true. When logged out there is
     * nothing to load, so the spinner is stopped after 1500 ms.
     */
    @Override
    public void onPullRefresh() {
        refreshTime = System.currentTimeMillis();

        if (loggedIn) {
            loadDevices(true);
        } else {
            listView.stopRefresh(1500L);
        }
        // Weather source, in order: known coordinates (type 1), then the cached city code (type
        // 2), then fixed fallback coordinates.
        if(!TextUtils.isEmpty(positionLongitude) && !TextUtils.isEmpty(positionLatitude)){
            loadWeather(positionLongitude,positionLatitude,1);
        }else if(!TextUtils.isEmpty(cityCode)){
            loadWeather(null,null,2);
        }else{
            loadWeather("116.50","39.79",1);

        }

    }

    /**
     * Checks Wi-Fi first and falls back to mobile data. It returns false when no current activity
     * is recorded.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        if (JDApplication.currentActivity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) JDApplication.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!activeNetInfo.isConnected()) {
                activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
            connected = activeNetInfo != null && activeNetInfo.isConnected();
        }
        return connected;
    }

    private void adjustStatusBar() {
        // From API 19 both status bar views are sized to statusBarHeight and shown, so content
        // starts below the status bar; earlier versions hide them.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams layoutParam1 = statusBarView.getLayoutParams();
            layoutParam1.height = statusBarHeight;
            statusBarView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParam2 = statusBarSpacer.getLayoutParams();
            layoutParam2.height = statusBarHeight;
            statusBarSpacer.setVisibility(View.VISIBLE);

            // Without light status bar support the bar gets a drawable background.
            if (!StatusBarTint.isLightModeSupported()) {
                statusBarView.setBackgroundResource(R.drawable.status_bar_bg);
            }
        } else {
            statusBarView.setVisibility(View.GONE);
            statusBarSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads all devices of the user's account.
     */
    private void loadDevices(final boolean show) {
        // show is passed on to DeviceListResponseHandler unchanged.
        HttpUtils.post("https://gateway.devicecloud.example/f/service/listAllUserDevices", (StringEntity) null,
                new DeviceListResponseHandler(this, show));
    }

    /**
     * Flattens the lists inside each model into devices and marks each entry as type 1. For
     * example, models holding three devices and a null list give three entries. When nothing
     * remains, one placeholder with product id "local_1" and type 0 is added, so the list is never
     * empty after this call. Other code checks for that placeholder.
     */
    void updateDeviceList(List<DeviceModel> list) {
        // The list is cleared in place rather than replaced, because homeAdapter holds this exact
        // object.
        if (!devices.isEmpty()) {
            devices.clear();
        }

        if (list != null) {
            for (DeviceModel model : list) {
                if (model.getList() != null) {
                    devices.addAll(model.getList());
                }
            }

            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setType(1);
            }
        }
        if (devices.isEmpty()) {
            DevDetailModel model = new DevDetailModel();
            model.setP_img_url("drawable://2130838894");
            model.setDevice_name("虚拟体验");
            model.setStatus("1");
            model.setProduct_id("local_1");
            model.setType(0);
            devices.add(model);
        }
    }

    /**
     * Flag 1 sends coordinates and flag 2 sends the cached city code. Any other flag posts an
     * empty map; the flag is also passed to WeatherResponseHandler.
     */
    void loadWeather(String longitude, String latitude,int flag) {

        Map<String, String> params = new HashMap<>();
        if(flag == 1){
            params.put("type","1");
            params.put("lng",longitude);
            params.put("lat",latitude);
        }else if(flag == 2){
            params.put("type",""+flag);
            params.put("cityCode",cityCode);
        }
        HttpUtils.post("https://gateway.devicecloud.example/c/service/getWeatherInfo",
                HttpUtils.buildEntity(params), new WeatherResponseHandler(this,flag));
    }

    /**
     * Picks the header background from the weather text for day or night. Empty, clear or unknown
     * text keeps the plain background and sun layer. Matches are checked in this order: haze and
     * dust, cloud, snow, rain. A match sets isSpecialWeather and hides the sun, and stopAnimations
     * is called with the current mode. For example, a text from the rain list during the day sets
     * rain_day.
     */
    public void updateWeatherBackground(String weather, boolean isDaytime) {

        String[] specials0 = { "晴" };
        String[] specials1 = {"雾","沙尘暴","浮尘","扬沙","强沙尘暴","霾"};
        String[] specials2 = { "阵雨","雷阵雨","雷阵雨伴有冰雹","雨夹雪",
                    "冻雨", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨",
                    "小到中雨", "大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨" };
        String[] specials3 = { "多云", "阴" };
        String[] specials4 = { "阵雪","小雪", "中雪", "大雪",
                        "暴雪", "小到中雪", "中到大雪", "大到暴雪" };

        if (isDaytime) {
            if (!isValidText(weather)) {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_day);
                topSunLayout.setVisibility(View.VISIBLE);
                // Only the non-special cases hide topOtherLayout here; showing it is left to
                // startOtherAnimation.
                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            } else if (containsItem(specials0, weather)) {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_day);
                topSunLayout.setVisibility(View.VISIBLE);
                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            } else if (containsItem(specials1, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.haze_day);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                stopAnimations(isNight);
            } else if (containsItem(specials3, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.cloudy_day);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                    stopAnimations(isNight);
            } else if (containsItem(specials4, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.snow_day);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                    stopAnimations(isNight);
            } else if (containsItem(specials2, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.rain_day);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;

                    stopAnimations(isNight);
            } else {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_day);
                topSunLayout.setVisibility(View.VISIBLE);

                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            }
        } else {
            if (!isValidText(weather)) {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_night);
                topSunLayout.setVisibility(View.VISIBLE);
                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            } else if (containsItem(specials0, weather)) {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_night);
                topSunLayout.setVisibility(View.VISIBLE);
                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            } else if (containsItem(specials1, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.haze_night);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                stopAnimations(isNight);
            } else if (containsItem(specials3, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.cloudy_night);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                stopAnimations(isNight);
            } else if (containsItem(specials4, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.snow_night);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                stopAnimations(isNight);
            } else if (containsItem(specials2, weather)) {

                listView.getHeaderView().setImageResource(R.drawable.rain_night);
                topSunLayout.setVisibility(View.GONE);
                isSpecialWeather = true;
                stopAnimations(isNight);
            } else {
                listView.getHeaderView().setImageResource(R.drawable.tab_device_header_background_night);
                topSunLayout.setVisibility(View.VISIBLE);

                topOtherLayout.setVisibility(View.GONE);
                isSpecialWeather = false;
            }
        }

    }

    /**
     * A linear search using exact string equality; a null weather never matches because
     * equals(null) is false.
     */
    public boolean containsItem(String[] items, String weather) {
        boolean flag = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(weather)) {
                flag = true;
                break;
            }
        }
        return flag;

    }

    final void loadUnreadMessages() {
        HttpUtils.post("https://gateway.devicecloud.example/f/service/getUnreadedDeviceMsg", (StringEntity) null,
                new MsgListResponseHandler(this));
    }

    final void loadAsyncData() {
        // Runs LanStatusRefreshTask on the shared thread pool from AsyncTaskCompat.
        new LanStatusRefreshTask(this).executeOnExecutor(AsyncTaskCompat.threadPool, new Void[0]);
    }

    /**
     * When GPS is off, asks the user with a dialog that cannot be dismissed by back, and shows it
     * only while the activity is alive. When GPS is on, shows the cached weather without the date
     * check that loadCachedWeather applies. Missing city, weather or both temperatures fall
     * through to loadLocationWeather.
     */
    private void checkGpsAndWeather() {
        LocationManager statusCheck =(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        final boolean isGpsEnabled = statusCheck.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!isGpsEnabled){
            PromptDialog dialog = new PromptDialog(activity,R.style.jdPromptDialog);
            dialog.title = "未开启GPS";
            dialog.message = "无法获取天气信息，是否开启？";
            dialog.cancelText = "否";
            dialog.confirmText = "是";
            dialog.setConfirmListener(new LocationSettingsClickListener(this, dialog));
            dialog.setCancelListener(new LocationDefaultClickListener(this, dialog));
            dialog.setCancelable(false);
            if(!(activity == null || activity.isFinishing())){
                dialog.show();
            }
        }else{
            String cityName = PreferenceUtil.getValue(activity, "weather_cache", "city_name", "");
            final String temperatureLow = PreferenceUtil.getValue(activity, "weather_cache", "temperature_low", "");
            final String temperatureHigh = PreferenceUtil.getValue(activity, "weather_cache", "temperature_high", "");
            final String weather = PreferenceUtil.getValue(activity, "weather_cache", "weather", "");
            final String textDay = PreferenceUtil.getValue(activity, "weather_cache", "text_day", "");
            final String textNight = PreferenceUtil.getValue(activity, "weather_cache", "text_night", "");

            if (isValidText(cityName) && isValidText(weather)) {

                if (isValidText(temperatureLow) && isValidText(temperatureHigh)) {

                    cityNameText.setText(cityName);
                    temperatureText.setText(temperatureLow + "℃~" + temperatureHigh + "℃");
                    weatherText.setText(weather);
                    updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                    weatherCityLayout.setVisibility(View.VISIBLE);
                    greetingDetail.setVisibility(View.GONE);

                } else if (isValidText(temperatureLow) && !isValidText(temperatureHigh)) {

                    cityNameText.setText(cityName);
                    temperatureText.setText(temperatureLow + "℃");
                    weatherText.setText(weather);

                    updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                    weatherCityLayout.setVisibility(View.VISIBLE);
                    greetingDetail.setVisibility(View.GONE);

                } else if (isValidText(temperatureHigh) && !isValidText(temperatureLow)) {
                    cityNameText.setText(cityName);
                    temperatureText.setText(temperatureHigh + "℃");
                    weatherText.setText(weather);

                    updateWeatherBackground(isDaytime() ? textDay : textNight, isDaytime());
                    weatherCityLayout.setVisibility(View.VISIBLE);
                    greetingDetail.setVisibility(View.GONE);
                } else {
                    loadLocationWeather();
                }
            } else {
                loadLocationWeather();

            }
        }

    }

    /**
     * Does a fallback request only when no coordinates are known and no "LatAndLon" marker is
     * stored. It writes the marker afterwards, so this fixed-coordinate request happens once until
     * that preference changes. With coordinates known it shows the default greeting instead.
     */
    private void loadLocationWeather(){
        String s = PreferenceUtil.getValue(activity,"position","LatAndLon","");
        if(TextUtils.isEmpty(positionLongitude) && TextUtils.isEmpty(positionLatitude)){
            if(TextUtils.isEmpty(s)) {
                // The fixed coordinates sent depend on whether console logging is enabled.
                if(JdLog.consoleEnabled){
                    loadWeather("121.4", "31.2",1);
                }else{
                    loadWeather("116.50","39.79",1);
                }
                PreferenceUtil.putValue(activity, "position", "LatAndLon", "isPostWeather");
            }
        }else{
            weatherCityLayout.setVisibility(View.GONE);
            greetingDetail.setVisibility(View.VISIBLE);
            greetingDetail.setText(defaultGreeting);
        }
    }

    /**
     * The switch point is the header height minus the title bar height; with a header of 825 and a
     * title of 150 it is 675. isHeaderVisible makes each branch fire only when the distance
     * crosses that point, not on every scroll event. Crossing downward gives a solid title and
     * selected buttons; crossing back gives full screen and a clear title.
     */
    @Override
    public void onScrolled(int distance) {
        float transToFull = listView.getHeaderHeight() - titleLayout.getHeight();
        if (isHeaderVisible && distance >= transToFull) {
            isHeaderVisible = false;
            setFullscreen(false);
            addDeviceButton.setSelected(true);
            voiceButton.setSelected(true);
            animateTitleAlpha(0f, 1.0f);
        } else if (!isHeaderVisible && distance < transToFull) {
            isHeaderVisible = true;
            setFullscreen(true);
            addDeviceButton.setSelected(false);
            voiceButton.setSelected(false);
            animateTitleAlpha(1.0f, 0f);
        }

    }
}
