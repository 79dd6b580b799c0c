package com.jd.smart.fragment;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

/**
 * 定位结果回到主线程：记下经纬度并按位置取天气。
 */
class LocationResultHandler extends Handler {
    final TabDeviceFragment fragment;

    LocationResultHandler(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Location && fragment.getActivity() != null) {
            Location location = (Location) msg.obj;
            fragment.positionLongitude = String.valueOf(location.getLongitude());
            fragment.positionLatitude = String.valueOf(location.getLatitude());
            fragment.loadWeather(fragment.positionLongitude, fragment.positionLatitude, 1);
        }
    }
}
