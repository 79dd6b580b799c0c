/*
 * Handles taps on the city search results and passes the chosen city's code and name to
 * loadWeather. Here positions index the search adapter's filteredCities directly, with no header
 * offset. Without a network, it only shows a fixed disconnected toast.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.model.dev.CityListItem;
import com.jd.smart.utils.NetworkUtils;

class CityResultItemClickListener implements AdapterView.OnItemClickListener {
    final ChangeCityActivity activity;

    CityResultItemClickListener(ChangeCityActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (NetworkUtils.isNetworkAvailable(this.activity.activity)) {
            // filteredCities must hold the rows currently shown, or the tapped position picks a
            // different city.
            CityListItem item = this.activity.searchAdapter.filteredCities.get(position);
            String name = item.getCityName();
            String cityCode = item.getCityCode();
            this.activity.loadWeather(cityCode, name);
            return;
        }
        JDBaseActivity.showToast("\u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc");
    }
}
