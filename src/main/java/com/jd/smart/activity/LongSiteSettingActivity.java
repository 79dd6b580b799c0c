/*
 * Lets the user pick a start time, an end time and one of four durations, then returns them to the
 * caller. The launching intent must carry the string extras defaltsH, defaltsM, defalteH and
 * defalteM, holding integers for the initial wheel positions, and defaltTag for the preselected
 * duration. The duration image views share SiteSelectClickListener, which is given this activity
 * and can reach selectedTag and durationViews. Confirming puts zero-padded times and the tag in a
 * bundle under the extra "bundle", with RESULT_OK.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.view.WheelView;

import java.util.ArrayList;

public class LongSiteSettingActivity extends JDBaseActivity implements View.OnClickListener {

    /**
     * Filled in the order iv_0 to iv_3; an option whose view lookup fails is left out.
     */
    ArrayList<View> durationViews = new ArrayList<>();
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    /**
     * Empty or null means no duration is chosen, and confirming is refused.
     */
    String selectedTag = "";
    private View.OnClickListener durationClickListener = new SiteSelectClickListener(this);

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("久坐提醒");
        // The labels run "00" to "23", with index equal to value, so setCurrentItem(hour) selects
        // that hour; minutes work the same way, "00" to "59".
        String[] hourLabels = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                hourLabels[i] = ("0" + i);
            else
                hourLabels[i] = ("" + i);
        }
        String[] minuteLabels = new String[60];
        for (int j = 0; j < 60; j++) {
            if (j < 10)
                minuteLabels[j] = ("0" + j);
            else
                minuteLabels[j] = ("" + j);
        }
        startHourWheel = (WheelView) findViewById(R.id.start_timeH);
        this.startMinuteWheel = ((WheelView) findViewById(R.id.start_timeM));
        this.endHourWheel = ((WheelView) findViewById(R.id.end_timeH));
        this.endMinuteWheel = ((WheelView) findViewById(R.id.end_timeM));

        // Each wheel gets its own adapter instance, with black text at size 20.
        AbstractWheelAdapter<String> startHourAdapter = new RightAlignedSiteAdapter(this, this, hourLabels);
        startHourAdapter.setTextColor(getResources().getColor(R.color.black));
        startHourAdapter.setTextSize(20);
        AbstractWheelAdapter<String> startMinuteAdapter =
                new LeftAlignedSiteAdapter(this, this, minuteLabels);
        startMinuteAdapter.setTextColor(getResources()
                .getColor(R.color.black));
        startMinuteAdapter.setTextSize(20);
        AbstractWheelAdapter<String> endHourAdapter =
                new RightAlignedSiteListAdapter(this, this, hourLabels);
        endHourAdapter.setTextColor(getResources()
                .getColor(R.color.black));
        endHourAdapter.setTextSize(20);
        AbstractWheelAdapter<String> endMinuteAdapter =
                new LeftAlignedSiteListAdapter(this, this, minuteLabels);
        endMinuteAdapter.setTextColor(getResources()
                .getColor(R.color.black));
        endMinuteAdapter.setTextSize(20);
        this.startHourWheel.setViewAdapter(startHourAdapter);
        this.startHourWheel.setBeautyFlag(true);

        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // so the caller must pass all four time extras.
        int startHour = Integer.parseInt(getIntent().getStringExtra("defaltsH"));
        this.startHourWheel.setCurrentItem(startHour);
        this.startMinuteWheel.setViewAdapter(startMinuteAdapter);
        this.startMinuteWheel.setBeautyFlag(true);

        int startMinute = Integer.parseInt(getIntent().getStringExtra("defaltsM"));
        this.startMinuteWheel.setCurrentItem(startMinute);
        // Cyclic wheels wrap around, so scrolling past "59" returns to "00".
        this.startMinuteWheel.setCyclic(true);
        this.startHourWheel.setCyclic(true);
        this.endHourWheel.setViewAdapter(endHourAdapter);
        this.endHourWheel.setBeautyFlag(true);

        int endHour = Integer.parseInt(getIntent().getStringExtra("defalteH"));
        this.endHourWheel.setCurrentItem(endHour);
        this.endMinuteWheel.setViewAdapter(endMinuteAdapter);
        this.endMinuteWheel.setBeautyFlag(true);

        int endMinute = Integer.parseInt(getIntent().getStringExtra("defalteM"));
        this.endMinuteWheel.setCurrentItem(endMinute);
        this.endMinuteWheel.setCyclic(true);
        this.endHourWheel.setCyclic(true);
        this.selectedTag = getIntent().getStringExtra("defaltTag");
        String[] durationLabels = new String[]{"30分钟", "45分钟", "1小时", "2小时"};
        // The duration options are bound to the views iv_0 .. iv_3, looked up by name.
        for (int i2 = 0; ; i2++) {
            // The loop exits only here, after four options, and only then wires the cancel and ok
            // buttons.
            if (i2 >= 4){
                findViewById(R.id.tv_cancle).setOnClickListener(this);
                findViewById(R.id.tv_ok).setOnClickListener(this);
                return;
            }
            try {
                // Reads the view id from the R.id field named "iv_" plus the index. A missing
                // field throws, the exception is printed, and the loop moves on to the next
                // option.
                ImageView localImageView = (ImageView) findViewById(R.id.class
                        .getField("iv_" + i2).getInt(null));
                localImageView.setClickable(true);
                // Preselects the option whose label equals the tag passed in defaltTag.
                if (durationLabels[i2].equals(this.selectedTag))
                    localImageView.setSelected(true);
                localImageView.setTag(durationLabels[i2]);
                localImageView.setOnClickListener(this.durationClickListener);
                this.durationViews.add(localImageView);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
            // The back arrow and cancel leave without setting a result.
            case R.id.tv_cancle:
                onBackPressed();
                break;
            case R.id.tv_ok:
                if (TextUtils.isEmpty(this.selectedTag)) {
                    Toast.makeText(this.activity, "请设置久坐时长", Toast.LENGTH_SHORT).show();
                    return;
                }
                String sh = "";
                String sm = "";
                String eh = "";
                String em = "";
                // Pads the same way as the labels; for example, item 7 gives "07" and item 15
                // gives "15".
                if (this.startHourWheel.getCurrentItem() < 10) {
                    sh = "0" + this.startHourWheel.getCurrentItem();
                } else {
                    sh = "" + this.startHourWheel.getCurrentItem();
                }

                if (this.startMinuteWheel.getCurrentItem() < 10) {
                    sm = "0" + this.startMinuteWheel.getCurrentItem();
                } else {
                    sm = "" + this.startMinuteWheel.getCurrentItem();
                }


                if (this.endHourWheel.getCurrentItem() < 10) {
                    eh = "0" + this.endHourWheel.getCurrentItem();
                } else {
                    eh = "" + this.endHourWheel.getCurrentItem();
                }

                if (this.endMinuteWheel.getCurrentItem() < 10) {
                    em = "0" + this.endMinuteWheel.getCurrentItem();
                } else {
                    em = "" + this.endMinuteWheel.getCurrentItem();
                }


                Bundle localBundle = new Bundle();
                localBundle.putString("sh", sh);
                localBundle.putString("sm", sm);
                localBundle.putString("eh", eh);
                localBundle.putString("em", em);
                localBundle.putString("selectedTag", this.selectedTag);
                Intent localIntent = new Intent();
                localIntent.putExtra("bundle", localBundle);
                // -1 is Activity.RESULT_OK; leaving through onBackPressed delivers the result to
                // the caller.
                setResult(-1, localIntent);
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_longsite);
        initViews();
    }
}
