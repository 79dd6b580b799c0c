/*
 * Handles taps in the city list. With the network available, it reads the tapped city's code and
 * name from the activity's cityItems and asks the activity to load that city's weather. Otherwise
 * it only shows a fixed disconnected toast.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.utils.NetworkUtils;

class CityListItemClickListener implements AdapterView.OnItemClickListener {
    final ChangeCityActivity activity;

    CityListItemClickListener(ChangeCityActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (NetworkUtils.isNetworkAvailable(this.activity.activity)) {
            // The list has a header row, so item positions are shifted by one
            String cityCode = this.activity.cityItems.get(position - 1).getCityCode();
            // Both lookups use the same shifted index; for example, position 3 reads cityItems
            // entry 2.
            String cityName = this.activity.cityItems.get(position - 1).getCityName();
            this.activity.loadWeather(cityCode, cityName);
            return;
        }
        JDBaseActivity.showToast("\u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc");
    }
}
