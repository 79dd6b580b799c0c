/*
 * Gson type token for an ArrayList of ChooseGWModel, used to decode main_product; its callback
 * field is only stored.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;

import java.util.ArrayList;

class GatewayProductListType extends TypeToken<ArrayList<ChooseGWModel>> {
    final GatewayListCallback callback;

    GatewayProductListType(final GatewayListCallback callback) {
        this.callback = callback;
    }
}
