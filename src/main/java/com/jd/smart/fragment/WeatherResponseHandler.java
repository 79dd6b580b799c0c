/*
 * Handles the weather reply for TabDeviceFragment and keeps the weather_cache preferences current.
 * A result is used only if city name, weather text and last_update all pass isValidText. With no
 * cached city, or any mode other than 1, the values go straight to the cache. With mode 1 and a
 * different cached city, a PromptDialog asks first, and WeatherChangeConfirmListener or
 * PositionDismissListener handle the answer. onSuccess ends by redrawing from the cache, so with
 * mode 1 the old city stays shown until the user confirms.
 */
package com.jd.smart.fragment;

import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;
    /**
     * Only the value 1 is tested; it enables the prompt on a city change.
     */
    final int mode;

    WeatherResponseHandler(TabDeviceFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        // A failed request shows a toast and does not redraw from the cache.
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("getWeather", responseString);
        if (ApiResponseHandler.isApiSuccess(fragment.activity, responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing result or a JSON null skips every write; the cached weather is still
                // redrawn below.
                if(!jsonObject.isNull("result")) {
                    String resultString = jsonObject.optString("result");
                    // optString gives the result as text whether it was sent as a string or as an
                    // object, and that text is parsed again here.
                    jsonObject = new JSONObject(resultString);
                    String cityName = jsonObject.optString("city_name");
                    String currentWeather = jsonObject.optString("text");
                    String temperatureLow = jsonObject.optString("");
                    String temperatureHigh = jsonObject.optString("high");
                    String textDay = jsonObject.optString("text_day");
                    String textNight = jsonObject.optString("text_night");
                    String expirationTime = jsonObject.optString("last_update");
                    Date currentTime = new Date();
                    // Also used as the validity time written to the cache and as the value
                    // compared with positionChangeTime.
                    String selectTime = new SimpleDateFormat("").format(currentTime);
                    if(fragment.isValidText(cityName) && fragment.isValidText(currentWeather) && fragment.isValidText(expirationTime)) {
                        String cachedCityName = PreferenceUtil.getValue(fragment.activity, "weather_cache", "city_name", "");
                        // An empty cached name counts as no cache, which leads to the plain write
                        // further down.
                        if(!cachedCityName.isEmpty()) {
                            if(mode == 1) {
                                // The city changed: ask before switching, unless already asked at this time
                                if(!cachedCityName.equals(cityName)) {
                                    // When the cached city equals the new one under mode 1,
                                    // nothing is written, so the cached temperatures are not
                                    // refreshed here.
                                    String positionChangeTime = PreferenceUtil.getValue(fragment.activity, "positionTime", "positionChangeTime", "");
                                    // The prompt is skipped when the stored dismissal time equals
                                    // the time just formatted.
                                    if (!selectTime.equals(positionChangeTime)) {
                                        PromptDialog dialog = new PromptDialog(fragment.activity, R.style.jdPromptDialog);
                                        dialog.message = "您的位置发生了改变，是否切换？";
                                        dialog.cancelText = "";
                                        dialog.confirmText = "";
                                        // The new values travel to the confirm listener, which
                                        // writes them only if the user accepts.
                                        dialog.setConfirmListener(new WeatherChangeConfirmListener(this, cityName, temperatureLow, temperatureHigh, currentWeather, textDay, textNight, selectTime, dialog));
                                        dialog.setCancelListener(new PositionDismissListener(this, dialog));
                                        // Not cancelable, so only the two buttons can close the
                                        // dialog and one of the listeners always runs.
                                        dialog.setCancelable(false);
                                        // Showing a dialog for a null or finishing activity would
                                        // fail, so it is built but not shown then.
                                        if (fragment.activity != null && !fragment.activity.isFinishing()) {
                                            dialog.show();
                                        }
                                    }
                                }
                            } else {
                                // Any mode other than 1 overwrites the cache without asking, even
                                // when the city differs.
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "city_name", cityName);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "temperature_low", temperatureLow);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "temperature_high", temperatureHigh);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "weather", currentWeather);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "text_day", textDay);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "text_night", textNight);
                                PreferenceUtil.putValue(fragment.activity, "weather_cache", "validicy", selectTime);
                            }
                        } else {
                            // First valid reply: the cache is filled without any prompt.
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "city_name", cityName);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "temperature_low", temperatureLow);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "temperature_high", temperatureHigh);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "weather", currentWeather);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "text_day", textDay);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "text_night", textNight);
                            PreferenceUtil.putValue(fragment.activity, "weather_cache", "validicy", selectTime);
                        }
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught; execution still reaches the cache redraw below.
                e.printStackTrace();
            }
        }
        // Runs on every successful HTTP reply, including a rejected envelope, so the screen shows
        // whatever the cache holds.
        fragment.loadCachedWeather();
    }
}
