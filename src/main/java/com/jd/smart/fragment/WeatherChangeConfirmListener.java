/*
 * Confirms switching to the city from a weather reply. It writes the city, low and high
 * temperature, weather text, day and night texts and the validity time into weather_cache. It then
 * redraws the weather from that cache and dismisses the dialog.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.PreferenceUtil;

class WeatherChangeConfirmListener implements View.OnClickListener {
    final WeatherResponseHandler responseHandler;
    final String city;
    final String tempLow;
    final String tempHigh;
    final String weather;
    final String textDay;
    final String textNight;
    /**
     * Holds the time WeatherResponseHandler formatted when the reply arrived, not the server's
     * last_update.
     */
    final String validity;
    final PromptDialog dialog;

    WeatherChangeConfirmListener(WeatherResponseHandler responseHandler, String city, String tempLow, String tempHigh, String weather, String textDay, String textNight, String validity, PromptDialog dialog) {
        this.responseHandler = responseHandler;
        this.city = city;
        this.tempLow = tempLow;
        this.tempHigh = tempHigh;
        this.weather = weather;
        this.textDay = textDay;
        this.textNight = textNight;
        this.validity = validity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "city_name", city);
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "temperature_low", tempLow);
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "temperature_high", tempHigh);
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "weather", weather);
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "text_day", textDay);
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "text_night", textNight);
        // The key must match, letter for letter, the one WeatherResponseHandler writes and the
        // cache reader uses.
        PreferenceUtil.putValue(responseHandler.fragment.activity, "weather_cache", "validicy", validity);
        // Called after all writes, so the reload reads the new values.
        responseHandler.fragment.loadCachedWeather();
        dialog.dismiss();
    }

}
