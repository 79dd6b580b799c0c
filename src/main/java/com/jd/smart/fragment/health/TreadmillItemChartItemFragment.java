/*
 * Renders one page of the treadmill chart. newInstance packs a chart model, a model type and a
 * display mode into the arguments, and onCreate restores the model and the display mode.
 * onCreateView inflates a fresh view and passes the chosen data series, the start and end times
 * and the bucket rate to a SportsCommonView.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.treadmill.TreadmillChartModel;
import com.jd.smart.view.SportsCommonView;
import com.jd.smart.view.TouchView;

public class TreadmillItemChartItemFragment extends JDBaseFragment {
    private TreadmillChartModel chartModel;
    private View rootView;

    public int displayMode;

    public static TreadmillItemChartItemFragment newInstance(TreadmillChartModel model, int modelType, int displayMode) {
        TreadmillItemChartItemFragment f = new TreadmillItemChartItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", model);
        bundle.putInt("model", modelType);
        bundle.putInt("display_model", displayMode);
        f.setArguments(bundle);
        return f;
    }

    private void initChart() {
        SportsCommonView sportsCommonView = (SportsCommonView) rootView.findViewById(R.id.sportsview);
        // The display mode picks the series: mode 1 shows steps, 2 meters and 3 calories, and any
        // other mode passes null.
        sportsCommonView.setSports_detail(getChartData(chartModel, displayMode));
        sportsCommonView.setStartTime(chartModel.start_date);
        sportsCommonView.setEndTime(chartModel.end_date);
        sportsCommonView.setTime_rate(chartModel.timerate);
        TouchView touchView = (TouchView) rootView.findViewById(R.id.touchview);
        // The touch view reports position changes to a label provider that is given both this
        // fragment and the chart view.
        touchView.setPositionChangeListener(new SportsAxisLabelProvider(this, sportsCommonView));
    }

    /**
     * Reads data_day from the series that the type selects; if that series is null, this throws
     * NullPointerException.
     */
    public float[] getChartData(TreadmillChartModel model,int type) {
        float[] data = null;
        switch (type) {
            case 1:
                data = model.chart_data_steps.data_day;
                break;
            case 2:
                data = model.chart_data_meters.data_day;
                break;
            case 3:
                data = model.chart_data_calories.data_day;
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Returns the step, metre or kilocalorie label for types 1 to 3, matching the series chosen in
     * getChartData, and an empty string for any other type.
     */
    public String getUnit(int type){
        String unit = "";
        switch (type) {
            case 1:
                unit = "步";
                break;
            case 2:
                unit = "米";
                break;
            case 3:
                unit = "千卡";
                break;
            default:
                break;
        }
        return unit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.chartModel = (TreadmillChartModel) bundle.getSerializable("extra_data");
        this.displayMode = bundle.getInt("display_model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, unlike the cached view in the parent chart
        // fragment.
        rootView = inflater.inflate(R.layout.fragment_treadmill_item_chart_item, null);
        initChart();
        return rootView;
    }
}
