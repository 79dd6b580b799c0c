/*
 * Shows sleep data for the user's health devices in a gallery, building on shared health-screen
 * behaviour from its parent class. On creation it wires up the title bar and the gallery, then
 * posts a request for devices of the sleep app type. Each gallery selection restarts a 500 ms
 * delayed message on a handler, so a burst of selections yields a single message after the last
 * one. Any pending message is removed on destroy.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 睡眠.
 */
public class SleepActivity extends HealthBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener
{
    ImageView shareView;
    Gallery deviceGallery;
    /**
     * What code of the delayed message; both sending and removing use it.
     */
    public final int messageWhat = 100;
    Handler handler = new SleepHandler(this);

    private void initViews()
    {
        shareView = (ImageView) findViewById(R.id.iv_right);
        shareView.setImageResource(R.drawable.share_red);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sleep);
        findViewById(R.id.iv_left).setOnClickListener(this);

        deviceGallery = (Gallery) findViewById(R.id.devicegallery);
        deviceGallery.setOnItemSelectedListener(this);
        // With fling callbacks off, the gallery reports a selection only after a fling settles,
        // not for each item it passes.
        deviceGallery.setCallbackDuringFling(false);
        this.deviceAdapter = new HealthDeviceAdapter(this, 0);
        deviceGallery.setAdapter(deviceAdapter);
    }

    private void loadData()
    {
        requestSleepData();
    }

    private void requestSleepData()
    {
        Map<String, String> bizMap = new HashMap<String, String>();
        bizMap.put("app_type", "sleep");
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl, HttpUtils.buildEntity(bizMap),
                new SleepDataCallback(this));
    }

    @Override
    protected void onDataUploaded()
    {
        refreshCurrent();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
                finish();
                break;

            case R.id.iv_right:
                SportsDetailsActivity.share(fragmentManager.findFragmentByTag(currentTag), activity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_details);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy()
    {
        // Drops any pending message so the handler does not act after the activity is gone.
        handler.removeMessages(messageWhat);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Example: selections at 0, 200 and 400 ms leave one message, due at 900 ms.
        this.handler.removeMessages(messageWhat);
        this.handler.sendEmptyMessageDelayed(messageWhat, 500);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
