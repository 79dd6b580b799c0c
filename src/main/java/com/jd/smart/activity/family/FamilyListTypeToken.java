/*
 * TypeToken subclass that captures the generic type List<FamilyModel>, so FamilyListHandler can
 * have Gson build a typed member list.
 */
package com.jd.smart.activity.family;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.FamilyModel;

import java.util.List;

class FamilyListTypeToken extends TypeToken<List<FamilyModel>> {
    final FamilyListHandler handler;

    FamilyListTypeToken(FamilyListHandler familylisthandler) {
        handler = familylisthandler;
    }
}
