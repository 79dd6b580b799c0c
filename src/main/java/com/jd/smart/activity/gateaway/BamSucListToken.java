/*
 * Gives Gson the generic ArrayList<BamSuc> type, so a JSON array parses into typed BamSuc entries.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BamSuc;

import java.util.ArrayList;

class BamSucListToken extends TypeToken<ArrayList<BamSuc>> {
    final GWScanResultQueryHandler outer;

    BamSucListToken(GWScanResultQueryHandler handler) {
        this.outer = handler;
    }
}
