/*
 * Shows one sleep record as a chart page. newInstance puts the record in the fragment arguments,
 * and onCreate reads it back. onCreateView then inflates the layout and passes the record's start
 * and end times, per-slot states and slot interval to the SleepView. Touch position changes from
 * the TouchView go to a SleepChartProvider bound to this fragment.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.SleepDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.SleepView;
import com.jd.smart.view.TouchView;

/**
 * Single page of the sleep chart.
 */
public class SleepCommonFragmentItem extends JDBaseFragment implements View.OnClickListener {

    private SleepDetailInfo detailInfo;
    View rootView;

    public static SleepCommonFragmentItem newInstance(SleepDetailInfo detailInfo) {
        SleepCommonFragmentItem fragment = new SleepCommonFragmentItem();
        Bundle bundle = new Bundle();
        // Arguments are restored when the system recreates a fragment, so the record survives that
        // where a plain field would not.
        bundle.putSerializable("extra_data", detailInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        default:
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        detailInfo = (SleepDetailInfo) extras.getSerializable("extra_data");
        // newInstance never puts "model", so getInt returns its default of 0 unless a caller adds
        // that key.
        model = extras.getInt("model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sleep_viewpageritem, null);
        initChart();
        return rootView;
    }

    SleepView sleepView;
    View previousButton;
    View nextButton;
    int model;

    private void initChart() {
        sleepView = (SleepView) rootView.findViewById(R.id.commonview);
        previousButton = rootView.findViewById(R.id.previous);
        nextButton = rootView.findViewById(R.id.next);
        // Both times are text in the yyyy-MM-dd'T'HH:mm:ssZ form and reach the chart as epoch
        // milliseconds.
        sleepView.setStartTime(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", detailInfo.sleep_start_time)
                .getTime());
        sleepView.setEndTime(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", detailInfo.sleep_end_time)
                .getTime());
        sleepView.setSleep_detail(detailInfo.sleep_detail);
        // metric_interval is the length of one slot of sleep_detail, the same value
        // mergeSleepDetails divides minute totals by.
        sleepView.setTime_rate(detailInfo.metric_interval);
        TouchView touchView = (TouchView) rootView.findViewById(R.id.touchview);
        touchView.setPositionChangeListener(new SleepChartProvider(this));
    }
}
