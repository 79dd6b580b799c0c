/*
 * Receives location fixes from the fragment's LocationManager. Each fix is passed to uiHandler as
 * the message object, cached under weather_cache/location, logged, and then the listener
 * unregisters itself. Provider and status callbacks do nothing.
 */
package com.jd.smart.fragment;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;

class LocationUpdateListener implements LocationListener {
    final TabDeviceFragment fragment;

    LocationUpdateListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onLocationChanged(Location location) {
        // obtainMessage takes a pooled Message already targeted at uiHandler; what stays at its
        // default, so the handler gets the fix through obj.
        Message uiMessage = fragment.uiHandler.obtainMessage();
        uiMessage.obj = location;
        fragment.uiHandler.sendMessage(uiMessage);
        // Stored as longitude, a dash, then latitude; for example longitude 121.5 and latitude
        // 31.2 become "121.5-31.2".
        PreferenceUtil.putValue(fragment.getActivity(), "weather_cache",
                "location", location.getLongitude() + "-" + location.getLatitude());
        JdLog.logAndPersist("TabDeviceFragment",
                "location == " + location.getLongitude() + "---" + location.getLatitude());
        // A single fix is enough
        fragment.locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
}
