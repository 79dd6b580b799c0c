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

/**
 * Edits a sitting reminder: a start time, an end time, and one of four durations. The choice is
 * returned to the caller.
 */
public class LongSiteSettingActivity extends JDBaseActivity implements View.OnClickListener {

    ArrayList<View> durationViews = new ArrayList<>();
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    String selectedTag = "";
    private View.OnClickListener durationClickListener = new SiteSelectClickListener(this);

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("久坐提醒");
        // Hour labels "00".."23" and minute labels "00".."59". The wheel index equals the numeric
        // value, which the ok handler relies on.
        String[] arrayOfString1 = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                arrayOfString1[i] = ("0" + i);
            else
                arrayOfString1[i] = ("" + i);
        }
        String[] arrayOfString2 = new String[60];
        for (int j = 0; j < 60; j++) {
            if (j < 10)
                arrayOfString2[j] = ("0" + j);
            else
                arrayOfString2[j] = ("" + j);
        }
        startHourWheel = (WheelView) findViewById(R.id.start_timeH);
        this.startMinuteWheel = ((WheelView) findViewById(R.id.start_timeM));
        this.endHourWheel = ((WheelView) findViewById(R.id.end_timeH));
        this.endMinuteWheel = ((WheelView) findViewById(R.id.end_timeM));

        AbstractWheelAdapter<String> localArrayWheelAdapter = new RightAlignedSiteAdapter(this, this, arrayOfString1);
        localArrayWheelAdapter.setTextColor(getResources().getColor(R.color.black));
        localArrayWheelAdapter.setTextSize(20);
        AbstractWheelAdapter<String> localArrayWheelAdapter1 =
                new LeftAlignedSiteAdapter(this, this, arrayOfString2);
        localArrayWheelAdapter1.setTextColor(getResources()
                .getColor(R.color.black));
        localArrayWheelAdapter1.setTextSize(20);
        AbstractWheelAdapter<String> localArrayWheelAdapter2 =
                new RightAlignedSiteListAdapter(this, this, arrayOfString1);
        localArrayWheelAdapter2.setTextColor(getResources()
                .getColor(R.color.black));
        localArrayWheelAdapter2.setTextSize(20);
        AbstractWheelAdapter<String> localArrayWheelAdapter3 =
                new LeftAlignedSiteListAdapter(this, this, arrayOfString2);
        localArrayWheelAdapter3.setTextColor(getResources()
                .getColor(R.color.black));
        localArrayWheelAdapter3.setTextSize(20);
        this.startHourWheel.setViewAdapter(localArrayWheelAdapter);
        this.startHourWheel.setBeautyFlag(true);

        // Each extra must hold an integer string, or parseInt throws NumberFormatException. A
        // missing extra also throws. The parsed value is used directly as the wheel index, e.g.
        // "08" gives index 8.
        int k = Integer.parseInt(getIntent().getStringExtra("defaltsH"));
        this.startHourWheel.setCurrentItem(k);
        this.startMinuteWheel.setViewAdapter(localArrayWheelAdapter1);
        this.startMinuteWheel.setBeautyFlag(true);

        int n = Integer.parseInt(getIntent().getStringExtra("defaltsM"));
        this.startMinuteWheel.setCurrentItem(n);
        this.startMinuteWheel.setCyclic(true);
        this.startHourWheel.setCyclic(true);
        this.endHourWheel.setViewAdapter(localArrayWheelAdapter2);
        this.endHourWheel.setBeautyFlag(true);

        int m = Integer.parseInt(getIntent().getStringExtra("defalteH"));
        this.endHourWheel.setCurrentItem(m);
        this.endMinuteWheel.setViewAdapter(localArrayWheelAdapter3);
        this.endMinuteWheel.setBeautyFlag(true);

        int i1 = Integer.parseInt(getIntent().getStringExtra("defalteM"));
        this.endMinuteWheel.setCurrentItem(i1);
        this.endMinuteWheel.setCyclic(true);
        this.endHourWheel.setCyclic(true);
        // Preselects the duration whose label equals this tag. An unmatched or null tag selects
        // none, and ok then asks the user to pick.
        this.selectedTag = getIntent().getStringExtra("defaltTag");
        String[] arrayOfString3 = new String[]{"30分钟", "45分钟", "1小时", "2小时"};
        // The duration options are bound to the views iv_0 .. iv_3, looked up by name.
        for (int i2 = 0; ; i2++) {
            // The cancel and ok listeners are bound only after all four duration views, when the
            // loop ends.
            if (i2 >= 4){
                findViewById(R.id.tv_cancle).setOnClickListener(this);
                findViewById(R.id.tv_ok).setOnClickListener(this);
                return;
            }
            try {
                ImageView localImageView = (ImageView) findViewById(R.id.class
                        .getField("iv_" + i2).getInt(null));
                localImageView.setClickable(true);
                if (arrayOfString3[i2].equals(this.selectedTag))
                    localImageView.setSelected(true);
                localImageView.setTag(arrayOfString3[i2]);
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
                // Each wheel index is zero-padded to two digits, e.g. 7 becomes "07" and 23 stays
                // "23".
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
                // -1 is RESULT_OK. The bundle holds sh, sm, eh, em as two-digit strings and
                // selectedTag as the duration label.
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
