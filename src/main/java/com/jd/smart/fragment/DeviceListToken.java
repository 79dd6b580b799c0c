/*
 * Gson type token that captures ArrayList<DeviceModel> for parsing; the stored handler is not read
 * here.
 */
package com.jd.smart.fragment;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceModel;

import java.util.ArrayList;

class DeviceListToken extends TypeToken<ArrayList<DeviceModel>> {
	final DeviceListResponseHandler outer;

	DeviceListToken(DeviceListResponseHandler outer) {
		this.outer = outer;
	}
}
