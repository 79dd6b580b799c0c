/*
 * Subclassing TypeToken keeps the ArrayList<ChooseGWModel> type at runtime, so Gson builds
 * ChooseGWModel elements instead of generic maps.
 */
package com.jd.smart.activity.adddevice.fragment;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;

import java.util.ArrayList;

class BindHistoryTypeToken extends TypeToken<ArrayList<ChooseGWModel>> {
    final BindHistoryCallback outer;

    BindHistoryTypeToken(BindHistoryCallback outer) {
        this.outer = outer;
    }
}
