/*
 * Lets the user pick a city from a hot-city grid, an alphabetical list with a letter side bar, or
 * a full-screen search popup, and fetches weather for the chosen code. The city list comes from
 * the city-list service when a network is available, or otherwise from JSON cached in preferences.
 * parseCityJson fills the hot-city items and the shared cityItems list, which both the main list
 * and the search adapter read. Opening search shows the popup below the status bar and schedules
 * the keyboard on a timer thread. Dismissing the popup slides the title bar back in. Views must
 * exist before any parsing, so onCreate runs initViews before requesting or parsing.
 */
package com.jd.smart.activity;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.CityAdapter;
import com.jd.smart.adapter.CityListAdapter;
import com.jd.smart.adapter.HotCityAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.CityListItem;
import com.jd.smart.model.dev.HotCityItem;
import com.jd.smart.model.dev.WeatherInfo;
import com.jd.smart.utils.CityListComparator;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.MyGridView;
import com.jd.smart.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCityActivity extends JDBaseActivity implements
        TextWatcher, View.OnClickListener,PopupWindow.OnDismissListener  {

    LinearLayout rootLayout;
    private RelativeLayout searchLayout;
    private TextView searchHintText;
    private String currentCity;
    private TextView currentCityText;
    private TextView searchCancelView;
    private TextView titleView;
    private EditText searchEdit;
    private ImageView clearIcon;
    private ImageView leftIcon;
    private View titleBar;
    MyGridView hotCityGrid;
    ListView cityListView;
    private ListView searchResultList;
    private PopupWindow popupWindow;
    private View searchContentView;
    private String cityJson;
    private int animOffset;
    private int statusBarHeight;
    private TextView titleText;

    /**获取城市列表*/
    private void requestCityList(final boolean isCachDate){
        // The request has no body. The flag is handed to the callback, and onCreate always passes
        // true.
        HttpUtils.post("https://gw.example/c/service/getCityList", (StringEntity) null,
                new CityListCallback(this, isCachDate));
    }

    /**
     * Expects cityJson to hold an object whose "result" has "hostlist" and "citylist", each an
     * array of arrays of city objects. A missing key or a wrong type throws JSONException, which
     * is only logged, and items added before the failure stay.
     */
    private void parseCityJson(){
        try {
            JSONObject json = new JSONObject(cityJson);
            JSONObject resultObj = json.getJSONObject("result");
            JSONArray hot1 = resultObj.getJSONArray("hostlist");

            // A fresh hot-city list is made on each parse, so a re-parse replaces the old hot
            // cities rather than adding to them.
            hotCityItems = new ArrayList<HotCityItem>();

            if (hot1.length() != 0) {
                for (int i = 0; i < hot1.length(); i++) {
                    JSONArray jsonArray = hot1.optJSONArray(i);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        HotCityItem hotCities = new HotCityItem();
                        String hotCityCode = jsonArray.getJSONObject(
                                j).optString("area_id");
                        String hotCityName = jsonArray.getJSONObject(j)
                                .optString("name_cn");
                        hotCities.setHotCityName(hotCityName);
                        hotCities.setHot_area_id(hotCityCode);
                        hotCityItems.add(hotCities);
                    }
                    // The adapter is rebuilt after each inner group, but hotCityItems keeps
                    // growing, so the last adapter set shows the hot cities from all groups.
                    hotCityAdapter = new HotCityAdapter(activity);
                    hotCityAdapter.setList(hotCityItems);
                    hotCityGrid.setAdapter(hotCityAdapter);
                }
            }
            // 组装成列表适配器的数据源
            JSONArray cityList = resultObj.getJSONArray("citylist");
            // cityItems is cleared, not replaced, because the search adapter holds this same list
            // instance; clearing also stops a second parse from duplicating entries.
            cityItems.clear();
            if (cityList.length() != 0) {
                for (int i = 0; i < cityList.length(); i++) {
                    JSONArray jsonArray = cityList.optJSONArray(i);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        CityListItem items = new CityListItem();
                        // optString returns an empty string for a missing key, so a city without
                        // area_id gets a code of "" instead of causing an error.
                        String cityCode = jsonArray.getJSONObject(j).optString("area_id");
                        String cityName = jsonArray.getJSONObject(j).optString("name_cn");
                        String allPY = jsonArray.getJSONObject(j).optString("name_en");
                        String firstPY = jsonArray.getJSONObject(j).optString("first");
                        items.setCityCode(cityCode);
                        items.setCityName(cityName);
                        items.setFirstPY(firstPY);
                        // The first-letter field serves as both the initial and the sort letter
                        // that the comparator and side bar work from.
                        items.setSortLetters(firstPY);
                        items.setAllPY(allPY);
                        cityItems.add(items);
                    }

                }
                // Sorting and setting the adapter happen only when citylist is non-empty; an empty
                // list leaves the list view's earlier adapter in place.
                Collections.sort(cityItems, pinyinComparator);
                cityAdapter = new CityAdapter(activity, cityItems);
                cityListView.setAdapter(cityAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);

        currentCity = getIntent().getStringExtra("current_city");
        initViews();

        // When offline, the cached JSON stored under "city"/"allCity" is used. An empty cache
        // shows a toast and leaves both lists empty.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            requestCityList(true);
        } else {
            cityJson = PreferenceUtil
                    .getValue(activity, "city", "allCity", "");
            if (cityJson.isEmpty()) {
                showToast("网络已断开，请查看网络");
            } else {
                parseCityJson();
            }
        }
        setListeners();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before,
                              int count) {

        // Handing the current cityItems to the search adapter on each keystroke means it filters
        // the latest list, even if a parse finished after the popup opened.
        searchAdapter.setCities(cityItems);

        // The clear icon appears only when there are cities to search and the text is non-empty;
        // for example, typing with an empty list keeps it hidden.
        if (cityItems.size() >= 1 && !TextUtils.isEmpty(s)) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }

        searchAdapter.filter(s);


    }

    /**
     * Returns false for null, for an empty string and for the literal text "null"; any other name
     * returns true.
     */
    public boolean isValidCity(String cityName) {
        if(!"null".equals(cityName) && !TextUtils.isEmpty(cityName)){
            return true;
        }
        return false;
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_change_city);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_city);
        titleBar = findViewById(R.id.rl_main_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("更改城市");
        searchHintText = (TextView) findViewById(R.id.tv_search_dialog);
        cityListView = (ListView) findViewById(R.id.city_list);
        sideBar = (SideBar) findViewById(R.id.sidrbar_city);

        // The header is added before any adapter is set on cityListView, because parseCityJson
        // sets the adapter later. ListView item positions therefore count this header as position
        // 0.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.add_change_city_header, null);
        cityListView.addHeaderView(headerView);

        titleText = (TextView) findViewById(R.id.tv_search_city);
        currentCityText = (TextView) findViewById(R.id.tv_current_city);

        if (currentCity != null){
            currentCityText.setText(currentCity);
        }

        hotCityGrid = (MyGridView) findViewById(R.id.gv_hot_city);

        pinyinComparator = new CityListComparator();

        sideBar.setTextView(searchHintText);
        searchContentView = LayoutInflater.from(activity).inflate(R.layout.activity_search_city_content, null);
        clearIcon = (ImageView) searchContentView.findViewById(R.id.iv_clear_city);
        searchCancelView = (TextView) searchContentView.findViewById(R.id.search_cancel);
        searchEdit = (EditText) searchContentView.findViewById(R.id.city_auto_tv);
        searchEdit.setFocusable(true);
        searchEdit.addTextChangedListener(this);
        searchResultList = (ListView) searchContentView.findViewById(R.id.search_list);
        // The search adapter is built on the same cityItems instance that parseCityJson fills.
        searchAdapter = new CityListAdapter(activity, cityItems);
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setTextFilterEnabled(true);

         // The search popup fills the screen; being focusable lets its EditText take input and the
         // keyboard.
         popupWindow = new PopupWindow(searchContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // An empty drawable gives the popup a background, which outside-touch and back-key
        // dismissal depend on in older platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    private void setListeners() {

        sideBar.setOnTouchingLetterChangedListener(new SideBarSectionListener(this));
        cityListView.setOnItemClickListener(new CityListItemClickListener(this));
        searchResultList.setOnItemClickListener(new CityResultItemClickListener(this));
        hotCityGrid.setOnItemClickListener(new HotCityItemClickListener(this));

        popupWindow.setOnDismissListener(this);

        clearIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        searchCancelView.setOnClickListener(this);

    }

    /**
     * The top of the window's visible frame gives the status bar height, which is then used as the
     * popup's y offset.
     */
    private void computeStatusBarHeight(){
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
    }

    /**
     * 显示搜索弹窗
     */
    public void showSearchPopup() {
        computeStatusBarHeight();
        // Showing at y = statusBarHeight places the full-screen search content just below the
        // status bar.
        popupWindow.showAtLocation(rootLayout, Gravity.CLIP_VERTICAL, 0, statusBarHeight);
        scheduleShowKeyboard();
    }

    private void slideInTitle(){
        titleBar.setPadding(0, 0, 0, 0);
        titleBar.setVisibility(View.VISIBLE);
        // The root layout starts animOffset pixels higher and slides down to its normal position
        // over 300 ms.
        Animation translate = new TranslateAnimation(0, 0, -animOffset, 0);
        translate.setDuration(300);
        rootLayout.startAnimation(translate);
        translate.setAnimationListener(new AnimationResetListener(this));
    }

    /**
     * Created lazily and kept for later searches, so repeated opens reuse one timer thread.
     */
    private Timer keyboardTimer;

    private void scheduleShowKeyboard() {
        if (keyboardTimer == null) {
            keyboardTimer = new Timer();
        }
        // The zero-delay task runs on the Timer's own background thread, not on the UI thread.
        keyboardTimer.schedule(new ShowKeyboardTask(this),0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_search_city:
                showSearchPopup();
                break;
            case R.id.iv_clear_city:
                // Setting the text to "" triggers onTextChanged, which hides the clear icon and
                // filters with empty text.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setText("");
                }
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.search_cancel:
                dismissSearch();
                break;
        }
    }

    /**
     * The search text is cleared before dismissing so the next open starts unfiltered. dismiss()
     * then fires onDismiss, which slides the title back in.
     */
    private void dismissSearch(){
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                searchEdit.setText("");
            }
            popupWindow.dismiss();
        }
    }

    /**
     * Posts type "2" with the chosen city code. The callback keeps both the display name and the
     * code for use when the reply arrives.
     */
    protected void loadWeather(String cityCode,String currentCity){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "2");
        paramsMap.put("cityCode", cityCode);
        StringEntity stringentity = HttpUtils.buildEntity(paramsMap);
        HttpUtils.post("https://gw.example/c/service/getWeatherInfo",
                stringentity, new WeatherInfoCallback(ChangeCityActivity.this, currentCity, cityCode));
    }


    /**
     * These fields are package-private, so classes in this package, such as the callbacks and
     * listeners built with this activity, can reach them.
     */
    WeatherInfo weatherInfo;
    HotCityAdapter hotCityAdapter;
    CityAdapter cityAdapter;
    CityListComparator pinyinComparator;
    CityListAdapter searchAdapter;
    ArrayList<HotCityItem> hotCityItems;
    private SideBar sideBar;
    List<CityListItem> cityItems = new ArrayList<CityListItem>();
    String weatherCityName;
    String weatherText;
    String lowTemperature;
    String highTemperature;
    String dayWeatherText;
    String nightWeatherText;

    @Override
    public void onDismiss() {
        slideInTitle();
    }
}
