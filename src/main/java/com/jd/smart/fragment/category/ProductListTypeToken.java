/*
 * Gson TypeToken subclass that captures ArrayList<DeviceListBean>, so ProductFragment can parse a
 * JSON array into that generic type.
 */
package com.jd.smart.fragment.category;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceListBean;

import java.util.ArrayList;

class ProductListTypeToken extends TypeToken<ArrayList<DeviceListBean>> {
    final ProductFragment fragment;

    ProductListTypeToken(ProductFragment productFragment) {
        this.fragment = productFragment;
    }
}
