/*
 * Fetches weather for a chosen city and finishes ChangeCityActivity with that city. onSuccess
 * copies the result fields into the activity and a new WeatherInfo. Only when the city name,
 * weather text and last_update all pass isValidCity does it cache the values under weather_cache.
 * It then returns the city code with result 101 and closes the activity. In every other case the
 * activity stays open.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.WeatherInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherInfoCallback extends TextResponseHandler {
    final ChangeCityActivity changeCityActivity;
    /**
     * Returned to the caller and cached unchanged; it is never read from the response.
     */
    final String cityCode;
    /**
     * The name the user picked, compared with the name the server reports.
     */
    final String cityName;

    WeatherInfoCallback(final ChangeCityActivity changeCityActivity, final String cityName, final String cityCode) {
        this.changeCityActivity = changeCityActivity;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }
    
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        CustomerToast.makeText(this.changeCityActivity.activity, "", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.changeCityActivity.activity);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.changeCityActivity.activity);
    }
    
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String response) {
        JdLog.logAndPersist("responseWeatherInfo", response);
        if (ApiResponseHandler.isApiSuccess(this.changeCityActivity.activity, response)) {
            // A new WeatherInfo replaces the previous one before parsing, so a null or unusable
            // result still leaves an empty object in the activity.
            this.changeCityActivity.weatherInfo = new WeatherInfo();
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // A null result skips everything silently, with no toast and no finish.
                if (!jsonObject.isNull("result")) {
                    final String resultJson = jsonObject.optString("result");
                    final JSONObject weatherJson = new JSONObject(resultJson);
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
                    final Date date = new Date();
                    // The current time, formatted with this formatter, is cached as validicy.
                    final String format = simpleDateFormat.format(date);
                    this.changeCityActivity.weatherCityName = weatherJson.optString("city_name");
                    this.changeCityActivity.weatherText = weatherJson.optString("text");
                    this.changeCityActivity.lowTemperature = weatherJson.optString("");
                    this.changeCityActivity.highTemperature = weatherJson.optString("high");
                    this.changeCityActivity.dayWeatherText = weatherJson.optString("text_day");
                    this.changeCityActivity.nightWeatherText = weatherJson.optString("text_night");
                    final String lastUpdate = weatherJson.optString("last_update");
                    // If any of the three checks fails, the activity fields are already
                    // overwritten but nothing is cached and the activity stays open.
                    if (this.changeCityActivity.isValidCity(this.changeCityActivity.weatherCityName) && this.changeCityActivity.isValidCity(this.changeCityActivity.weatherText) && this.changeCityActivity.isValidCity(lastUpdate)) {
                        this.changeCityActivity.weatherInfo.setCity_name(this.changeCityActivity.weatherCityName);
                        this.changeCityActivity.weatherInfo.setText(this.changeCityActivity.weatherText);
                        this.changeCityActivity.weatherInfo.setLow(this.changeCityActivity.lowTemperature);
                        this.changeCityActivity.weatherInfo.setHigh(this.changeCityActivity.highTemperature);
                        // The day and night texts are not put on WeatherInfo; they only go to the
                        // cache below.
                        this.changeCityActivity.weatherInfo.setLast_update(lastUpdate);
                        // Both branches store a value equal to cityName. If the user picked "A"
                        // and the server says "A", then "A" is stored; if the server says "B", "A"
                        // is still stored.
                        if (this.cityName.equals(this.changeCityActivity.weatherCityName)) {
                            PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "city_name", this.changeCityActivity.weatherCityName);
                        }
                        else {
                            PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "city_name", this.cityName);
                        }
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "temperature_low", this.changeCityActivity.lowTemperature);
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "temperature_high", this.changeCityActivity.highTemperature);
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "weather", this.changeCityActivity.weatherText);
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "text_day", this.changeCityActivity.dayWeatherText);
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "text_night", this.changeCityActivity.nightWeatherText);
                        // The code the caller passed in is cached, not a code from the response.
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "cityCode", this.cityCode);
                        PreferenceUtil.putValue(this.changeCityActivity.activity, "weather_cache", "validicy", format);
                        final Intent intent = new Intent();
                        intent.putExtra("cityCode", this.cityCode);
                        // The caller receives result code 101 with cityCode as an extra before the
                        // activity closes.
                        this.changeCityActivity.setResult(101, intent);
                        this.changeCityActivity.finish();
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Shown only when the API check fails; JSON errors do not reach this branch.
            JDBaseActivity.showToast("\u5929\u6c14\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u7a0d\u540e\u91cd\u8bd5");
        }
    }
}
