/*
 * Shows the health tab: a step card for a fitness band, a step card for a treadmill, a grid of
 * health devices and several entry rows that open other screens. onCreateView inflates the layout
 * once, caches it in rootView and wires each card and entry row to onClick. Later calls reuse that
 * same view after detaching it from its old parent. Each onResume hides the host activity's
 * header, tab and footer bars and posts a health summary request that is handed this fragment.
 * showSportData and showTreadmillData fill the cards and keep the shown record in sportInfo and
 * treadmillInfo, which onClick reads to decide whether a card opens its detail screen.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.activity.HealthTimelineActivity;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.activity.TreadmillActivity;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.activity.health_program.HealthProgreamDemo;
import com.jd.smart.adapter.HealthAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.HttpTask;
import com.jd.smart.model.health.BloodDataInfo;
import com.jd.smart.model.health.BloodPressureDataInfo;
import com.jd.smart.model.health.BodyFatDataInfo;
import com.jd.smart.model.health.HealthModel;
import com.jd.smart.model.health.SleepDataInfo;
import com.jd.smart.model.health.SportDataInfo;
import com.jd.smart.model.health.treadmill.TreadmillDataInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.view.ArcProgressView;
import com.jd.smart.view.MyGridView;
import com.jd.smart.view.NumberTextview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabHealthFragment extends JDBaseFragment implements View.OnClickListener {

    TextView sportsNameText;
    TextView dateText;
    ImageView sportsImage;
    ArcProgressView sportsProgressView;
    NumberTextview sportsStepsView;
    TextView sportsCaloriesText;

    ArcProgressView treadmillProgressView;
    TextView treadmillDateText;
    TextView treadmillNameText;
    ImageView treadmillImage;
    NumberTextview treadmillStepsView;
    TextView treadmillCaloriesText;

    boolean firstLoad = true;

    /**
     * Record last drawn on the band card, set and cleared only by showSportData; while it is null,
     * tapping the card opens nothing.
     */
    SportDataInfo sportInfo;
    /**
     * Treadmill counterpart of sportInfo, set and cleared only by showTreadmillData and read by
     * onClick to supply the deviceId extra.
     */
    TreadmillDataInfo treadmillInfo;

    private View rootView;

    private LinearLayout headerLayout;

    private LinearLayout middleLayout;

    private LinearLayout footerLayout;


    private RelativeLayout timelineEntry; // 历史记录的入口
    private MyGridView healthGrid; // 健康apps展示列表
    HealthAdapter healthAdapter;
    com.google.gson.Gson gson;

    private RelativeLayout sportsEntry;
    private RelativeLayout foodEntry;
    private RelativeLayout demoEntry; // demo
    private RelativeLayout demoEntry2;

    HttpTask httpTask;

     @Override
    public final void onReload() {
        super.onReload();

    }

    /**
     * 按时间范围请求设备数据
     */
    void requestDeviceRecord(long time, String deviceId) {
        // TextUtils.isEmpty covers both null and "", so no request is sent without a device id.
        // The window runs from six hours before time to twelve hours after it: for a time of 08:00
        // the two dates span 02:00 to 20:00 of the same day, both written with a numeric zone
        // offset.
        if (!TextUtils.isEmpty(deviceId)) {
            String startDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", time - 6L * DateUtils.ONE_HOUR_MILLIS);
            String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ", 12L * DateUtils.ONE_HOUR_MILLIS + time);
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            params.put("end_date", endDate);
            params.put("start_date", startDate);
            // The reply goes to a DeviceRecordCallback built around this fragment, not to this
            // method, so nothing is returned here.
            HttpUtils.post(ApiUrls.sleepDeviceDataUrl, HttpUtils.buildParams(params),
                    new DeviceRecordCallback(this));
        }
    }

    /**
     * 展示运动设备的数据
     */
    void showSportData(SportDataInfo info) {
        // A null info (no band, or the band unbound since) shows the card without data, and a click
        // opens nothing.
        if (info != null) {
            sportInfo = info;
            int percent = 0;
            // Requiring a positive goal keeps percent at 0 rather than dividing by zero. Example:
            // 4500 steps against a 6000 goal gives 1.0F * 4500 / 6000 * 100 = 75; the 1.0F keeps
            // the division in floating point so the ratio is not cut to 0.
            if (info.getSport_steps_goal() > 0) {
                percent = (int) (1.0F * NumberUtils.parseNumber(info.sport_steps_day_total)
                        / info.getSport_steps_goal() * 100.0F);
            }
            // Progress is capped at 100, so 12000 steps on a 6000 goal (200) still draws exactly a
            // full arc.
            int progress = percent <= 100 ? percent : 100;
            sportsProgressView.setProgress(progress, true);
            // The same placeholder drawable is used while loading, for an empty URL and on
            // failure; images are cached in memory and on disk and shown without scaling.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(2130838313).showImageForEmptyUri(2130838313)
                    .showImageOnFail(2130838313).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
            ImageLoader.getInstance().displayImage(info.getImg_url(), sportsImage, options);
            // The nickname is preferred; the device name is used when the nickname is null or
            // empty.
            sportsNameText.setText(TextUtils.isEmpty(info.getNickName()) ? info.getDeviceName() : info.getNickName());
            // Html.fromHtml renders the calorie and distance figures in green inside the fixed
            // sentence.
            sportsCaloriesText.setText(Html.fromHtml("消耗卡路里<font color='#26da83'>"
                    + NumberUtils.format(info.sport_calories_day_total)
                    + "</font>卡，路程<font color='#26da83'>"
                    + NumberUtils.format(info.sport_meters_day_total) + "</font>米"));
            // The parsed step count is cast to int before display, so any fraction is dropped.
            sportsStepsView.setNumber("" + (int) NumberUtils.parseNumber(info.sport_steps_day_total));
            sportsStepsView.setTypeface(FontLoader.loadFont(activity, 0));
            // Both the record time and the current time are cut to yyyy-MM-dd, so the label reads
            // 今日运动 only for a record from today's local date; any other record shows its month and
            // day.
            String dataDay = DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", info.getTime());
            String today = DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis());
            dateText.setText(today.equals(dataDay) ? "今日运动"
                    : DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", info.getTime()));
        } else if (sportInfo != null) {
            // Recursing with an empty SportDataInfo repaints the card with blank values. sportInfo
            // is cleared after the call because the recursive call stores the empty object in it.
            // When info and sportInfo are both null, nothing is repainted.
            showSportData(new SportDataInfo());
            sportInfo = null;
        }
    }

    /**
     * 展示跑步机的数据
     */
    void showTreadmillData(TreadmillDataInfo info) {
        // A missing deviceId is treated like no data, because onClick needs that id to open
        // TreadmillActivity; a treadmill unbound since leaves the card without data.
        if (info != null && info.getDeviceId() != null) {
            treadmillInfo = info;
            // The treadmill card reads no goal: the arc uses a fixed 10000-step target, so 2500
            // steps gives 25 and 15000 gives 150, which is capped to 100 on the next line.
            int percent = (int) (NumberUtils.parseNumber(info.getSport_steps_day_total()) / 10000.0F * 100.0F);
            int progress = percent <= 100 ? percent : 100;
            treadmillProgressView.setProgress(progress, true);
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(2130838313).showImageForEmptyUri(2130838313)
                    .showImageOnFail(2130838313).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
            ImageLoader.getInstance().displayImage(info.getImg_url(), treadmillImage, options);
            treadmillNameText.setText(TextUtils.isEmpty(info.getNickName()) ? info.getDeviceName() : info.getNickName());
            treadmillCaloriesText.setText(Html.fromHtml("消耗卡路里<font color='#26da83'>"
                    + NumberUtils.format(info.getSport_calories_day_total())
                    + "</font>卡，路程<font color='#26da83'>"
                    + NumberUtils.format(info.getSport_meters_day_total()) + "</font>米"));
            treadmillStepsView.setNumber("" + (int) NumberUtils.parseNumber(info.getSport_steps_day_total()));
            String dataDay = DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", info.getTime());
            String today = DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis());
            treadmillDateText.setText(today.equals(dataDay) ? "今日运动"
                    : DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", info.getTime()));
        } else if (treadmillInfo != null) {
            // The placeholder gets an empty but non-null deviceId so the recursive call passes the
            // deviceId check and blanks the card. treadmillInfo is nulled afterwards because that
            // call stored the placeholder in it.
            TreadmillDataInfo none = new TreadmillDataInfo();
            none.setDeviceId("");
            showTreadmillData(none);
            treadmillInfo = null;
        }
    }

    /**
     * 根据获取的数据装配HealthModel列表
     */
    static ArrayList<HealthModel> buildHealthModels(BloodDataInfo blood,
            SleepDataInfo sleep, BodyFatDataInfo boby,
            BloodPressureDataInfo blp) {
        // Models are added in a fixed order: sleep, body fat, blood pressure, then glucose, with
        // any null record skipped. The four built-in entries are then appended, so the list holds
        // between four and eight models.
        ArrayList<HealthModel> models = new ArrayList<HealthModel>();
        if (sleep != null) {
            // Sleep entries get empty value and time strings, unlike the other device kinds.
            HealthModel model = new HealthModel("2", sleep.getDeviceId(),
                    sleep.getDeviceName(), "", "", sleep.getImg_url());
            model.setNickName(sleep.getNickName());
            models.add(model);
        }
        if (boby != null) {
            HealthModel model = new HealthModel("5", boby.getDeviceId(),
                    boby.getDeviceName(), boby.getWeight(), boby.getTime(),
                    boby.getImg_url());
            model.setNickName(boby.getNickName());
            models.add(model);
        }
        if (blp != null) {
            // The shown value is low then high pressure joined by a dash; for example, low 80 and
            // high 120 give "80-120".
            int lp = blp.getLow_pressure();
            int hp = blp.getHigh_pressure();
                            HealthModel model = new HealthModel("4",
                                    blp.getDeviceId(),
                                    blp.getDeviceName(), lp + "-" + hp,
                                    blp.getTime(), blp.getImg_url());
            model.setNickName(blp.getNickName());
                            models.add(model);
                        }
        if (blood != null) {
                            HealthModel model = new HealthModel("1",
                                    blood.getDeviceId(),
                                    blood.getDeviceName(),
                                    blood.getGlucose_value(),
                                    blood.getTime(), blood.getImg_url());
            model.setNickName(blood.getNickName());
            models.add(model);
        }
        // These entries have no device id, time or image URL, only fixed names and values, and are
        // added whether or not any record was passed.
        HealthModel model1 = new HealthModel("6", "", "儿童卫士", "1.23", "", "");
        HealthModel model2 = new HealthModel("8", "", "心电仪", "70", "", "");
        HealthModel model3 = new HealthModel("7", "", "快乐妈咪", "142", "", "");
        HealthModel model4 = new HealthModel("9", "", "金豆芽", "36", "", "");
        models.add(model1);
        models.add(model2);
        models.add(model3);
        models.add(model4);
        return models;
    }

    @Override
    public void onClick(View v) {
        // Each case maps a clicked view id to a screen; ids without a case fall to default and do
        // nothing.
        switch (v.getId()) {
        case R.id.rel_timeline:
            MobJaAgentProxy.onEvent(getActivity(), "health_timeline_click");
            Intent intent = new Intent(getActivity(), HealthTimelineActivity.class);
            startPageForward(intent);
            break;
        case R.id.tread_layout: {
            // The card opens only while a treadmill record is shown. The launch goes through
            // HealthAdapter.launchIfOwnerBound with the record's deviceId, not through
            // startPageForward.
            if (treadmillInfo != null) {
                Intent intent1 = new Intent(activity,TreadmillActivity.class);
                intent1.putExtra("deviceId", treadmillInfo.getDeviceId());
                HealthAdapter.launchIfOwnerBound(intent1, activity);
            }
        }
        break;
        case R.id.sports_layout: {
            if (sportInfo != null) {
                Intent intent2 = new Intent(activity,SportsActivity.class);
                intent2.putExtra("deviceId", sportInfo.getDeviceId());
                HealthAdapter.launchIfOwnerBound(intent2, activity);
            }
        }
        break;
        case R.id.rel_sports_entry: {
            MobJaAgentProxy.onEvent(getActivity(), "health_sports_click");
            Intent intent1 = new Intent(getActivity(), HealthProgramActivity.class);
            // The sports and food rows open the same HealthProgramActivity and differ only in the
            // data extra, "00" here and "01" below.
            intent1.putExtra("data", "00");
            startPageForward(intent1);
            }
        break;
        case R.id.rel_food_entry: {
            MobJaAgentProxy.onEvent(getActivity(), "health_food_click");
            Intent intent1 = new Intent(getActivity(), HealthProgramActivity.class);
            intent1.putExtra("data", "01");
            startPageForward(intent1);
            }
        break;
        case R.id.rel_demo_entry: {
            // The two demo rows open HealthProgreamDemo with data "03" and "04" and log no
            // tracking event.
            Intent intent1 = new Intent(getActivity(), HealthProgreamDemo.class);
            intent1.putExtra("data", "03");
            startPageForward(intent1);
            }
            break;
        case R.id.rel_demo_entry2: {
            Intent intent1 = new Intent(getActivity(), HealthProgreamDemo.class);
            intent1.putExtra("data", "04");
            startPageForward(intent1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All lookups and listener wiring happen only on this first pass, so the fields stay bound
        // to the same widgets for the fragment's lifetime.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_health, null);
            // These three bars are looked up in the host activity, not in rootView, so they are
            // null when the host lacks them; onResume checks for that.
            headerLayout = (LinearLayout) getActivity().findViewById(
                    R.id.union_header_layout);
            middleLayout = (LinearLayout) getActivity().findViewById(
                    R.id.tabLayout);
            footerLayout = (LinearLayout) getActivity().findViewById(
                    R.id.footer_layout);

            timelineEntry = (RelativeLayout) rootView
                    .findViewById(R.id.rel_timeline);
            timelineEntry.setOnClickListener(this);

            healthGrid = (MyGridView) rootView.findViewById(R.id.unionGridview);
            healthAdapter = new HealthAdapter(getActivity());



            sportsEntry = (RelativeLayout) rootView.findViewById(R.id.rel_sports_entry);
            sportsEntry.setOnClickListener(this);
            foodEntry = (RelativeLayout) rootView.findViewById(R.id.rel_food_entry);
            foodEntry.setOnClickListener(this);
            demoEntry = (RelativeLayout) rootView.findViewById(R.id.rel_demo_entry);
            demoEntry.setOnClickListener(this);
            demoEntry2 = (RelativeLayout) rootView
                    .findViewById(R.id.rel_demo_entry2);
            demoEntry2.setOnClickListener(this);

            // The grid is seeded before any server data arrives. Empty record objects make
            // buildHealthModels emit the four device entries with blank fields plus the four
            // built-in ones. Seeding happens only when the adapter's list is null or empty.
            if (healthAdapter.getList() == null
                    || healthAdapter.getList().size() == 0) {
                BloodDataInfo info1;
                SleepDataInfo info2;
                BodyFatDataInfo info3;
                BloodPressureDataInfo info4;
                info1 = new BloodDataInfo();
                info2 = new SleepDataInfo();
                info3 = new BodyFatDataInfo();
                info4 = new BloodPressureDataInfo();

                healthAdapter.setList(buildHealthModels(info1, info2, info3, info4));
            }
            healthGrid.setAdapter(healthAdapter);

            sportsProgressView = (ArcProgressView) rootView.findViewById(R.id.sports_arc_progress_view);
            rootView.findViewById(R.id.sports_layout).setOnClickListener(this);

            sportsNameText = (TextView) rootView.findViewById(R.id.tv_deviceName_sports);
            dateText = (TextView) rootView.findViewById(R.id.tv_Date);
            sportsImage = (ImageView) rootView.findViewById(R.id.img_sports);
            sportsStepsView = (NumberTextview) rootView.findViewById(R.id.tv_step);
            sportsCaloriesText = (TextView) rootView.findViewById(R.id.tv_calorie_of_sports);

            // The band step view gets this font here and again on every showSportData; the
            // treadmill step view gets it only once, below.
            sportsStepsView.setTypeface(FontLoader.loadFont(activity, 0));


            treadmillProgressView = (ArcProgressView) rootView.findViewById(R.id.tread_arc_progress_view);
            rootView.findViewById(R.id.tread_layout).setOnClickListener(this);

            treadmillDateText = (TextView) rootView.findViewById(R.id.tv_tread_date);
            treadmillNameText = (TextView) rootView.findViewById(R.id.tv_tread_name);
            treadmillImage = (ImageView) rootView.findViewById(R.id.img_tread);
            treadmillStepsView = (NumberTextview) rootView.findViewById(R.id.tv_step_tread);
            treadmillCaloriesText = (TextView) rootView.findViewById(R.id.tv_calorie_of_tread);

            treadmillStepsView.setTypeface(FontLoader.loadFont(activity, 0));
        }
        else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The same cached view is returned each time. The else branch first detaches it from any
        // old parent, because Android will not add a view that already has a parent.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, a DestroyThread given this fragment is started.
        new DestroyThread(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume depends on onCreateView having run first, because these fields are only
        // assigned there.
        // The main screen may not have these (they belong to the home page's header and tabs).
        if (headerLayout != null) headerLayout.setVisibility(View.GONE);
        if (middleLayout != null) middleLayout.setVisibility(View.GONE);
        if (footerLayout != null) footerLayout.setVisibility(View.GONE);


        // A new health summary request with no parameters is posted on every resume. The task is
        // kept in httpTask and the reply goes to a HealthDataCallback holding this fragment.
        httpTask = HttpUtils.post(ApiUrls.healthSumInfoUrl, (String) null, new HealthDataCallback(this));

        MobJaAgentProxy.onResume(getActivity());

    }
}
