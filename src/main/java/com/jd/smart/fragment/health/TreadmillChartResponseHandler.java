/*
 * Processes the response to a treadmill chart request for TreadmillItemChartFragment. On success
 * it reads the result field as a list of TreadmillChartData and folds it into one
 * TreadmillChartModel with a series for each metric. It then stamps the model with the parsed
 * request range and the fragment's timeRate, appends it to the pager adapter and repositions the
 * pager. A loading indicator is shown on start unless the request is silent and is hidden on
 * finish in either case. Failures are logged and a toast is shown.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.treadmill.TreadmillChartData;
import com.jd.smart.model.health.treadmill.TreadmillChartModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TreadmillChartResponseHandler extends TextResponseHandler {
    /**
     * True for background refreshes, which show no loading indicator on start.
     */
    final boolean silent;
    final boolean clearExisting;
    final String startTime;
    final String endTime;
    final TreadmillItemChartFragment chartFragment;

    TreadmillChartResponseHandler(TreadmillItemChartFragment f,
                                  boolean silentRequest,
                                  boolean clear,
                                  String start,
                                  String end) {
        this.chartFragment = f;
        this.silent = silentRequest;
        this.clearExisting = clear;
        this.startTime = start;
        this.endTime = end;
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(chartFragment.className, "");
        if (!silent) {
            JDBaseFragment.showLoading(chartFragment.activity);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(chartFragment.className, "");
        JDBaseFragment.hideLoading(chartFragment.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        if (chartFragment.activity.isFinishing() || !chartFragment.isAdded()) {
            return;
        }

        JdLog.logAndPersist(chartFragment.className, content);
        if (ApiResponseHandler.handleApiResult(chartFragment.activity, content)) {
            try {
                // parse
                JSONObject obj = new JSONObject(content);
                String _data = obj.getString("result");
                Gson gson = new Gson();
                List<TreadmillChartData> list = gson.fromJson(_data, new TreadmillChartListType(this).getType());
                // Existing models are cleared only when clearing was requested and the response
                // actually held data.
                if (list != null && list.size() > 0 && clearExisting == true) {
                    chartFragment.pagerAdapter.getModels().clear();
                }

                TreadmillChartModel model = new TreadmillChartModel();
                // With three series, each is matched by data_type to steps, meters or calories,
                // and an unmatched data_type leaves its slot null. Any other non-zero count reuses
                // the first series for all three metrics; for example, a one-entry list fills
                // every slot with entry 0.
                if (list != null && list.size() == 3) {
                    for (TreadmillChartData data : list) {
                        if ("steps".equals(data.data_type)) {
                            model.chart_data_steps = data;
                        } else if ("meters".equals(data.data_type)) {
                            model.chart_data_meters = data;
                        } else if ("calories".equals(data.data_type)) {
                            model.chart_data_calories = data;
                        }
                    }
                } else if (list != null && list.size() > 0) {
                    model.chart_data_steps = list.get(0);
                    model.chart_data_meters = list.get(0);
                    model.chart_data_calories = list.get(0);
                }

                // Both range strings are parsed with the pattern yyyy-MM-dd'T'HH:mm:ssZ and stored
                // as millisecond timestamps through getTime().
                model.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", this.startTime).getTime();
                model.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", this.endTime).getTime();
                model.timerate = chartFragment.timeRate;

                // Exactly one model is added per response, so dataList.size() is 1 in the
                // positioning below.
                List<TreadmillChartModel> dataList = new ArrayList<TreadmillChartModel>();
                dataList.add(model);
                chartFragment.pagerAdapter.addModels(dataList);

                chartFragment.pagerAdapter.notifyDataSetChanged();
                // With more than one page, the pager first jumps to index 1 without animation and
                // then moves to index 0 with smooth scrolling. For example, a count of 3 gives
                // setCurrentItem(1, false) followed by setCurrentItem(0, true). A count of 1 gives
                // only setCurrentItem(0, false).
                if (chartFragment.pagerAdapter.getCount() > dataList.size()) {
                    chartFragment.viewPager.setCurrentItem(dataList.size(), false);
                }
                int currentItem = dataList.size() - 1;
                boolean smooth = chartFragment.pagerAdapter.getCount() != dataList.size();
                chartFragment.viewPager.setCurrentItem(currentItem, smooth);
            } catch (JSONException e) {
                CustomerToast.makeText(chartFragment.activity, "", 1000).show();
            }
        }

        JdLog.logAndPersist(chartFragment.className, "" + content);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {

        JdLog.logAndPersist(chartFragment.className, "" + content);
        CustomerToast.makeText(chartFragment.activity, "", Toast.LENGTH_SHORT).show();
    }
}
