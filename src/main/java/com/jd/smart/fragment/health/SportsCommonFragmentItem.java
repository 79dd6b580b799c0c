/*
 * Shows one chart page for a SportChartBean passed in through its arguments. newInstance packs the
 * bean, model and displayModel into a Bundle, and onCreate reads them back. onCreateView inflates
 * the layout and then calls initChart, which gives the SportsCommonView the day series chosen by
 * displayModel, plus the bean's start date, end date and time rate. It also hands the TouchView on
 * the same layout a SportsChartProvider built from this fragment and that chart view, so touch
 * position changes go to that provider.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.SportChartBean;
import com.jd.smart.view.SportsCommonView;
import com.jd.smart.view.TouchView;

public class SportsCommonFragmentItem extends JDBaseFragment {

    View contentView;

    private SportChartBean sportChart;
    int model;

    /**
     * Series selector used by getDayValues: 1 is steps, 2 is meters and 3 is calories.
     */
    public int displayModel;

    public SportsCommonFragmentItem() {

    }

    public static SportsCommonFragmentItem newInstance(SportChartBean sportChart, int model, int displayModel) {
        SportsCommonFragmentItem f = new SportsCommonFragmentItem();

        Bundle args = new Bundle();
        args.putSerializable("extra_data", sportChart);
        args.putInt("model", model);
        args.putInt("display_model", displayModel);

        f.setArguments(args);

        return f;
    }

    private void initChart() {

        // All three series must be present before anything is drawn, because getDayValues reads
        // whichever one displayModel picks. If any is missing, the chart views are left
        // unconfigured.
        if (sportChart == null || sportChart.meters_datainfo == null || sportChart.calories_datainfo == null || sportChart.steps_datainfo == null) {
            return;
        }
        // 初始化曲线UI、手指滑动、十字光标的控件,并初始化用到的所有参数
        SportsCommonView sportsView = (SportsCommonView) contentView.findViewById(R.id.sleepview);
        sportsView.setSports_detail(getDayValues(sportChart, displayModel));
        sportsView.setStartTime(sportChart.start_date);
        sportsView.setEndTime(sportChart.end_date);
        sportsView.setTime_rate(sportChart.timerate);

        TouchView mTouchView = (TouchView) contentView.findViewById(R.id.touchview);
        mTouchView.setPositionChangeListener(new SportsChartProvider(this, sportsView));

    }

    /**
     * Picks the day array by code: 1 gives steps, 2 gives meters and 3 gives calories. Any other
     * code returns null, and initChart passes that null straight to setSports_detail.
     */
    public float[] getDayValues(SportChartBean sports_Detail_DataInfo, int model) {
        float[] values = null;
        switch (model) {
            case 1:
                values = sports_Detail_DataInfo.steps_datainfo.data_day;
                break;
            case 2:
                values = sports_Detail_DataInfo.meters_datainfo.data_day;
                break;
            case 3:
                values = sports_Detail_DataInfo.calories_datainfo.data_day;
                break;
        }

        return values;
    }

    /**
     * Uses the same 1/2/3 codes as getDayValues. Any other code gives an empty string.
     */
    public String getUnit(int model) {
        String unit = "";
        switch (model) {
            case 1:
                unit = "步";
                break;
            case 2:
                unit = "米";
                break;
            case 3:
                unit = "千卡";
                break;
        }
        return unit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Needs the Bundle set by newInstance. A fragment created with the bare constructor has no
        // arguments, so this line would dereference null.
        sportChart = (SportChartBean) arguments.getSerializable("extra_data");
        model = arguments.getInt("model");
        displayModel = arguments.getInt("display_model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initChart must run after this assignment, because it looks up both views inside
        // contentView.
        contentView = inflater.inflate(R.layout.fragment_sportsitem_daymodel_item, null);
        initChart();
        return contentView;
    }

}
