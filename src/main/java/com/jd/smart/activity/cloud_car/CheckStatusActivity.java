/*
 * Shows the car self-check screen. Each onResume asks the server for the user's default car device
 * and sends the response to CheckFeedHandler. loadStatus takes a feed_id and posts the feedback
 * request to CheckStatusHandler. Package-visible fields such as carNums, systemMsgs, the adapter
 * and the prompt views can be set from other classes in this package. onItemClick reads carNums to
 * find the record for a tapped row and opens StatusDetailActivity with it.
 */
package com.jd.smart.activity.cloud_car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.CheckStatusAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.car.CarNum;
import com.jd.smart.model.car.CarSystemMsg;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.ArcProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckStatusActivity extends JDBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private ArcProgressView progressView;

    TextView scoreView;

    private TextView timeView;

    private TextView dateView;

    private TextView weekView;

    TextView circleDesView;

    ListView listView;

    CheckStatusAdapter adapter;

    /**
     * Per-status records that onItemClick searches by resp_status.
     */
    List<CarNum> carNums;

    TextView devicePromptView;

    List<CarSystemMsg> systemMsgs;

    /**
     * Returns without sending a request when feed_id is null or empty.
     */
    void loadStatus(String feed_id)
    {
        if (feed_id == null || feed_id.equals(""))
        {
            return;
        }
        else
        {
            Map<String, String> params = new HashMap<String, String>();
            // The request carries the fixed value 3 under this key alongside feed_id.
            // DriverActionActivity sends 1 under the same key to the same URL.
            params.put("", "3");
            if (feed_id.equals(""))
            {
                devicePromptView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                params.put("feed_id", feed_id);
                HttpUtils.post(ApiUrls.CAR_FEEDBACK_URL,
                        HttpUtils.buildParams(
                                params),
                        new CheckStatusHandler(this));
            }
        }

    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        TextView title = (TextView)this.findViewById(R.id.tv_title);
        title.setText(getString(R.string.check_car));
        progressView = (ArcProgressView)findViewById(R.id.circle);
        scoreView = (TextView)findViewById(R.id.score);
        scoreView.setTypeface(FontLoader.loadFont(this, 0));
        circleDesView = (TextView)findViewById(R.id.circle_des);
        timeView = (TextView)findViewById(R.id.time);
        weekView = (TextView)findViewById(R.id.week);
        dateView = (TextView)findViewById(R.id.date);
        listView = (ListView)findViewById(R.id.lv_status);
        adapter = new CheckStatusAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        devicePromptView = (TextView)findViewById(R.id.device_prompt);
    }

    /**
     * Runs on every resume, so returning from StatusDetailActivity repeats the default-device
     * lookup and whatever its handler triggers.
     */
    private void loadDefaultDevice()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_type", "-3");
        HttpUtils.post("https://gateway.example/" + "f/service/getUserDefaultDevice",
                HttpUtils.buildParams(
                        params),
                new CheckFeedHandler(this));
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_status);
        // Initialised before initViews and before the first request, which onResume starts.
        carNums = new ArrayList<CarNum>();
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Calling this in onResume rather than onCreate repeats the lookup each time the screen
        // comes back to the foreground.
        loadDefaultDevice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CarSystemMsg msg = (CarSystemMsg)adapter.getItem(position);
        // Only rows whose value is exactly 异常 open details. msg.getValue() must be non-null, or
        // equals throws.
        if (msg.getValue().equals("异常"))
        {
            if (carNums != null)
            {
                Intent intent = new Intent(this, StatusDetailActivity.class);
                // Looks for records whose resp_status equals the row id. Every matching record
                // starts the detail page, so two matches would open it twice.
                for (int i = 0; i < carNums.size(); i++)
                {
                    if (carNums.get(i).getResp_status()
                            .equals(msg.getId()))
                    {
                        // The CarNum travels as an extra, and StatusDetailActivity reads it back
                        // with getSerializable under the same status key.
                        intent.putExtra(
                                "status",
                                carNums.get(i));

                        startPage(intent);
                    }
                }
            }
        }
    }

}
