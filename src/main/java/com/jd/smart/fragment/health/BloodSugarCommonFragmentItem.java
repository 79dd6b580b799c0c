/*
 * Draws one blood sugar chart page. newInstance packs a BloodChartBean and the model into the
 * arguments, and onCreate reads them back. Each onCreateView inflates a fresh view and configures
 * BloodSugerCommonView from the bean.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.health.BloodChartBean;
import com.jd.smart.view.BloodSugerCommonView;

public class BloodSugarCommonFragmentItem extends JDBaseFragment {
    View rootView;
    private BloodChartBean bloodChartBean;
    BloodSugerCommonView bloodSugerCommonView;
    int model;

    public static BloodSugarCommonFragmentItem newInstance(BloodChartBean item, int model) {
        BloodSugarCommonFragmentItem f = new BloodSugarCommonFragmentItem();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", item);
        bundle.putInt("model", model);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bloodChartBean = (BloodChartBean) bundle.getSerializable("extra_data");
        model = bundle.getInt("model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike its parent fragment, this inflates a new view on every call rather than caching
        // one.
        rootView = inflater.inflate(R.layout.fragment_bloodsugaritem_daymodel_item, null);
        initChart();
        return rootView;
    }

    /**
     * The axis spans the bean's start and end milliseconds, and 4.4 and 8.0 are set as the normal
     * band's lower and upper limits. The list can be null for a page created before its data
     * arrives; the remaining setData arguments are fixed values passed as they stand.
     */
    private void initChart() {
        bloodSugerCommonView = (BloodSugerCommonView) rootView.findViewById(R.id.commonview);
        bloodSugerCommonView.setStartTime(bloodChartBean.start_date);
        bloodSugerCommonView.setEndTime(bloodChartBean.end_date);

        bloodSugerCommonView.setNormalup(8.0f);
        bloodSugerCommonView.setNormaldown(4.4f);
        bloodSugerCommonView.setData(bloodChartBean.list, 10, 2, "x", "y", false);
    }
}
