/*
 * Builds a row of five health tiles (sports, sleep, body fat, blood pressure, blood sugar) inside
 * the layout_item container and sends taps on them to the matching detail activity. loadHealthData
 * posts the summary request, and its HealthDataHandler writes values and device-id tags into the
 * five value views and drives the loading view. That handler calls loadSleepData, whose
 * SleepDetailHandler writes the sleep view. The value view fields are only assigned in initItems,
 * which the constructor calls before any request can be made.
 */
package com.jd.smart.ctrler.health;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.BloodSugarActivity;
import com.jd.smart.activity.BodyFatActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.SleepActivity;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.fragment.health.OwnerMsgChecker;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class HealthServiceCtrler extends BaseController
    implements
        View.OnClickListener {

    /**
     * Starts true so the first summary request shows the loading view; HealthDataHandler.onFinish
     * sets it to false.
     */
    boolean loading = true;

    /**
     * The five value views are tiles 0 to 4 of the row built in initItems; their tags hold the
     * device id that onClick reads.
     */
    TextView sportsValue;

    TextView sleepValue;

    TextView bodyFatValue;

    TextView bloodPressureValue;

    TextView bloodSugarValue;

    LoadingView loadingView;

    /**
     * Each loop pass in initItems overwrites this, so it ends up holding the unit view of the last
     * tile.
     */
    private TextView unitView;

    public HealthServiceCtrler(View root) {
        super(root);
        // The loading view must come from the root view before any request, because both handlers
        // of the summary request use it.
        loadingView = (LoadingView)view.findViewById(R.id.loadingView1);
        loadingView.setDrawableResId(R.drawable.loading);
        initItems();
    }

    // requests the sleep data from 6 hours before to 12 hours after the given time
    final void loadSleepData(long value, String deviceId) {
        // A null or empty device id sends no request, so the sleep view keeps its current text.
        if (!TextUtils.isEmpty(deviceId)) {
            // The Z pattern adds the zone offset; for a local-midnight value the start lands at
            // 18:00 of the previous day.
            String startDate = DateUtils.formatMillis(
                    "yyyy-MM-dd'T'HH:mm:ssZ", value - 6
                            * DateUtils.ONE_HOUR_MILLIS);
            String endDate = DateUtils.formatMillis("yyyy-MM-dd'T'HH:mm:ssZ",
                    value + 12L * DateUtils.ONE_HOUR_MILLIS);
            Map<String, String> kv = new HashMap<String, String>();
            kv.put("deviceId", deviceId);
            kv.put("end_date", endDate);
            kv.put("start_date", startDate);
            // The response goes to SleepDetailHandler, which writes the deep sleep hours into
            // sleepValue.
            HttpUtils.post(ApiUrls.sleepDeviceDataUrl, HttpUtils.buildEntity(kv), new SleepDetailHandler(this));
        }    	
    }

    private void initItems() {
        // The available width is the screen width minus 40.5dp of outer spacing and three 11.25dp
        // gaps; at 4 px per dp on a 1440px screen that is 1440 - 162 - 135 = 1143px.
        int screenWidth = ScreenUtils.getScreenWidth();
        float itemWidth = screenWidth
            - (ScreenUtils.dpToPx(context, 40.5f))
            - (3 * ScreenUtils.dpToPx(context, 11.25f));
        int bgColor = context.getResources().getColor(R.color.titile_bar_bg);
        // The length of colors sets both the loop count and the size of tvs, so titles and units
        // need at least as many entries.
        int[] colors = new int[]{
                
            bgColor, bgColor, bgColor, bgColor, bgColor
        };
        String[] titles = new String[]{
            "","","","",""
        };
        String[] units = new String[]{
            "","","","",""
        };
        TextView[] tvs = new TextView[colors.length];

        // Each tile is the available width divided by 3.125; 1143px gives 365px per tile.
        LinearLayout.LayoutParams itemParamsMarginLeft = 
            new LinearLayout.LayoutParams((int)(itemWidth / 3.125f), 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParamsMarginLeft.leftMargin = ScreenUtils.dpToPx(context, 11.25f);

        LinearLayout.LayoutParams itemParams = 
            new LinearLayout.LayoutParams((int)(itemWidth / 3.125f), 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutParent = (LinearLayout)findView(R.id.layout_item);
        GradientDrawable drawable = null;

        for (int i = 0; i < colors.length; i++) {
            // A drawable is fetched on every pass and tinted with that tile's color before it
            // becomes the title background.
            drawable = 
                (GradientDrawable)context.getResources().getDrawable(
                    R.drawable.service_item_heath_title_bg);
            drawable.setColor(colors[i]);
            View view = View.inflate(context,
                        R.layout.service_item_health, null);
            // The tile index stored in the tag is the value onClick switches on.
            view.setTag(i);
            view.setOnClickListener(this);
            ((TextView)view.findViewById(R.id.tv_item_title)).setText(titles[i]);
            ((TextView)view.findViewById(R.id.tv_item_title))
                .setBackgroundDrawable(drawable);
            unitView = (TextView)view.findViewById(R.id.tv_item_un);
            ((TextView)view.findViewById(R.id.tv_item_un)).setText(units[i]);
            tvs[i] = (TextView)view.findViewById(R.id.tv_item_value);
            tvs[i].setTypeface(FontLoader.loadFont(context, 0));
            tvs[i].setText("0");
            // The first tile gets no left margin; every later tile is spaced 11.25dp from the one
            // before.
            if (i == 0) {
                layoutParent.addView(view, itemParams);
            } else {
                layoutParent.addView(view, itemParamsMarginLeft);
            }
            
        }
        
        // This index-to-metric order must match the cases in onClick, or a tap would open another
        // metric's screen.
        sportsValue = tvs[0];
        sleepValue = tvs[1];
        bodyFatValue = tvs[2];
        bloodPressureValue = tvs[3];
        bloodSugarValue = tvs[4];
    }

    /**
     * Only the texts go back to 0; the device-id tags set by HealthDataHandler stay in place.
     */
    public void resetValues() {
        sportsValue.setText("0");
        sleepValue.setText("0");
        bodyFatValue.setText("0");
        bloodPressureValue.setText("0");
        bloodSugarValue.setText("0");
    }

    public void loadHealthData() {
        // The cast to StringEntity picks the HttpUtils.post overload for a request sent with a
        // null body.
        HttpUtils.post(ApiUrls.healthSumInfoUrl, (StringEntity)null, 
                new HealthDataHandler(this));
    }

    @Override
    public void onClick(View v) {
        // The tile index comes from the tag set in initItems, and the device id from the value
        // view's tag, which is still null until the summary data has arrived.
        int tag = (Integer)v.getTag();
        String deviceId = (String)v.findViewById(R.id.tv_item_value).getTag();
        Intent intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        // An index outside 0 to 4 leaves the activity name empty.
        String activityName = "";
        switch (tag) {
            case 0 :
                activityName = SportsActivity.class.getName();
                // Each case also records its own analytics event through MobJaAgentProxy.
                MobJaAgentProxy.onEvent(context, "JDweilink_201506253|38");
                break;
            case 1 :
                activityName = SleepActivity.class.getName();
                MobJaAgentProxy.onEvent(context, "JDweilink_201506253|39");
                break;
            case 2 :
                activityName = BodyFatActivity.class.getName();
                MobJaAgentProxy.onEvent(context, "JDweilink_201506253|40");
                break;
            case 3 :
                activityName = BloodPressureActivity.class.getName();
                MobJaAgentProxy.onEvent(context, "JDweilink_201506253|41");
                break;
            case 4 :
                activityName = BloodSugarActivity.class.getName();
                MobJaAgentProxy.onEvent(context, "JDweilink_201506253|42");
                break;
            default :
                break;
        }
        // A logged-in user goes through OwnerMsgChecker before the target screen opens; otherwise
        // LoginActivity is started with the target activity name and the device id passed as a
        // key/value pair of extras.
        if (JDApplication.getInstance().hasLoginInfo(context)) {
            intent.setClassName(context, activityName);
            OwnerMsgChecker.checkOwnerInfoThenStart(context, intent);
        } else {
            Intent intent1 = new Intent(context, LoginActivity.class);
            intent1.putExtra("activity_name", activityName);
            intent1.putExtra("key", "deviceId");
            intent1.putExtra("value", deviceId);
            context.startActivity(intent1);
        }
    }
}
