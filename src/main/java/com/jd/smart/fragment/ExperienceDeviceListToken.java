/*
 * Gson type token that captures ArrayList<DeviceModel> for parsing; the stored fragment is not
 * read here.
 */
package com.jd.smart.fragment;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceModel;

import java.util.ArrayList;

class ExperienceDeviceListToken extends TypeToken<ArrayList<DeviceModel>> {
	final ExperienceTabHomeFragment fragment;

	ExperienceDeviceListToken(ExperienceTabHomeFragment fragment) {
		this.fragment = fragment;
	}
}
