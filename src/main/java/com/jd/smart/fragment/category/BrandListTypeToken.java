/*
 * Gson TypeToken subclass that captures ArrayList<DeviceListBean>, so BrandFragment can parse a
 * JSON array into that generic type.
 */
package com.jd.smart.fragment.category;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceListBean;

import java.util.ArrayList;

class BrandListTypeToken extends TypeToken<ArrayList<DeviceListBean>> {
    final BrandFragment fragment;

    BrandListTypeToken(BrandFragment brandFragment) {
        this.fragment = brandFragment;
    }
}
