/*
 * Shows the driving-behaviour screen. Every onResume asks the server for the user's default car
 * device and sends the response to DriverFeedHandler. loadDriverAction takes a feed_id and posts
 * the driver-data request to DriverDataHandler. The package-visible views, the adapter, statistics
 * and customList can be filled from other classes in this package.
 */
package com.jd.smart.activity.cloud_car;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ActionAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.car.DriverCustom;
import com.jd.smart.model.car.DriverDataStatistics;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.ArcProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverActionActivity extends JDBaseActivity implements View.OnClickListener
{
    private ArcProgressView progressView;

    TextView scoreView;

    private TextView timeView;

    private TextView dateView;

    private TextView weekView;

    TextView circleDesView;

    TextView circleDesExtraView;

    ListView listView;

    TextView safetyScoreView;

    TextView environmentScoreView;

    TextView safetyScoreDesView;

    TextView environmentScoreDesView;

    TextView safetyDropView;

    TextView environmentDropView;

    ActionAdapter adapter;

    TextView promptView;

    /**
     * Returns without sending a request when feed_id is null or empty. Otherwise it posts to the
     * same feedback URL as CheckStatusActivity, sending 1 under the first key where that screen
     * sends 3.
     */
    void loadDriverAction(String feed_id)
    {
        if (feed_id == null || feed_id.equals(""))
        {
            return;
        }
        else
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("", "1");
            if (feed_id.equals(""))
            {
                promptView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                params.put("feed_id", feed_id);
                HttpUtils.post(ApiUrls.CAR_FEEDBACK_URL,
                        HttpUtils.buildParams(
                                params),
                        new DriverDataHandler(this));
            }
        }
    }

    /**
     * onCreate calls this before the first onResume request, so every view field is bound before
     * any response arrives. The three score views use the same FontLoader typeface as the
     * check-status score.
     */
    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        TextView title = (TextView)this.findViewById(R.id.tv_title);
        title.setText(getString(R.string.driver_action));
        progressView = (ArcProgressView)findViewById(R.id.action_circle);
        scoreView = (TextView)findViewById(R.id.action_score);
        scoreView.setTypeface(FontLoader.loadFont(this, 0));
        circleDesView = (TextView)findViewById(R.id.action_circle_des);
        circleDesExtraView = (TextView)findViewById(R.id.action_circle_des1);
        timeView = (TextView)findViewById(R.id.action_time);
        dateView = (TextView)findViewById(R.id.action_date);
        weekView = (TextView)findViewById(R.id.action_week);

        safetyScoreView = (TextView)findViewById(R.id.safety_score);
        safetyScoreView.setTypeface(FontLoader.loadFont(this, 0));
        safetyScoreDesView = (TextView)findViewById(R.id.safety_score_des);
        safetyDropView = (TextView)findViewById(R.id.safety_drop);
        environmentScoreView = (TextView)findViewById(R.id.environment_score);
        environmentScoreView.setTypeface(FontLoader.loadFont(this, 0));
        environmentDropView = (TextView)findViewById(R.id.environment_drop);
        environmentScoreDesView = (TextView)findViewById(R.id.environment_score_des);
        promptView = (TextView)findViewById(R.id.driver_action_prompt);
        listView = (ListView)findViewById(R.id.driver_action_listView);
        // No item click listener is set here, unlike on the check-status list.
        adapter = new ActionAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Repeated on every resume, and the response goes to DriverFeedHandler.
     */
    private void loadDefaultDevice()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_type", "-3");
        HttpUtils.post("https://gateway.example/" + "f/service/getUserDefaultDevice",
                HttpUtils.buildParams(
                        params),
                new DriverFeedHandler(this));

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
            {
                finish();
                break;
            }
        }
    }

    /**
     * Both lists are created empty in onCreate before the first request starts.
     */
    List<DriverDataStatistics> statistics;

    List<DriverCustom> customList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_action);
        statistics = new ArrayList<DriverDataStatistics>();
        customList = new ArrayList<DriverCustom>();
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadDefaultDevice();
    }
}
