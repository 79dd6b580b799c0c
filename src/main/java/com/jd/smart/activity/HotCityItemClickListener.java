/*
 * Handles taps on the hot-city items. The tapped position indexes hotCityItems directly, and that
 * entry's hot area id and name go to loadWeather as the city code and name. With no network, it
 * only shows a fixed disconnected toast.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.utils.NetworkUtils;

class HotCityItemClickListener implements AdapterView.OnItemClickListener {
    final ChangeCityActivity activity;

    HotCityItemClickListener(ChangeCityActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (NetworkUtils.isNetworkAvailable(this.activity.activity)) {
            String cityCode = this.activity.hotCityItems.get(position).getHot_area_id();
            String cityName = this.activity.hotCityItems.get(position).getHotCityName();
            this.activity.loadWeather(cityCode, cityName);
            return;
        }
        JDBaseActivity.showToast("\u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc");
    }
}
